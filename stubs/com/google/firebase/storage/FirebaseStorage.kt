// Replacement for Firebase Storage (com.google.firebase:firebase-storage, not served here) over a
// local folder: the system property storage.dir names it, by default the sample content in
// stubs/sample. A reference's download URL is its file's file: URI; a reference to a missing file
// fails its task. Tasks come from the served play-services-tasks.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File

class FirebaseStorage private constructor(private val root: File) {
    fun getReference(location: String) = StorageReference(File(root, location.trimStart('/')))

    companion object {
        // Each call builds a new instance, where Firebase returns one shared instance per app.
        @JvmStatic
        fun getInstance() = FirebaseStorage(File(System.getProperty("storage.dir", "stubs/sample")).absoluteFile)
    }
}

class StorageReference internal constructor(private val file: File) {
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(StorageException("Object does not exist at location: $file"))
}

class StorageException(message: String) : Exception(message)
