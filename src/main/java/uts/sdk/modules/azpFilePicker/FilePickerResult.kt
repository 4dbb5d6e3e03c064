/*
 * Result handed to the callback: code 1 with files, 0 for none or cancel, -1 on failure.
 */
package uts.sdk.modules.azpFilePicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

class FilePickerResult(
    @JsonNotNull
    var code: Number,
    @JsonNotNull
    var msg: String,
    @JsonNotNull
    var files: UTSArray<FileInfo>
) : UTSObject()
