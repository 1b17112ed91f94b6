/*
 * Gives dialog fragments the same page setup by reusing BaseVmDbFragment's companion helpers. The
 * binding is inflated in onCreateView; onViewCreated then creates the view model from the first
 * type argument and runs initView, createObserver and initData in that order.
 */
package com.garrilix.mvvm.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** A page shown as a dialog, with the same contract as BaseVmDbFragment. */
abstract class BaseVmDbDialogFragment<VM : BaseViewModel, DB : ViewDataBinding> : DialogFragment() {
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB

    val lifecycleActivity: FragmentActivity? get() = activity

    open fun layoutId(): Int = 0

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData() {}

    open fun createObserver() {}

    fun dismissDialog() {
        // Skips the call when the fragment is not attached, and allows state loss so it also works
        // after the state is saved.
        if (isAdded) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mDatabind = BaseVmDbFragment.inflateBinding(this, layoutId(), inflater, container)
        mDatabind.lifecycleOwner = viewLifecycleOwner
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this dialog fragment, not to its activity.
        mViewModel = ViewModelProvider(this)[BaseVmDbFragment.typeArgument(this, 0)]
        initView(savedInstanceState)
        createObserver()
        initData()
    }
}
