/*
 * Holds the height dialog's input field and confirm button, both looked up once from the root view
 * when bind builds the binding.
 */
package com.garrilix.smzs.databinding

import android.view.View
import android.widget.EditText
import androidx.databinding.ViewDataBinding
import com.garrilix.smzs.R

class DialogModifyHeightBinding(root: View) : ViewDataBinding(root) {
    val etHeight: EditText = root.findViewById(R.id.etHeight)
    val btnConfirm: View = root.findViewById(R.id.btnConfirm)

    companion object {
        @JvmStatic fun bind(view: View) = DialogModifyHeightBinding(view)
    }
}
