/*
 * Binds the welfare page. The title bar, list and nickname are fields. The id, avatar and banner
 * follow TakeWelfareViewModel's LiveData. Taps go to the page's Controller, and the last response
 * drives the error text. Set lifecycleOwner before vm, or nothing is observed; the other setters
 * can be set in any order.
 */
package com.garrilix.walk.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.bean.smzs.TakeWelfareBean
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.Status
import com.garrilix.scan_smzs.ui.fragment.TakeWelfareFragment
import com.garrilix.scan_smzs.viewmodel.TakeWelfareViewModel
import com.garrilix.tool.scan.databinding.ToolIncludeTitleBinding
import com.garrilix.walk.R
import unnamed.ImageLoader

class FragmentTakeWelfareBinding(root: View) : ViewDataBinding(root) {
    /**
     * Reuses the scan module's title-bar binding, so the root of the titleBar include must be a
     * TitleBar.
     */
    val titleBar = ToolIncludeTitleBinding.bind(root.findViewById(R.id.titleBar))
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val tvNickname: TextView = root.findViewById(R.id.tvNickname)
    private val tvUid: TextView = root.findViewById(R.id.tvUid)
    private val ivAvatar: ImageView = root.findViewById(R.id.ivAvatar)
    private val ivBanner: ImageView = root.findViewById(R.id.ivBanner)
    private val tvError: TextView = root.findViewById(R.id.tvError)

    /** The page's view model: the id, avatar and banner follow it. */
    var vm: TakeWelfareViewModel? = null
        set(value) {
            field = value
            val owner = lifecycleOwner ?: return
            // A null or empty id clears the text; otherwise it gets a prefix, so "123" shows as
            // "ID：123".
            value?.uidLiveData?.observe(owner) { tvUid.text = if (it.isNullOrEmpty()) "" else "ID：$it" }
            // ImageLoader receives whatever the LiveData holds, null included.
            value?.userHeadLiveData?.observe(owner) { ImageLoader.load(root.context, it, ivAvatar) }
            value?.bannerImgLiveData?.observe(owner) { ImageLoader.load(root.context, it, ivBanner) }
        }

    var click: TakeWelfareFragment.Controller? = null
        set(value) {
            field = value
            // A tap on the nickname goes to onLoginClick; the setting, withdraw-record and
            // scan-record views are looked up here only to get their listeners.
            ivBanner.setOnClickListener { value?.onBannerClick() }
            tvNickname.setOnClickListener { value?.onLoginClick() }
            root.findViewById<View>(R.id.tvSetting).setOnClickListener { value?.onSettingClick() }
            root.findViewById<View>(R.id.tvWithdrawRecord).setOnClickListener { value?.onWithdrawRecordClick() }
            root.findViewById<View>(R.id.tvScanRecord).setOnClickListener { value?.onScanRecordClick() }
        }

    /** The last answer: a failure shows its message. */
    var response: ApiResponse<TakeWelfareBean?>? = null
        set(value) {
            field = value
            // Only an ERROR status shows the message; null and every other status hide the text.
            tvError.visibility = if (value?.status == Status.ERROR) View.VISIBLE else View.GONE
            // The message is set even while hidden, and a null message leaves the text empty.
            tvError.text = value?.msg
        }

    companion object {
        @JvmStatic fun bind(view: View) = FragmentTakeWelfareBinding(view)
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentTakeWelfareBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_take_welfare, parent, attach)
    }
}
