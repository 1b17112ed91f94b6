/*
 * Binds the withdraw page and groups the views of its included layouts into nested holders.
 * MoneyLayout holds the amount. BottomLayout holds the guide, plus an ExtraTaskLayout with the
 * extra task's text, progress and status. setClick sends the close, rule, record, withdraw and
 * extra-task taps to the page's ProxyClick.
 */
package com.garrilix.walk.databinding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.jxjb.withdraw.fragment.WithdrawFragment
import com.garrilix.walk.R

class FragmentWithdrawBinding(root: View) : ViewDataBinding(root) {
    class MoneyLayout(root: View) {
        val moneyText: TextView = root.findViewById(R.id.moneyText)
    }

    /**
     * Built from the bottom layout's root, so its views are searched only inside that layout.
     */
    class ExtraTaskLayout(root: View) {
        val extraTaskContainer: View = root.findViewById(R.id.extraTaskContainer)
        val extraTaskText: TextView = root.findViewById(R.id.extraTaskText)
        val extraTaskProgress: ProgressBar = root.findViewById(R.id.extraTaskProgress)
        val extraTaskStatusImage: ImageView = root.findViewById(R.id.extraTaskStatusImage)
    }

    class BottomLayout(root: View) {
        val guideView: View = root.findViewById(R.id.guideView)
        val extraTaskLayout = ExtraTaskLayout(root)
    }

    val rootLayout: View = root.findViewById(R.id.rootLayout)
    val recycler: RecyclerView = root.findViewById(R.id.recycler)
    val submitButton: ImageView = root.findViewById(R.id.submitButton)
    val videoTag: View = root.findViewById(R.id.videoTag)
    /**
     * Each holder searches inside its own include's root, so an id is resolved within that
     * include.
     */
    val moneyLayout = MoneyLayout(root.findViewById(R.id.moneyLayout))
    val bottomLayout = BottomLayout(root.findViewById(R.id.bottomLayout))

    fun setClick(click: WithdrawFragment.ProxyClick) {
        root.findViewById<View>(R.id.closeTv).setOnClickListener { click.onCloseClick() }
        root.findViewById<View>(R.id.ruleTv).setOnClickListener { click.openTxRuleWebView() }
        root.findViewById<View>(R.id.recordTv).setOnClickListener { click.openDataPage() }
        submitButton.setOnClickListener { click.onWithdrawButtonClick() }
        // The whole extra-task container is the tap target, not just its text or image.
        bottomLayout.extraTaskLayout.extraTaskContainer.setOnClickListener { click.onExtraAdClick() }
    }

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentWithdrawBinding(view)
    }
}
