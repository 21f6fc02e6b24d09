/*
 * Each click reruns the activity's connection check, which decides whether to load or stay
 * offline.
 */
package app.web.support

import android.view.View
import com.zenlerio.bubulite.MainActivity

/** The offline view's retry button. */
class RetryClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.checkConnection()
    }
}
