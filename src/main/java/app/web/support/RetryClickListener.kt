package app.web.support

import android.view.View
import com.zenlerio.bubulite.MainActivity

/** The offline view's retry button: checks the connection again, which loads home once it is back. */
class RetryClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.checkConnection()
    }
}
