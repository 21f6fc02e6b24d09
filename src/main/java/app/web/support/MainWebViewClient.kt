/*
 * Toggles the activity's cached loading view around each page load: shown when WebView reports a
 * start, hidden on finish, so a load that never finishes leaves it visible.
 */
package app.web.support

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenlerio.bubulite.MainActivity

/** Shows the loading indicator while a page loads. */
class MainWebViewClient(private val activity: MainActivity) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        activity.findCachedView(ViewIds.includeLoadingProgress).visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        activity.findCachedView(ViewIds.includeLoadingProgress).visibility = View.GONE
    }
}
