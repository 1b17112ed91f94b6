/*
 * Shows short toasts with the app context. A null or empty message shows nothing, so a server msg
 * can be passed in unchecked.
 */
package com.garrilix.common.helper

import android.widget.Toast
import com.garrilix.common.app.AppContextHolder

object ToastHelper {
    @JvmStatic
    fun showToast(message: CharSequence?) {
        if (message.isNullOrEmpty()) return
        Toast.makeText(AppContextHolder.instance, message, Toast.LENGTH_SHORT).show()
    }
}
