// Stand-ins for the ad mediation SDK's presenters (com.garrilix.ad.msdk, an ad service that is not
// rebuilt here). An ad shows nothing and ends without a completed view, so free-use and unlock
// gates stay in force; only a test's own call (AdStandIn.completeNextView) makes the next reward
// or full-screen video report a completed view.
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import com.garrilix.common.event.ContinueEvent
import com.garrilix.common.event.WithdrawEvent
import org.greenrobot.eventbus.EventBus
import unnamed.AdStateListener

object AdStandIn {
    /** Positions asked for, in order (a test reads them). */
    val shown = mutableListOf<Int>()

    /** Set by a test: the next reward video is watched to the end. */
    @Volatile
    var completeNextView = false

    internal fun record(kind: String, posId: Int) {
        shown += posId
        Log.d("AdStandIn", "$kind ad $posId: nothing shown")
    }
}

/** A full-screen interstitial at a position. */
class AdPresenter private constructor() {
    fun showAd(activity: Activity?, posId: Int) = AdStandIn.record("position", posId)

    companion object {
        private val INSTANCE = AdPresenter()
        @JvmStatic
        fun getInstance(activity: Activity?) = INSTANCE
    }
}

/** A banner in a container. */
class BannerAdPresenter private constructor() {
    private var label = ""

    fun setAdParams(show: Boolean, label: String, extra: String) = apply { this.label = label }

    fun showAd(activity: Activity?, container: ViewGroup) = AdStandIn.record("banner $label", 0)

    companion object {
        @JvmStatic
        fun getInstance(activity: Activity?) = BannerAdPresenter()
    }
}

/** A self-rendered banner in a container. */
class BannerAdPresenter2(private val activity: Activity?) {
    private var posId = 0

    fun setAdParams(posId: Int, label: String) = apply { this.posId = posId }

    fun showAd(container: ViewGroup, activity: Activity?) = AdStandIn.record("banner", posId)
}

/** An interstitial shown once loaded. */
class InterFullSinglePresenter private constructor() {
    fun show(posId: Int, activity: Activity?) = AdStandIn.record("interstitial", posId)

    companion object {
        private val INSTANCE = InterFullSinglePresenter()
        @JvmStatic
        fun getInstance(activity: Activity?) = INSTANCE
    }
}

/**
 * A full-screen video: closing it is its watched end. The stand-in's video fails (no ad) unless a
 * test armed a completed view, which then reports closed.
 */
class FullScreenPresenter private constructor() {
    fun show(posId: Int, listener: AdStateListener?, activity: Activity?) {
        AdStandIn.record("full-screen", posId)
        if (AdStandIn.completeNextView) {
            AdStandIn.completeNextView = false
            listener?.onAdClose()
        } else {
            listener?.onAdFailed()
        }
    }

    companion object {
        private val INSTANCE = FullScreenPresenter()
        @JvmStatic
        fun getInstance(activity: Activity?) = INSTANCE
    }
}

/**
 * A reward video loaded for an event code. A video watched to the end posts ContinueEvent and
 * WithdrawEvent with that code; the stand-in's video ends unwatched unless a test armed it.
 */
class SingleAdPresenter private constructor() {
    private var code = 0
    var adListener: AdStateListener? = null

    fun loadAd(code: Int, extra: String, label: String) {
        this.code = code
    }

    fun show(timeoutMs: Int, activity: Activity?) {
        AdStandIn.record("reward", code)
        adListener?.onAdClose()
        if (AdStandIn.completeNextView) {
            AdStandIn.completeNextView = false
            EventBus.getDefault().post(ContinueEvent(code))
            EventBus.getDefault().post(WithdrawEvent(code))
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(activity: Activity?) = SingleAdPresenter()
    }
}
