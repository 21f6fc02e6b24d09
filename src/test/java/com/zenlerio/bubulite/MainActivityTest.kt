/*
 * Drives MainActivity under Robolectric, faking connectivity by swapping the shadow
 * ConnectivityManager's active network between the real one and null. Each test builds a fresh
 * activity through setup() and checks behaviour through the shadow WebView: last loaded URL,
 * pushed history entries and the installed clients. Dialog answers idle the main looper so click
 * handlers finish before assertions.
 */
package com.zenlerio.bubulite

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import app.web.support.ViewIds
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    /**
     * Captured once, so online(true) can restore the default network after online(false) clears
     * it.
     */
    private val network = manager.activeNetworkInfo
    private val home = "https://store.example/"
    private val page = home + "a"

    private fun online(up: Boolean) = shadowOf(manager).setActiveNetworkInfo(if (up) network else null)
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()
    private fun MainActivity.webView() = findCachedView(R.id.webView) as WebView
    private fun MainActivity.loaded() = shadowOf(webView()).lastLoadedUrl
    private fun MainActivity.shown(id: Int) = findCachedView(id).visibility == View.VISIBLE
    private fun MainActivity.press(key: Int) = onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key))
    /**
     * Fakes two history entries, home then page, so the WebView can go back once.
     */
    private fun MainActivity.history() = shadowOf(webView()).run { pushEntryToHistory(home); pushEntryToHistory(page) }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun answer(button: Int) {
        dialog().getButton(button).performClick()
        // Runs work posted by the click, such as dismissal, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startOnlineLoadsHome() {
        val activity = start().get()
        assertEquals(home, activity.loaded())
        // An online start loads home with neither the offline view nor the scroll-to-top button
        // visible.
        assertFalse(activity.shown(ViewIds.includeDisConnection) || activity.shown(ViewIds.fab))
    }

    @Test
    fun offlineViewRetriesAndAsksToExit() {
        online(false)
        val activity = start().get()
        val retry = activity.findViewById<View>(R.id.retryInternetButton)
        assertFalse(activity.shown(R.id.webView) || activity.shown(ViewIds.includeLoadingProgress))
        // Back with no page loaded shows the exit dialog even while offline.
        activity.press(KeyEvent.KEYCODE_BACK)
        assertTrue(dialog().isShowing)
        retry.performClick()
        assertTrue(activity.shown(ViewIds.includeDisConnection))
        // Retrying while still offline keeps the offline view and loads nothing.
        assertNull(activity.loaded())
        online(true)
        retry.performClick()
        assertEquals(home, activity.loaded())
        assertFalse(activity.shown(ViewIds.includeDisConnection))
        online(false)
        retry.performClick()
        online(true)
        // After reconnecting, an ordinary key press also rechecks the connection and hides the
        // offline view without a retry click.
        activity.press(KeyEvent.KEYCODE_A)
        assertFalse(activity.shown(ViewIds.includeDisConnection))
    }

    @Test
    fun loadingIndicatorShowsWhileAPageLoads() {
        val activity = start().get()
        val client = shadowOf(activity.webView()).webViewClient
        // Calls the installed client with a null view, which works because the client only touches
        // the activity's cached view.
        client.onPageStarted(null, page, null)
        assertTrue(activity.shown(ViewIds.includeLoadingProgress))
        client.onPageFinished(null, page)
        assertFalse(activity.shown(ViewIds.includeLoadingProgress))
    }

    @Test
    fun fabShowsPastScrollThresholdAndScrollsToTop() {
        val activity = start().get()
        val webView = activity.webView()
        // Offsets of 1000 and 1900 keep the button hidden and 2000 shows it, so the threshold lies
        // above 1900 and no higher than 2000.
        webView.scrollTo(0, 1000)
        assertFalse(activity.shown(ViewIds.fab))
        webView.scrollTo(0, 2000)
        assertTrue(activity.shown(ViewIds.fab))
        webView.scrollTo(0, 1900)
        assertFalse(activity.shown(ViewIds.fab))
        activity.findCachedView(ViewIds.fab).performClick()
        assertEquals(0, webView.scrollY)
    }

    @Test
    fun backGoesBackAndAsksToExit() {
        val activity = start().get()
        activity.history()
        // Keys other than back return false, leaving them to the system.
        assertFalse(activity.press(KeyEvent.KEYCODE_VOLUME_UP))
        activity.press(KeyEvent.KEYCODE_BACK)
        assertEquals(home, activity.webView().url)
        // With history, back navigates instead of asking to exit.
        assertNull(ShadowDialog.getLatestDialog())
        activity.press(KeyEvent.KEYCODE_BACK)
        answer(AlertDialog.BUTTON_NEGATIVE)
        // Negative dismisses the dialog and keeps the activity; positive finishes it.
        assertFalse(activity.isFinishing || dialog().isShowing)
        activity.press(KeyEvent.KEYCODE_BACK)
        answer(AlertDialog.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fileChooserHandsChosenFilesToThePage() {
        val activity = start().get()
        // Minimal multi-select params whose createIntent returns a bare GET_CONTENT intent, so any
        // extras come from the client.
        val params = object : FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf<String>()
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        val (a, b) = listOf(Uri.parse("content://f/a"), Uri.parse("content://f/b"))
        val several = Intent().apply { clipData = ClipData.newRawUri(null, a).apply { addItem(ClipData.Item(b)) } }
        val ok = Activity.RESULT_OK
        // Three cases: several files through ClipData, one through the data URI, and a cancel that
        // must hand null to the callback.
        for ((code, result, files) in listOf(Triple(ok, several, arrayOf(a, b)),
                Triple(ok, Intent().setData(a), arrayOf(a)), Triple(Activity.RESULT_CANCELED, null, null))) {
            // Starts non-null so that a callback never invoked cannot pass the null expectation on
            // cancel.
            var received: Array<Uri>? = arrayOf()
            shadowOf(activity.webView()).webChromeClient.onShowFileChooser(null, { received = it }, params)
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(3, started.requestCode)
            assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
            shadowOf(activity).receiveResult(started.intent, code, result)
            assertArrayEquals(files, received)
            // The activity drops its stored callback after every result, whatever the outcome.
            assertNull(activity.mFilePathCallback)
        }
    }

    @Test
    fun recreatedActivityKeepsPageAndHistory() {
        val controller = start()
        controller.get().history()
        // Recreation must keep both the current URL and the back history rather than reloading
        // home.
        val activity = controller.recreate().get()
        assertEquals(page, activity.loaded())
        assertTrue(activity.webView().canGoBack())
    }
}
