/*
 * Wraps the wallet toolbar's root view and binds no child views of its own.
 */
package com.garrilix.answer.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

class LayoutWalletToolbarBinding(root: View) : ViewDataBinding(root) {
    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutWalletToolbarBinding(view)
    }
}
