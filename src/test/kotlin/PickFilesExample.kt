// The start: plays the uni-app host under Robolectric. Its activity is the runtime's uni activity and
// hands every activity result to UTSAndroid; the user answers the system picker with the given files.
// mvn test -Dtest=PickFilesExample -Dpick=a.pdf,b.png [-Dmultiple=true] [-Dmime=application/pdf,image/*] [-Dmax=9]
package uts.sdk.modules.azpFilePicker

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.os.Bundle
import device.DeviceDocuments
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.utsArrayOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import java.io.File

class HostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here means that once setup() in Host.start returns,
        // UTSAndroid.getUniActivity gives this activity and getAppContext gives its application
        // context.
        UTSAndroid.setUniActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // No request code is filtered and super is not called: every result, whatever its code,
        // reaches every listener registered with UTSAndroid, so telling results apart is left to
        // those listeners.
        UTSAndroid.dispatchActivityResult(requestCode, resultCode, data)
    }
}

/** The JS side's callback: prints and keeps each answer. */
class HostCallback : UTSCallback() {
    val answers = mutableListOf<FilePickerResult>()

    override fun invoke(vararg args: Any?) {
        // Only the first argument is read, and it must be a FilePickerResult: any other type
        // throws ClassCastException, and a call with no arguments throws
        // IndexOutOfBoundsException.
        val result = args[0] as FilePickerResult
        answers.add(result)
        println("code=${result.code} msg=${result.msg}")
        result.files.forEach { println("  ${it.name} ${it.path} ${it.size} ${it.type} ${it.extension}") }
    }
}

object Host {
    fun start(): HostActivity {
        // The provider is registered before the activity is built, so the content URIs that
        // DeviceDocuments.uriOf makes can be queried and opened once a pick begins.
        Robolectric.setupContentProvider(DeviceDocuments::class.java, DeviceDocuments.AUTHORITY)
        return Robolectric.buildActivity(HostActivity::class.java).setup().get()
    }

    /**
     * Because the vararg comes before maxCount, maxCount can only be passed by name, as the
     * callers here do.
     */
    fun pick(multiple: Boolean = false, vararg mimeTypes: String, maxCount: Number = 9): HostCallback {
        val options = FilePickerOptionsJSONObject()
        options.multiple = multiple
        options.maxCount = maxCount
        options.mimeTypes = utsArrayOf(*mimeTypes)
        // The callback is handed over before it is returned, so answers may already hold a result
        // when pick returns, for instance when the pick fails at once.
        return HostCallback().also { pickFilesByJs(options, it) }
    }

    /** The user's choice in the system picker: the given files, or cancel when none. */
    fun choose(activity: HostActivity, files: List<File>): IntentForResult {
        // This takes the most recent start-for-result request recorded by the shadow, so pick must
        // come before choose.
        val request = shadowOf(activity).nextStartedActivityForResult
        val uris = files.map { DeviceDocuments.uriOf(it) }
        val answer = Intent()
        // One file goes in data and several go in clipData, with the first URI seeding the
        // ClipData. No files leave the answer intent empty.
        if (uris.size == 1) answer.data = uris[0]
        if (uris.size > 1) {
            answer.clipData = ClipData.newRawUri(null, uris[0])
            uris.drop(1).forEach { answer.clipData!!.addItem(ClipData.Item(it)) }
        }
        val resultCode = if (files.isEmpty()) Activity.RESULT_CANCELED else Activity.RESULT_OK
        // The result is sent with the request's own code through onActivityResult, which passes it
        // on to UTSAndroid.
        shadowOf(activity).receiveResult(request.intent, resultCode, answer)
        return request
    }
}

@RunWith(RobolectricTestRunner::class)
class PickFilesExample {
    @Test
    fun pick() {
        val activity = Host.start()
        // With -Dpick=a.pdf,b.png this gives two files. An unset property splits to a single empty
        // string, which is filtered out, so no files are chosen and the pick is cancelled.
        val files = System.getProperty("pick", "").split(",").filter { it.isNotEmpty() }.map { File(it) }
        val mimeTypes = System.getProperty("mime", "").split(",").filter { it.isNotEmpty() }
        // Only the exact text "true" turns multiple on. A non-numeric max throws
        // NumberFormatException.
        Host.pick(System.getProperty("multiple") == "true", *mimeTypes.toTypedArray(),
            maxCount = System.getProperty("max", "9").toInt())
        Host.choose(activity, files)
    }
}
