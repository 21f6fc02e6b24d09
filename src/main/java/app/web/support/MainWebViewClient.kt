package app.web.support

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenlerio.bubulite.MainActivity

/** Keeps pages and their links in the WebView and shows the loading indicator while a page loads. */
class MainWebViewClient(private val activity: MainActivity) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        activity.findCachedView(ViewIds.includeLoadingProgress).visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.findCachedView(ViewIds.includeLoadingProgress).visibility = View.GONE
    }
}
