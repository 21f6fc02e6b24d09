package app.web.support

import com.zenlerio.bubulite.R

/** The views that MainActivity looks up through findCachedView. */
object ViewIds {
    val fab = R.id.fab
    val includeDisConnection = R.id.includeDisConnection
    val includeLoadingProgress = R.id.includeLoadingProgress
}
