/*
 * Answers a page's file input by storing the WebView's callback on the activity, then launching
 * the chooser intent under request code 3. The activity's result handling must use the same code
 * to deliver the picked URIs.
 */
package app.web.support

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.zenlerio.bubulite.MainActivity

/** Opens a chooser for the page's file input. */
class MainWebChromeClient(private val activity: MainActivity) : WebChromeClient() {
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        activity.mFilePathCallback = filePathCallback
        val intent = fileChooserParams!!.createIntent()
        if (fileChooserParams.mode == FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        activity.startActivityForResult(intent, 3)
        // True tells WebView the stored callback will be invoked later.
        return true
    }
}
