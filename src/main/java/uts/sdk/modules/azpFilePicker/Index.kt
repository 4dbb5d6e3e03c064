/*
 * Opens the system document picker and turns its answer into FileInfo records, each backed by a
 * copy in the app cache. pickFiles stores the callback, MIME filter and maximum count in
 * module-level state, then launches ACTION_OPEN_DOCUMENT with REQ_CODE_PICK_FILE. The
 * activity-result listener reads that state, clears the callback, and runs each returned URI
 * through queryFileInfo, which copies the content via copyUriToCache. Files whose type fails
 * matchesMimeFilter are dropped, and files past the maximum count are neither copied nor returned.
 * Only one pick can be pending, because a later pickFiles call replaces the stored callback,
 * filter and maximum count.
 */
package uts.sdk.modules.azpFilePicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals
import io.dcloud.uts.utsArrayOf

import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels

/**
 * Results carrying any other request code are ignored by the listener.
 */
val REQ_CODE_PICK_FILE = 20001

/**
 * Holds the callback between launching the picker and receiving its result.
 */
var currentCallback: ((result: FilePickerResult) -> Unit)? = null

/**
 * Patterns from the last pickFiles call; an empty array accepts every type.
 */
var currentMimeFilter: UTSArray<String> = utsArrayOf()

/**
 * Maximum count from the last pickFiles call.
 */
var currentMaxCount: Number = 0

/**
 * Activity-result listener; it does nothing unless the code matches and a callback is pending.
 */
val pickResultListenerRegistration = UTSAndroid.onAppActivityResult({ requestCode: Int, resultCode: Int, data: Intent? ->
    if (requestCode != REQ_CODE_PICK_FILE) {
        return@onAppActivityResult
    }
    val cb = currentCallback
    if (cb != null) {
        // Cleared before the callback runs, so a repeated result for the same request cannot reach
        // it a second time.
        currentCallback = null
        if (resultCode == Activity.RESULT_OK && data != null) {
            val files = utsArrayOf<FileInfo>()
            try {
                // URIs are read from clipData when present, otherwise from data.data.
                val clipData = data.clipData
                if (clipData != null) {
                    // 多选
                    for (i in 0 until clipData.itemCount) {
                        if (files.length >= currentMaxCount) break
                        val uri = clipData.getItemAt(i).uri
                        uri?.let {
                            val info = queryFileInfo(it)
                            if (matchesMimeFilter(info.type)) {
                                files.push(info)
                            }
                        }
                    }
                } else {
                    // 单选
                    val uri = data.data
                    uri?.let {
                        val info = queryFileInfo(it)
                        if (matchesMimeFilter(info.type)) {
                            files.push(info)
                        }
                    }
                }

                // A selection whose files were all filtered out reports code 0, the same as
                // choosing nothing.
                if (files.length > 0) {
                    cb(FilePickerResult(1, "成功选择 ${files.length} 个文件", files))
                } else {
                    cb(FilePickerResult(0, "未选择任何文件", utsArrayOf()))
                }
            } catch (e: Throwable) {
                // A failure on any file discards the files already gathered and reports -1.
                console.error("文件选择处理失败:", e)
                cb(FilePickerResult(-1, "处理失败: ${e.message}", utsArrayOf()))
            }
        } else {
            // Cancelling, or a result without data, reports code 0.
            cb(FilePickerResult(0, "用户取消选择", utsArrayOf()))
        }
    }
})

fun matchesMimeFilter(fileMimeType: String): Boolean {
    if (numberEquals(currentMimeFilter.length, 0)) return true

    for (filter in currentMimeFilter) {
        if (filter == "*/*" || filter == fileMimeType) return true
        if (filter.endsWith("/*")) {
            val prefix = filter.substring(0, filter.indexOf("/")) + "/"
            if (fileMimeType.startsWith(prefix)) return true
        }
    }
    return false
}

/**
 * Streams the URI's content into file_picker_cache under the app cache directory and returns the
 * copy's absolute path; a name already in the cache gets a "1_", "2_"... prefix, so no copy is
 * overwritten.
 */
fun copyUriToCache(uri: Uri, fileName: String): String {
    val context = UTSAndroid.getAppContext()!!
    val cacheDir = File(context.cacheDir, "file_picker_cache")
    if (!cacheDir.exists()) {
        cacheDir.mkdirs()
    }
    // keep only the last path segment so the copy stays inside the cache directory
    val name = File(fileName).name
    var targetFile = File(cacheDir, name)
    var n = 1
    while (targetFile.exists()) targetFile = File(cacheDir, "${n++}_$name")
    // If the provider returns no stream, this throws, and the error reaches the result listener's
    // catch.
    // Both streams, and with them their channels, are closed on success and on failure.
    context.contentResolver.openInputStream(uri)!!.use { inputStream ->
        FileOutputStream(targetFile).use { outputStream ->
            val inputChannel = Channels.newChannel(inputStream)
            val outputChannel = outputStream.channel
            val buffer = ByteBuffer.allocate(4096)

            while (inputChannel.read(buffer) != -1) {
                // flip exposes the bytes just read for writing; clear readies the buffer for the
                // next read.
                buffer.flip()
                outputChannel.write(buffer)
                buffer.clear()
            }
        }
    }

    return targetFile.absolutePath
}

/**
 * Takes the display name and size from the provider's first row, defaulting to "unknown" and 0,
 * then derives the extension and type and makes a cache copy.
 */
fun queryFileInfo(uri: Uri): FileInfo {
    val context = UTSAndroid.getAppContext()!!
    var displayName = "unknown"
    var size: Number = 0

    val cursor = context.contentResolver.query(uri, null, null, null, null)
    cursor?.use {
        if (it.moveToFirst()) {
            val nameIdx = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (nameIdx >= 0) {
                displayName = it.getString(nameIdx) ?: "unknown"
            }
            val sizeIdx = it.getColumnIndex(OpenableColumns.SIZE)
            if (sizeIdx >= 0) {
                size = it.getLong(sizeIdx)
            }
        }
    }

    val dotIndex = displayName.lastIndexOf(".")
    // The extension keeps its dot and uses the last one, so "a.tar.gz" gives ".gz"; a name with no
    // dot gives "".
    val extension = if (dotIndex >= 0) displayName.substring(dotIndex) else ""
    var mimeType = context.contentResolver.getType(uri) ?: ""
    // The extension lookup is used only when the provider reports no type, e.g. ".pdf" is looked
    // up as "pdf"; an unknown extension leaves the type empty.
    if (mimeType.isEmpty() && extension.isNotEmpty()) {
        val extNoDot = extension.substring(1)
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extNoDot) ?: ""
    }

    // Every queried file is copied, including ones the MIME filter later rejects.
    val localPath = copyUriToCache(uri, displayName)

    return FileInfo(
        name = displayName,
        path = localPath,
        size = size,
        type = mimeType,
        extension = extension
    )
}

/**
 * Launch errors are reported at once with -1; otherwise the result arrives later through the
 * activity-result listener.
 */
val pickFiles = fun(options: FilePickerOptions, callback: (result: FilePickerResult) -> Unit) {
    try {
        val activity: Activity = UTSAndroid.getUniActivity() ?: run {
            callback(FilePickerResult(-1, "获取Activity失败", utsArrayOf()))
            return
        }
        // Stored before launching so the listener can find it when the result comes back.
        currentCallback = callback
        currentMaxCount = options.maxCount

        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        if (options.multiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        if (options.mimeTypes.length > 0) {
            currentMimeFilter = options.mimeTypes
            if (numberEquals(options.mimeTypes.length, 1)) {
                intent.type = options.mimeTypes[0]
            } else {
                intent.type = "*/*"
            }
        } else {
            // Reset so a filter from a previous call does not carry over.
            currentMimeFilter = utsArrayOf()
            intent.type = "*/*"
        }

        activity.startActivityForResult(intent, REQ_CODE_PICK_FILE)
    } catch (e: Throwable) {
        // Cleared so no later result is delivered after this failure has been reported.
        currentCallback = null
        console.error("打开文件选择器失败:", e)
        callback(FilePickerResult(-1, "打开失败: ${e.message}", utsArrayOf()))
    }
}

/**
 * Entry point for JS callers: copies the JSON options into FilePickerOptions and adapts the
 * UTSCallback into the Kotlin callback type.
 */
fun pickFilesByJs(options: FilePickerOptionsJSONObject, callback: UTSCallback) {
    val pickOptions = FilePickerOptions(options.multiple, options.maxCount, options.mimeTypes)
    // reuse the wrapper cached on the JS callback, creating it on first use
    val fnJS = if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = { result: FilePickerResult ->
            callback.invoke(result)
        }
        callback.fnJS
    }
    pickFiles(pickOptions, fnJS as (result: FilePickerResult) -> Unit)
}
