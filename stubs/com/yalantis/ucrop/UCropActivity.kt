// Stand-in for uCrop (com.yalantis.ucrop, not served here): the format the crop is saved in.
package com.yalantis.ucrop

import android.graphics.Bitmap

/**
 * Not an Activity, unlike uCrop's UCropActivity; only its default compress format is kept.
 */
class UCropActivity {
    companion object {
        @JvmField
        val DEFAULT_COMPRESS_FORMAT: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
    }
}
