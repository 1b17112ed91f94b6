/*
 * Holds the tool page's views, looked up by id once from the root, including the scan and
 * encyclopedia lists and the ad container. inflate goes through DataBindingUtil with the page
 * layout. Setting click wires the two link buttons to the page's handler.
 */
package com.garrilix.smzs.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.smzs.R
import com.garrilix.smzs.ui.fragment.ToolMainFragment
import com.garrilix.smzs.viewmodel.ToolMainViewModel

class ToolFragmentMainBinding(root: View) : ViewDataBinding(root) {
    val btnRefresh: View = root.findViewById(R.id.btnRefresh)
    /**
     * A constraint-layout Group, so visibility set on it applies to every view it references.
     */
    val group: Group = root.findViewById(R.id.group)
    val zfbIv: ImageView = root.findViewById(R.id.zfbIv)
    val ivMainPic: ImageView = root.findViewById(R.id.ivMainPic)
    val adContainer: FrameLayout = root.findViewById(R.id.adContainer)
    val tvCount: TextView = root.findViewById(R.id.tvCount)
    val rvScan: RecyclerView = root.findViewById(R.id.rvScan)
    val rvWiki: RecyclerView = root.findViewById(R.id.rvWiki)
    var viewModel: ToolMainViewModel? = null
    var click: ToolMainFragment.ClickHandler? = null
        set(value) {
            field = value
            // Each assignment replaces both listeners. The lambdas capture this value, so a null
            // handler leaves the taps doing nothing.
            root.findViewById<View>(R.id.tvMore).setOnClickListener { value?.openWebLink() }
            root.findViewById<View>(R.id.tvService).setOnClickListener { value?.openCustomerService() }
        }

    companion object {
        @JvmStatic fun bind(view: View) = ToolFragmentMainBinding(view)
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ToolFragmentMainBinding =
            DataBindingUtil.inflate(inflater, R.layout.tool_fragment_main, parent, attach)
    }
}
