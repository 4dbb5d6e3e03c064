/*
 * Stand-in for the uni-app runtime's UTSAndroid: the host hands it its activity and every activity
 * result, and it calls each registered listener with that result.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent

object UTSAndroid {
    private val resultListeners = mutableListOf<(Int, Int, Intent?) -> Unit>()
    private var uniActivity: Activity? = null

    fun onAppActivityResult(listener: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        resultListeners.add(listener)
    }

    fun getUniActivity(): Activity? = uniActivity

    fun getAppContext(): Context? = uniActivity?.applicationContext

    /** Host side: the activity that the plug-ins work in. */
    fun setUniActivity(activity: Activity?) {
        uniActivity = activity
    }

    /** Host side: an activity result, handed to every listener. */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        resultListeners.toList().forEach { it(requestCode, resultCode, data) }
    }
}
