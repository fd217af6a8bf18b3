package com.callalin.platform.ui.auth.loginselector.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent

/**
 * The console web login's screen: opens the sign-in page ("TargetURL") in a Custom Tab of the given
 * browser ("CustomTabsPackageName") and waits for the page's redirect back to the app
 * (consolelogin://...), which it returns as "ResultUri" with RESULT_OK; coming back without one is
 * RESULT_CANCELED.
 */
class NUIConsoleLoginActivity : Activity() {
    private var tabOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabOpened = savedInstanceState?.getBoolean(KEY_TAB_OPENED) ?: false
    }

    override fun onResume() {
        super.onResume()
        if (!tabOpened) {
            tabOpened = true
            val tab = CustomTabsIntent.Builder().build()
            tab.intent.setPackage(intent.getStringExtra("CustomTabsPackageName"))
            tab.launchUrl(this, Uri.parse(intent.getStringExtra("TargetURL")))
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val resultUri = intent.data ?: return
        setResult(RESULT_OK, Intent().putExtra("ResultUri", resultUri.toString()))
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_TAB_OPENED, tabOpened)
    }

    private companion object {
        const val KEY_TAB_OPENED = "tabOpened"
    }
}
