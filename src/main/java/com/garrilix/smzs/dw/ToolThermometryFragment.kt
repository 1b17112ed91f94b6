/*
 * Shows one tool's title and two lines of text on a plain result layout. newInstance stores the
 * tool in the arguments under the key that onViewCreated reads back, so the two keys must stay
 * equal.
 */
package com.garrilix.smzs.dw

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.garrilix.common.model.scan.ToolScanMainModel
import com.garrilix.smzs.R
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/** The thermometry page (tool 501): shows the tool it was opened for. */
class ToolThermometryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tool_fragment_plain_result, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tool = arguments?.getParcelable<ToolScanMainModel.Result.Type.MyList>("SELECT_ITEM_DATA")
        // Without a tool or its top text, the title falls back to the fixed default, and the name
        // and description are left empty.
        view.findViewById<TitleBar>(R.id.titleBar).apply { title = tool?.top_text ?: "拍照测温" }
            .setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(titleBar: TitleBar) {
                    // Back closes the hosting activity, not just this fragment.
                    activity?.finish()
                }
            })
        view.findViewById<TextView>(R.id.tvName).text = tool?.top_text
        view.findViewById<TextView>(R.id.tvDesc).text = tool?.bottom_text
    }

    companion object {
        fun newInstance(item: ToolScanMainModel.Result.Type.MyList?) =
            ToolThermometryFragment().apply { arguments = bundleOf("SELECT_ITEM_DATA" to item) }
    }
}
