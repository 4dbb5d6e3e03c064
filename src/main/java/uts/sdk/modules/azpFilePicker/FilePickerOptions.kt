/*
 * Picker request: whether multiple selection is allowed, a maximum count, and MIME patterns that
 * filter returned files.
 */
package uts.sdk.modules.azpFilePicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

class FilePickerOptions(
    @JsonNotNull
    var multiple: Boolean = false,
    @JsonNotNull
    var maxCount: Number,
    @JsonNotNull
    var mimeTypes: UTSArray<String>
) : UTSObject()
