/*
 * Throttles clicks per view through ClickThrottle, keyed by the view's identity hash, so each view
 * has its own window.
 */
package unnamed

import android.view.View
import com.garrilix.common.utils.ClickThrottle

/** A click listener that lets one click of this view through per [interval] ms. */
fun View.clickNoRepeat(interval: Long = 500, action: (View) -> Unit) {
    setOnClickListener {
        if (ClickThrottle.check("clickNoRepeat" + System.identityHashCode(this), interval)) action(it)
    }
}
