/*
 * Shows a scan's text on the plain result layout under a fixed title. newInstance puts the result
 * in the arguments under the key that onViewCreated reads, so both keys must match.
 */
package com.garrilix.smzs.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.garrilix.common.model.scan.ToolScanResultModel
import com.garrilix.smzs.R
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/** The QR result page: shows the code's content. */
class ToolQRCodeResultFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tool_fragment_plain_result, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val result = arguments?.getParcelable<ToolScanResultModel>("SCAN_RESULT")
        view.findViewById<TitleBar>(R.id.titleBar).apply { title = "扫码结果" }
            .setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(titleBar: TitleBar) {
                    // Back closes the whole hosting activity.
                    activity?.finish()
                }
            })
        // With no result in the arguments, the text stays empty.
        view.findViewById<TextView>(R.id.tvName).text = result?.text
    }

    companion object {
        /**
         * The result goes in as a Parcelable, matching getParcelable on the reading side.
         */
        fun newInstance(result: ToolScanResultModel) = ToolQRCodeResultFragment().apply { arguments = bundleOf("SCAN_RESULT" to result) }
    }
}
