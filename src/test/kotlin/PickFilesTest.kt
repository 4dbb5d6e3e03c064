/*
 * Drives the picker through Host, using a fresh HostActivity for each test. Each test starts a
 * pick, answers it through choose, a raw receiveResult or a direct UTSAndroid dispatch, then
 * checks the callback answers, the outgoing intent and the copies in the cache. A few tests set
 * the module's currentMimeFilter directly or call queryFileInfo on a content URI, and one checks
 * the WeChat entry activity in the manifest.
 */
package uts.sdk.modules.azpFilePicker

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.utsArrayOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uni.app.UNIF4EE365.wxapi.WXEntryActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PickFilesTest {
    @get:Rule
    val dir = TemporaryFolder()
    private lateinit var activity: HostActivity

    @Before
    fun start() {
        activity = Host.start()
    }

    /**
     * The content "bytes of a.pdf" is 14 characters long, which is where the expected size of 14L
     * comes from.
     */
    private fun file(name: String) = dir.newFile(name).apply { writeText("bytes of $name") }

    /**
     * single() throws unless exactly one answer arrived, so it also checks that the callback was
     * called once.
     */
    private fun names(callback: HostCallback) = callback.answers.single().files.map { it.name }

    @Test
    fun picksOneFileIntoTheCache() {
        val callback = Host.pick()
        val request = Host.choose(activity, listOf(file("a.pdf")))
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        assertTrue(request.intent.hasCategory(Intent.CATEGORY_OPENABLE))
        assertEquals(REQ_CODE_PICK_FILE, request.requestCode)
        val result = callback.answers.single()
        // Across these tests, code 1 means files were picked, 0 means cancelled or nothing
        // matched, and -1 means failure.
        assertEquals(1, result.code)
        val info = result.files.single()
        val copy = File(activity.cacheDir, "file_picker_cache/a.pdf")
        assertEquals(listOf("a.pdf", copy.absolutePath, 14L, "application/pdf", ".pdf"),
            listOf(info.name, info.path, info.size, info.type, info.extension))
        assertEquals("bytes of a.pdf", copy.readText())
    }

    @Test
    fun picksSeveralFiles() {
        val callback = Host.pick(multiple = true)
        val request = Host.choose(activity, listOf(file("a.txt"), file("b.png")))
        assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        assertEquals(1, callback.answers.single().code)
        assertEquals(listOf("a.txt", "b.png"), names(callback))

        val capped = Host.pick(true, maxCount = 2)
        Host.choose(activity, listOf(file("c.txt"), file("d.txt"), file("e.txt")))
        // With maxCount 2 and three files chosen, the first two are kept in order and the third is
        // never copied into the cache.
        assertEquals(listOf("c.txt", "d.txt"), names(capped))
        assertFalse(File(activity.cacheDir, "file_picker_cache/e.txt").exists())
    }

    @Test
    fun filtersByMimeTypeWithoutCarryingOver() {
        val pdf = file("a.pdf")
        val one = Host.pick(true, "application/pdf")
        assertEquals("application/pdf", Host.choose(activity, listOf(pdf, file("b.txt"))).intent.type)
        // The filter both sets the intent type and drops b.txt from the result.
        assertEquals(listOf("a.pdf"), names(one))

        val none = Host.pick(false, "image/*", "text/plain")
        assertEquals("*/*", Host.choose(activity, listOf(pdf)).intent.type)
        assertEquals(0, none.answers.single().code)
        assertTrue(none.answers.single().files.isEmpty())

        val all = Host.pick()
        // A pick with no types clears the earlier filter, so a.pdf passes again.
        assertEquals("*/*", Host.choose(activity, listOf(pdf)).intent.type)
        assertEquals(listOf("a.pdf"), names(all))
    }

    @Test
    fun cancelAndFailures() {
        val cancelled = Host.pick()
        Host.choose(activity, emptyList())
        val noData = Host.pick()
        // A RESULT_OK answer with null data counts as cancelled, code 0.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, null)
        assertEquals(listOf(0, 0), (cancelled.answers + noData.answers).map { it.code })

        val unreadable = Host.pick()
        // gone.pdf is never created, so reading it fails and the pick ends with -1 and no files.
        Host.choose(activity, listOf(File(dir.root, "gone.pdf")))
        assertEquals(-1, unreadable.answers.single().code)
        assertTrue(unreadable.answers.single().files.isEmpty())

        val once = Host.pick()
        val data = Intent().setData(device.DeviceDocuments.uriOf(file("c.txt")))
        // A different request code is ignored.
        UTSAndroid.dispatchActivityResult(20002, Activity.RESULT_OK, data)
        assertTrue(once.answers.isEmpty())
        UTSAndroid.dispatchActivityResult(REQ_CODE_PICK_FILE, Activity.RESULT_OK, data)
        // A repeated result after the first answer is dropped, so the callback answers only once.
        UTSAndroid.dispatchActivityResult(REQ_CODE_PICK_FILE, Activity.RESULT_OK, data)
        assertEquals(listOf(1), once.answers.map { it.code })

        UTSAndroid.setUniActivity(null)
        // With no uni activity, the pick fails at once without waiting for a result.
        assertEquals(-1, Host.pick().answers.single().code)
    }

    @Test
    fun noPickerAppFailsAtOnceAndLaterResultsAreDropped() {
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // pick answers -1 immediately.
        shadowOf(activity.application).checkActivities(true)
        val callback = Host.pick()
        assertEquals(-1, callback.answers.single().code)
        UTSAndroid.dispatchActivityResult(REQ_CODE_PICK_FILE, Activity.RESULT_OK,
            Intent().setData(device.DeviceDocuments.uriOf(file("a.txt"))))
        assertEquals(1, callback.answers.size)
    }

    @Test
    fun mimeFilterMatches() {
        // An empty filter accepts any type, even an empty one.
        currentMimeFilter = utsArrayOf()
        assertTrue(matchesMimeFilter(""))
        currentMimeFilter = utsArrayOf("*/*")
        assertTrue(matchesMimeFilter("text/plain"))
        currentMimeFilter = utsArrayOf("text/plain", "image/*")
        assertTrue(matchesMimeFilter("text/plain"))
        assertTrue(matchesMimeFilter("image/png"))
        assertFalse(matchesMimeFilter("text/html"))
        assertFalse(matchesMimeFilter("imagery/png"))
        assertFalse(matchesMimeFilter(""))
    }

    @Test
    fun extensionIsTheLastDottedPartAndGivesTheType() {
        val infos = listOf("a.tar.gz", "README", "data.zzqx")
            .map { queryFileInfo(device.DeviceDocuments.uriOf(file(it))) }
        // "a.tar.gz" gives ".gz", "README" has no dot and gives "", and an unknown extension gives
        // an empty type.
        assertEquals(listOf(".gz", "", ".zzqx"), infos.map { it.extension })
        assertEquals(listOf("application/gzip", "", ""), infos.map { it.type })
    }

    @Test
    fun weChatEntryIsExportedAndFinishes() {
        val component = ComponentName(activity, WXEntryActivity::class.java)
        assertTrue(activity.packageManager.getActivityInfo(component, 0).exported)
        val intent = Intent().setComponent(component).putExtra("_wxapi_command_type", 1)
        // The activity is already finishing right after create.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, intent).create().get().isFinishing)
    }
}
