/*
 * Holds the views of two red-envelope-rain screens, each found by id once in its binding's
 * constructor. Every id must exist in the inflated layout, or the non-null property throws at
 * construction. The start screen's binding also wires its buttons to a click proxy whenever one is
 * assigned. The falling screen's binding only exposes views.
 */
package com.garrilix.walk.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.jxjb.redenveloprain.fragment.RedEnvelopRainFragment
import com.garrilix.jxjb.redenveloprain.view.RedPacketClickResultView
import com.garrilix.jxjb.redenveloprain.view.RedPacketFallingView
import com.garrilix.jxjb.redenveloprain.view.StartGuideView
import com.garrilix.walk.R

/**
 * Built once per start-screen view; bind() just calls the constructor on an already inflated root.
 */
class FragmentRedEnvelopRainBinding(root: View) : ViewDataBinding(root) {
    val tvAccountExpire: TextView = root.findViewById(R.id.tvAccountExpire)
    val btnStart: TextView = root.findViewById(R.id.btnStart)
    val ivArrow: View = root.findViewById(R.id.ivArrow)
    val flStatusBar: View = root.findViewById(R.id.flStatusBar)
    val recycler: RecyclerView = root.findViewById(R.id.recycler)
    val moneyTv: TextView = root.findViewById(R.id.moneyTv)
    val tvWithdraw: TextView = root.findViewById(R.id.tvWithdraw)
    val avatarIv: ImageView = root.findViewById(R.id.avatarIv)
    val tvUserName: TextView = root.findViewById(R.id.tvUserName)
    val tvWtGoldTag: TextView = root.findViewById(R.id.tvWtGoldTag)
    val tvCashLeft: TextView = root.findViewById(R.id.tvCashLeft)
    val tvRemain: TextView = root.findViewById(R.id.tvRemain)
    val clickRedFallStartPoint: StartGuideView = root.findViewById(R.id.clickRedFallStartPoint)

    /**
     * Each assignment reattaches all six listeners and replaces the previous ones. The lambdas
     * capture the assigned value, so setting null leaves listeners that do nothing rather than
     * removing them.
     */
    var click: RedEnvelopRainFragment.ProxyClick? = null
        set(value) {
            field = value
            // tvRule, tvDetail and tvTaskGuide are looked up again on each assignment rather than
            // kept as properties.
            root.findViewById<View>(R.id.tvRule).setOnClickListener { value?.openRuleWebView() }
            root.findViewById<View>(R.id.tvDetail).setOnClickListener { value?.openWithdrawDetail() }
            tvWithdraw.setOnClickListener { value?.showWithdrawHint() }
            root.findViewById<View>(R.id.tvTaskGuide).setOnClickListener { value?.scrollToLastAndReset() }
            tvWtGoldTag.setOnClickListener { value?.showRemainGoldToast() }
            btnStart.setOnClickListener { value?.clickRedFallStart() }
        }

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentRedEnvelopRainBinding(view)
    }
}

/**
 * Views of the falling screen; no listeners are set here.
 */
class FragmentRedEnvelopRainFallingBinding(root: View) : ViewDataBinding(root) {
    val tvNumber: TextView = root.findViewById(R.id.tvNumber)
    val groupRain: View = root.findViewById(R.id.groupRain)
    val tvTip: TextView = root.findViewById(R.id.tvTip)
    val redPacketFallingView: RedPacketFallingView = root.findViewById(R.id.redPacketFallingView)
    val tvCountDown: TextView = root.findViewById(R.id.tvCountDown)
    val flStatusBar: View = root.findViewById(R.id.flStatusBar)
    val ivClose: View = root.findViewById(R.id.ivClose)
    val redPacketClickResultView: RedPacketClickResultView = root.findViewById(R.id.redPacketClickResultView)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentRedEnvelopRainFallingBinding(view)
    }
}
