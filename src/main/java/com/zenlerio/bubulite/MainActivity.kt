/*
 * Hosts one WebView that loads a fixed home URL when a network is connected, and otherwise swaps
 * in a disconnected layout with a retry button. onCreate configures the WebView, restores its
 * saved history or checks connectivity, then attaches client objects that receive this activity.
 * Key presses route Back through page history or an exit dialog. onActivityResult hands
 * file-chooser picks to the callback held in mFilePathCallback. Every view lookup by id goes
 * through findCachedView's shared map.
 */
package com.zenlerio.bubulite

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.web.support.MainWebChromeClient
import app.web.support.MainWebViewClient
import app.web.support.RetryClickListener
import app.web.support.ViewIds

class MainActivity : AppCompatActivity() {
    /**
     * Pending page callback for the file chooser; request code 3 answers it in onActivityResult
     * and then sets it to null, so one callback gets only one answer.
     */
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Loaded by checkConnection; onKeyDown compares it with the same literal, so changing only one
     * makes Back with no history stop asking to exit.
     */
    var home = "https://store.example/"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        webView = findViewById(R.id.webView)
        webView.clearHistory()
        webView.visibility = View.VISIBLE
        findCachedView(ViewIds.includeDisConnection).visibility = View.GONE
        // The fab stays hidden until the scroll listener below decides to show it.
        findCachedView(ViewIds.fab).visibility = View.GONE
        findCachedView(ViewIds.fab).setOnClickListener {
            webView.scrollY = 0
        }
        retryButton = findViewById(R.id.retryInternetButton)
        // the scroll-to-top button shows while scrolling down far enough and hides while scrolling up
        webView.setOnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > 1600 && scrollY > oldScrollY) {
                // Example: a move from 1650 to 1700 shows it, a move from 1000 to 1200 leaves it
                // as it was, and any upward move such as 1700 to 1690 hides it.
                findCachedView(ViewIds.fab).visibility = View.VISIBLE
            } else if (scrollY < oldScrollY) {
                findCachedView(ViewIds.fab).visibility = View.GONE
            }
        }
        retryButton.setOnClickListener(RetryClickListener(this))
        val s = webView.settings
        s.javaScriptEnabled = true
        s.loadWithOverviewMode = true
        s.useWideViewPort = true
        s.domStorageEnabled = true
        s.loadsImagesAutomatically = true
        s.savePassword = true
        s.saveFormData = true
        s.allowFileAccess = true
        // File access stays on, but pages loaded from file URLs cannot read other files or content
        // from other origins.
        s.allowFileAccessFromFileURLs = false
        s.allowUniversalAccessFromFileURLs = false
        s.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        s.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // Cached copies are used even when stale; the network is used only when no cached copy
        // exists.
        s.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        s.setAppCacheEnabled(true)
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // With saved state, the restored history replaces the first load, so checkConnection is
        // not called and the page is not loaded over it.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                webView.settings.setSafeBrowsingEnabled(true)
            }
            checkConnection()
        }
        webView.webViewClient = MainWebViewClient(this)
        webView.webChromeClient = MainWebChromeClient(this)
    }

    fun checkConnection() {
        // activeNetworkInfo is null when there is no default network, which takes the offline
        // branch.
        val connectivityManager = baseContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo

        if (null != info && info.isConnected) {
            webView.visibility = View.VISIBLE
            findCachedView(ViewIds.includeDisConnection).visibility = View.GONE
            webView.loadUrl(home)
        } else {
            val disconnectedView = findCachedView(ViewIds.includeDisConnection)
            val loadingView = findCachedView(ViewIds.includeLoadingProgress)
            disconnectedView.visibility = View.VISIBLE
            // The loading view is hidden so that only the disconnected layout shows.
            loadingView.visibility = View.GONE
            webView.visibility = View.GONE

        }
    }

    fun showExitDialog(): AlertDialog {
        // Yes finishes the activity; No has a null listener, so it only dismisses the dialog.
        val positiveListener = DialogInterface.OnClickListener { d, w -> finish() }
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.alert_dialog_sub_title)
                .setPositiveButton(R.string.alert_yes, positiveListener)
                .setNegativeButton(R.string.alert_no, null)
                .create()
        dialog.show()
        // Returned so a caller can keep or dismiss it; the callers in this file ignore the result.
        return dialog

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // result of the file chooser opened for the web page
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                if (intent.clipData != null) {
                    // Array needs an initial value for each slot, so placeholder URIs fill it and
                    // the loop overwrites every slot. Example: two picked files give an array of
                    // two URIs.
                    val results = Array(intent.clipData!!.itemCount) { Uri.parse("null") }
                    for (i in 0 until intent.clipData!!.itemCount) {
                        val item = intent.clipData!!.getItemAt(i)
                        results[i] = item.uri
                    }
                    mFilePathCallback!!.onReceiveValue(results)
                } else if (intent.data != null) {
                    val results = arrayOf(intent.data!!)
                    mFilePathCallback!!.onReceiveValue(results)
                }
            }
            mFilePathCallback = null
        } else if (requestCode == 3) {
            // A cancelled chooser still answers the page.
            mFilePathCallback?.onReceiveValue(null)
            mFilePathCallback = null
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The visibility of the disconnected layout serves as the offline flag.
        val view = findCachedView(ViewIds.includeDisConnection)
        if (view.visibility == View.VISIBLE) {
            // Back while offline asks to exit; any key
            // press also retries the connection.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                showExitDialog()
            }
            checkConnection()
            // Returning false leaves the key event unconsumed.
            return false
        }else{
            // Back steps through page history, and asks to exit when none is left.
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack()
            } else if (keyCode == KeyEvent.KEYCODE_BACK && home == "https://store.example/") {
                showExitDialog()
            }
            // Back is handled here while online; other keys go on to the system.
            return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the WebView's back/forward list into the bundle that onCreate passes to
        // restoreState.
        webView.saveState(outState)
    }

    private val viewCache = HashMap<Int, View>()
    /**
     * The first call for an id runs findViewById and stores the view; later calls return the
     * stored view, so any id refers to one view for the life of the activity.
     */
    fun findCachedView(viewId: Int): View {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById<View>(viewId)
            viewCache[viewId] = view
        }
        return view
    }

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView
    private lateinit var retryButton: Button
}
