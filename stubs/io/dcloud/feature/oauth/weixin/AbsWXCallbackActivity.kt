/*
 * Plain stand-in for WeChat's sign-in SDK callback activity, which is not rebuilt: WeChat starts it
 * with its answer, which goes nowhere here, and it finishes.
 */
package io.dcloud.feature.oauth.weixin

import android.app.Activity
import android.os.Bundle

open class AbsWXCallbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
