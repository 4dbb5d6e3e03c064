/*
 * JSON-object form of the picker options, copied field by field into FilePickerOptions before
 * picking.
 */
package uts.sdk.modules.azpFilePicker

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class FilePickerOptionsJSONObject : UTSJSONObject() {
    open var multiple: Boolean = false

    lateinit open var maxCount: Number

    lateinit open var mimeTypes: UTSArray<String>
}
