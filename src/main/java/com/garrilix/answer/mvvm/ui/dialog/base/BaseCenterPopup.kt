/*
 * A centre-popup base that keeps its activity. showBottomAd loads a banner into a given container
 * through BannerAdPresenter, and the companion version lets code without a popup instance do the
 * same.
 */
package com.garrilix.answer.mvvm.ui.dialog.base

import android.app.Activity
import android.view.ViewGroup
import com.garrilix.ad.msdk.presenter.BannerAdPresenter
import com.garrilix.common.app.AppContextHolder
import com.garrilix.common.bean.qcjb.BottomADParam
import com.lxj.xpopup.core.CenterPopupView

/** The app's centre dialog, with the banner ad that some dialogs show along their bottom. */
open class BaseCenterPopup(protected val activity: Activity) : CenterPopupView(activity) {

    fun showBottomAd(container: ViewGroup?, param: BottomADParam) {
        showBottomAd(activity, container, param)
    }

    companion object {
        fun showBottomAd(activity: Activity, container: ViewGroup?, param: BottomADParam) {
            // A missing container, a param with show false, or ads disabled by config makes no ad
            // request at all.
            if (container == null || !param.show || AppContextHolder.isAdDisabled()) return
            BannerAdPresenter.getInstance(activity).setAdParams(param.show, param.label, param.extra).showAd(activity, container)
        }
    }
}
