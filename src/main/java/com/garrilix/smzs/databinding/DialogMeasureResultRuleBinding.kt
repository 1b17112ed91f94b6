/*
 * Holds the rule dialog's close view, looked up once when the binding is built from the dialog's
 * root.
 */
package com.garrilix.smzs.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.garrilix.smzs.R

class DialogMeasureResultRuleBinding(root: View) : ViewDataBinding(root) {
    val ivClose: View = root.findViewById(R.id.ivClose)

    companion object {
        @JvmStatic fun bind(view: View) = DialogMeasureResultRuleBinding(view)
    }
}
