/*
 * Loads a URL into an ImageView with Glide, skipping null contexts and empty URLs without touching
 * the view.
 */
package unnamed

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

object ImageLoader {
    @JvmStatic
    fun load(context: Context?, url: String?, view: ImageView) {
        if (context == null || url.isNullOrEmpty()) return
        Glide.with(context).load(url).into(view)
    }
}
