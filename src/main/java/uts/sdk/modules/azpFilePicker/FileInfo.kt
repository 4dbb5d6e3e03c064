/*
 * Carries one picked file's display name, cached local copy path, byte size, MIME type and dotted
 * extension.
 */
package uts.sdk.modules.azpFilePicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

class FileInfo(
    @JsonNotNull
    var name: String,
    @JsonNotNull
    var path: String,
    @JsonNotNull
    var size: Number,
    @JsonNotNull
    var type: String,
    @JsonNotNull
    var extension: String
) : UTSObject()
