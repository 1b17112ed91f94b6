/*
 * Binds the weather result layout: the list, title bar and ad slot as fields; the selected item's
 * main value, unit and description from ToolWeatherResultViewModel; and the back button to the
 * page's listener.
 */
package com.garrilix.tool.scan.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.smzs.ui.fragment.ToolWeatherResultFragment
import com.garrilix.smzs.viewmodel.ToolWeatherResultViewModel
import com.garrilix.tool.scan.R

class ToolFragmentWeatherResultBinding(root: View) : ViewDataBinding(root) {
    val rvResult: RecyclerView = root.findViewById(R.id.rvResult)
    val titleLayout = ToolIncludeTitleBinding.bind(root.findViewById(R.id.titleLayout))
    val adContainer: FrameLayout = root.findViewById(R.id.adContainer)

    /** Shows the selected item's detail: main value, unit and description. */
    var mViewModel: ToolWeatherResultViewModel? = null
        set(value) {
            field = value
            // With no lifecycleOwner, nothing is observed, so set it before the view model.
            val owner = lifecycleOwner ?: return
            // The text views are looked up each time a value arrives rather than kept as fields.
            value?.mainValue?.observe(owner) { root.findViewById<TextView>(R.id.tvMainValue).text = it }
            value?.unit?.observe(owner) { root.findViewById<TextView>(R.id.tvUnit).text = it }
            value?.description?.observe(owner) { root.findViewById<TextView>(R.id.tvDescription).text = it }
        }
    var click: ToolWeatherResultFragment.BackClickListener? = null
        set(value) {
            field = value
            root.findViewById<View>(R.id.btnBack).setOnClickListener { value?.onBackClick() }
        }

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ToolFragmentWeatherResultBinding(inflater.inflate(R.layout.tool_fragment_weather_result, parent, false).also { if (attach) parent?.addView(it) })
    }
}
