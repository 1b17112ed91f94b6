/*
 * Binds the home screen's mixed list by mapping each HomeItemBean's itemType to one of four
 * layouts registered at construction: 0 is a section header, 1 a grid cell, 2 a common row and 3 a
 * scan-all banner. convert casts the holder's data binding to the class generated for that layout,
 * so an item's itemType and its layout must agree or the cast throws. Only grid cells change their
 * margins, so that neighbouring cells share a gap.
 */
package com.garrilix.jxjb.home.adapter

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.databinding.ViewDataBinding

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.garrilix.common.bean.HomeItemBean
import com.garrilix.walk.R
import com.garrilix.walk.databinding.ItemHomeHeaderBinding
import com.garrilix.walk.databinding.ItemHomeTypeCommonBinding
import com.garrilix.walk.databinding.ItemHomeTypeGridBinding
import com.garrilix.walk.databinding.ItemHomeTypeScanAllBinding

import unnamed.DensityUtil
import unnamed.ImageLoader

/**
 * The caller's list is copied with toMutableList, so later changes to that list don't reach the
 * adapter.
 */
class HomeTypeAdapter(data: List<HomeItemBean>?): BaseMultiItemQuickAdapter<HomeItemBean,BaseDataBindingHolder<ViewDataBinding>>(data?.toMutableList()) {

    init {
        addItemType(0, R.layout.item_home_header)
        addItemType(1, R.layout.item_home_type_grid)
        addItemType(2, R.layout.item_home_type_common)
        addItemType(3, R.layout.item_home_type_scan_all)
    }

    override fun convert(holder: BaseDataBindingHolder<ViewDataBinding>, item: HomeItemBean) {
        when(item.itemType){
            0->{
                val headerBinding = holder.dataBinding as ItemHomeHeaderBinding
                headerBinding.headerTitle.text = item.type_title
            }
            1->{
                val gridBinding = holder.dataBinding as ItemHomeTypeGridBinding

                // Existing params are reused so their size and other margins are kept. New params
                // start at wrap_content in both directions.
                val rootLayoutParams: ViewGroup.MarginLayoutParams = if(gridBinding.itemGridRoot.layoutParams==null){
                    ViewGroup.MarginLayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                }else{
                    gridBinding.itemGridRoot.layoutParams as ViewGroup.MarginLayoutParams
                }
                // Position 1 gets no side margins. After that, even positions get a 6dp right
                // margin and odd positions a 6dp left margin, with none on the other side.
                if(holder.layoutPosition==1){
                    rootLayoutParams.rightMargin = 0
                    rootLayoutParams.leftMargin = 0
                }else{
                    // layoutPosition counts every row in the whole list, header rows included, not
                    // the position inside the grid section.
                    if(holder.layoutPosition%2==0){
                        rootLayoutParams.rightMargin = DensityUtil.dp2px(6)
                        rootLayoutParams.leftMargin = 0
                    }else{
                        rootLayoutParams.leftMargin = DensityUtil.dp2px(6)
                        rootLayoutParams.rightMargin = 0
                    }
                }
                // Assigning the params back is needed for a newly built object. For a reused one,
                // it makes the view lay out again with the new margins.
                gridBinding.itemGridRoot.layoutParams = rootLayoutParams
                gridBinding.gridTopText.text = item.top_text
                gridBinding.gridBottomText.text = item.bottom_text

                // A grid item without a picture loads none, as the other types skip loading when
                // pic is empty.
                ImageLoader.load(
                    context = context,
                    url = item.pic,
                    view = gridBinding.itemGridLogo)
            }
            2->{
                val commonBinding = holder.dataBinding as ItemHomeTypeCommonBinding
                // TextUtils.isEmpty is true for null, so the !! below only runs on a non-empty
                // pic.
                if(!TextUtils.isEmpty(item.pic)){
                    ImageLoader.load(
                        context = context,
                        url = item.pic!!,
                        view = commonBinding.itemPicIv)

                }
                commonBinding.apply {
                    commonTopText.text = item.top_text
                    commonBottomText.text = item.bottom_text
                }
            }
            3->{
                // This type binds only its background image; its text fields are not shown.
                val scanAllBinding = holder.dataBinding as ItemHomeTypeScanAllBinding
                if(!TextUtils.isEmpty(item.pic)){
                    ImageLoader.load(
                        context = context,
                        url = item.pic!!,
                        view = scanAllBinding.bgIv)
                }
            }
        }
    }
}
