/*
 * Binds the settings page: the title bar, list and overlay as fields, plus an error text that
 * shows a failed load and retries when tapped.
 */
package com.garrilix.walk.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.bean.smzs.SettingBean
import com.garrilix.common.network.ApiResponse
import com.garrilix.common.network.Status
import com.garrilix.scan_smzs.ui.fragment.SettingFragment
import com.garrilix.walk.R
import com.hjq.bar.TitleBar

class FragmentSettingBinding(root: View) : ViewDataBinding(root) {
    val TitleBar: TitleBar = root.findViewById(R.id.TitleBar)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val flTranslucent: View = root.findViewById(R.id.flTranslucent)
    private val tvError: TextView = root.findViewById(R.id.tvError)

    /** The page: a tap on the error text retries. */
    fun setClick(click: SettingFragment?) {
        // Each call replaces the listener; with a null page, the tap does nothing.
        tvError.setOnClickListener { click?.onRetry() }
    }

    /** The last answer: a failure shows its message with the retry. */
    var result: ApiResponse<SettingBean>? = null
        set(value) {
            field = value
            // Only an ERROR status shows the text; null and every other status hide it.
            tvError.visibility = if (value?.status == Status.ERROR) View.VISIBLE else View.GONE
            // The text is formatted even while hidden; a null message is passed to the
            // welfare_retry format as an empty string.
            tvError.text = root.context.getString(R.string.welfare_retry, value?.msg.orEmpty())
        }

    companion object {
        @JvmStatic fun bind(view: View) = FragmentSettingBinding(view)
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentSettingBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_setting, parent, attach)
    }
}
