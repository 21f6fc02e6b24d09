package com.zenlerio.bubulite

import android.view.View
import app.web.support.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun visibility(activity: MainActivity, id: Int) = activity.findCachedView(id).visibility

    @Test
    fun startOnlineLoadsHome() {
        val activity = start().get()
        val webView = activity.findViewById<android.webkit.WebView>(ViewIds.webView)
        assertEquals("https://store.example/", shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, visibility(activity, ViewIds.includeDisConnection))
        assertEquals(View.GONE, visibility(activity, ViewIds.fab))
    }
}
