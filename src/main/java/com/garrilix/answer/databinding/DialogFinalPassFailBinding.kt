/*
 * Finds the pass-or-fail dialog's views by id when it is constructed. The skip view gets its
 * listener only when clickProxy is assigned, so a skip tap does nothing before then.
 */
package com.garrilix.answer.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.garrilix.answer.R
import com.garrilix.answer.mvvm.ui.dialog.FinalPassFailDialog

class DialogFinalPassFailBinding(root: View) : ViewDataBinding(root) {
    val adContainer: FrameLayout = root.findViewById(R.id.ad_container)
    val countdownText: TextView = root.findViewById(R.id.countdown_text)
    var clickProxy: FinalPassFailDialog.FinalPassFailClickProxy? = null
        set(value) {
            field = value
            // Each assignment replaces the listener; assigning null leaves a listener that ignores
            // taps.
            root.findViewById<View>(R.id.tv_skip).setOnClickListener { value?.onSkip() }
        }

    companion object {
        @JvmStatic
        fun bind(view: View) = DialogFinalPassFailBinding(view)
    }
}
