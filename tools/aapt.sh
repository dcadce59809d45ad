#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs that
# it copied into target/aar: their classes join the app's own in target/classes, as they would in its
# APK, and Debian's aapt makes R.java for the app and for each AAR that has resources, and the
# resource APK that Robolectric reads (target/app.ap_).
set -euo pipefail
aars=target/aar
gen=target/generated-sources/r
mkdir -p "$gen" target/assets target/classes
res=()
packages=()
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] || continue
    # aapt 1 does not know the <id> tag in values files; <item type="id"> means the same.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# Their Kotlin module files can be newer than Kotlin 1.7 reads.
rm -rf target/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/app.ap_
