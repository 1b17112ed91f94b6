/*
 * Finds the wallet page's views by id, including the nested toolbar binding, and exposes most of
 * them for the page to fill. Two setters drive the retry text: proxy wires its tap to a reload,
 * and walletData shows it only when the last wallet request failed.
 */
package com.garrilix.answer.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garrilix.answer.R
import com.garrilix.common.bean.qcjb.AnswerWithdrawBean
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.Reloadable
import com.garrilix.common.network.Status

class FragmentUserWalletBinding(root: View) : ViewDataBinding(root) {
    val flStatusBar: View = root.findViewById(R.id.fl_status_bar)
    /**
     * The toolbar binding wraps the view with id toolbar, so this layout must contain that id.
     */
    val toolbar = LayoutWalletToolbarBinding.bind(root.findViewById(R.id.toolbar))
    val ivBack: View = root.findViewById(R.id.iv_back)
    val tvWithdrawDetail: View = root.findViewById(R.id.tv_withdraw_detail)
    val refreshLayout: SwipeRefreshLayout = root.findViewById(R.id.refresh_layout)
    val tvMoney: TextView = root.findViewById(R.id.tv_money)
    val tvBtnWithdraw: View = root.findViewById(R.id.tv_btn_withdraw)
    val tvLevelTitle: TextView = root.findViewById(R.id.tv_level_title)
    val tvLevelDesc: TextView = root.findViewById(R.id.tv_level_desc)
    val flWithdrawTask: View = root.findViewById(R.id.fl_withdraw_task)
    val rvList: RecyclerView = root.findViewById(R.id.rv_list)
    val tvNoData: TextView = root.findViewById(R.id.tv_no_data)
    /**
     * Private: only the two setters below touch the retry text.
     */
    private val tvRetry: TextView = root.findViewById(R.id.tv_retry)

    /** The page: the retry text reloads it. */
    var proxy: Reloadable? = null
        set(value) {
            field = value
            tvRetry.setOnClickListener { value?.onRetry() }
        }

    /** The last wallet answer: a failure shows the retry text. */
    var walletData: ApiResponse<AnswerWithdrawBean.Result>? = null
        set(value) {
            field = value
            // Null, loading or success hides the retry text; only ERROR shows it.
            tvRetry.visibility = if (value?.status == Status.ERROR) View.VISIBLE else View.GONE
        }

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentUserWalletBinding(view)
    }
}
