/*
 * Shows the measure-result page for one tool. The tool arrives as JSON in the arguments, and its
 * text fills the title and the result. The shooting height is shown and edited through
 * ModifyHeightDialog; it lives only in this fragment instance and starts at DEFAULT_HEIGHT.
 */
package com.garrilix.smzs.ui.fragment

import android.os.Bundle
import com.garrilix.common.model.scan.ToolScanMainModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.smzs.databinding.ToolMeasureDistanceResultBinding
import com.garrilix.smzs.ui.dialog.MeasureResultRuleDialog
import com.garrilix.smzs.ui.dialog.ModifyHeightDialog
import com.lxj.xpopup.XPopup
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.JsonUtil
import unnamed.StatusBarUtils
import unnamed.setViewHeight

/**
 * The measure page (tool 402): the measure-result layout with the tool's name and the shooting
 * height; the rule opens the measure rule, and the height is changed in ModifyHeightDialog.
 */
class ToolMeasureDistanceFragment : BaseDbFragment<BaseViewModel, ToolMeasureDistanceResultBinding>() {

    private var height = DEFAULT_HEIGHT

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setTransparent(mActivity)
        // The translucent strip takes the status bar's height, so the content below it starts
        // under the now transparent status bar.
        mDatabind.flTranslucent.setViewHeight(StatusBarUtils.getStatusBarHeight(mActivity))
        val tool = JsonUtil.fromJson(arguments?.getString("measure_data"), ToolScanMainModel.Result.Type.MyList::class.java)
        // A missing tool or top text gives the default title.
        mDatabind.titleTv.text = tool?.top_text ?: "智能测距"
        mDatabind.measureResultTop.tvResult.text = tool?.bottom_text
        mDatabind.backIv.setOnClickListener { lifecycleActivity?.finish() }
        mDatabind.ruleTv.setOnClickListener {
            XPopup.Builder(mActivity).asCustom(MeasureResultRuleDialog(mActivity) {}).show()
        }
        mDatabind.measureResultCenter.tvModifyHeight.setOnClickListener {
            // The dialog opens with the current height. Its answer replaces that height and is
            // shown at once: an answer of 170 shows 170 cm.
            XPopup.Builder(mActivity).asCustom(ModifyHeightDialog(mActivity, height) { _, newHeight ->
                height = newHeight
                showHeight()
            }).show()
        }
        showHeight()
    }

    private fun showHeight() {
        mDatabind.measureResultCenter.tvHeight.text = "拍摄高度：${height}厘米"
    }

    companion object {
        /** The shooting height, in cm, until the user sets one. */
        const val DEFAULT_HEIGHT = 150
    }
}
