/*
 * Holds shared LiveData for the pages in one lazily created top-level instance. It does not come
 * from a ViewModelProvider, so it lives as long as the process and is never cleared with a page.
 */
package com.garrilix.common.app

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garrilix.common.model.scan.ToolScanMainModel

/** App-wide state shared by the pages: the tool list of the scan pages, and page flags. */
class AppViewModel : ViewModel() {
    /** The scan tools of the tool page: the scan page's tabs when a result page reopens it. */
    val typeLive = MutableLiveData<ToolScanMainModel.Result.Type>()

    /** False while the tool page is on screen. */
    val toolMainPausedEvent = MutableLiveData<Boolean>()

    /** True asks the tool page to show its main picture again (after a banner took its place). */
    val mainPicVisibleEvent = EventLiveData<Boolean>()

    /** Whether leaving a result page may show the interstitial (remote smjlbcfz_cqp_switch). */
    val interAdSwitch = MutableLiveData<Boolean>()
}

/** A LiveData that a page observes for the life of its view. */
class EventLiveData<T> : MutableLiveData<T>() {
    fun observeInFragment(fragment: Fragment, observer: (T) -> Unit) {
        // Observing with viewLifecycleOwner stops delivery when the fragment's view is destroyed.
        // Call it only while the view exists, or viewLifecycleOwner throws.
        observe(fragment.viewLifecycleOwner) { observer(it) }
    }
}

/** The one app-wide view model. */
val appViewModel: AppViewModel by lazy { AppViewModel() }
