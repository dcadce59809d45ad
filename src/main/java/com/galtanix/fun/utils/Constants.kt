package com.galtanix.`fun`.utils

/**
 * String constants in two groups: key names for SharePref entries, such as IsPremium, which
 * AppOpenManager reads to skip ads, and fixed values such as web addresses, a store listing
 * address and the identifier and label of a monthly pack.
 */
object Constants {
    const val WatchTutorialUrl: String = "WatchTutorialUrl"
    const val InfoJson: String = "InfoJson"
    const val MusicJson: String = "MusicJson"
    const val PrivacyPolicyUrl: String = "https://www.app-site.example/privacy"
    const val EndUserLicenceUrl: String = "https://www.app-site.example/terms"
    const val TiktokUrl: String = "https://www.tiktok.com/@app_account"
    const val PlayStoreUrl: String = "https://play.google.com/store/apps/details?id=com.galtanix.fun&hl=en"
    /**
     * Each key constant's value is its own name, so renaming the constant without its string keeps
     * reading existing stored data.
     */
    const val IsIgnoreBatteryOptimizationOn: String = "IsIgnoreBatteryOptimizationOn"
    const val favouriteListJson: String = "favouriteListJson"
    const val customAnimationListJson: String = "customAnimationListJson"
    const val IsPremium: String = "IsPremium"
    const val IsHomeButtonClicked: String = "IsHomeButtonClicked"
    const val IsFloatingWindowOn: String = "IsFloatingWindowOn"
    const val CloseBtnDelayTiming: String = "CloseBtnDelayTiming"
    const val SetAnimationModel: String = "SetAnimationModel"
    /**
     * Product identifier kept apart from MonthlyPack, which joins that same identifier with a
     * display title.
     */
    const val MonthlyPackProductId: String = "com.chargingfun.monthly"
    const val MonthlyPack: String = "com.chargingfun.monthly (Charging Fun - Charging Animation & Pika! Show)"
}
