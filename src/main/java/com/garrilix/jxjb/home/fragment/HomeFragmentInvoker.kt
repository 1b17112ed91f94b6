package com.garrilix.jxjb.home.fragment

import android.os.Bundle

import org.aspectj.lang.JoinPoint

import unnamed.AspectInvoker

class HomeFragmentInvoker(args: Array<Any>) : AspectInvoker(args) {
    // Runs the woven HomeFragment body with the captured fragment, bundle and join point
    override fun invoke(args: Array<Any>): Any? {

        // Argument order is fixed: the fragment, then the nullable saved state, then the join
        // point.
        val mainFragment = this.args[0] as HomeFragment
        val savedInstanceState = this.args[1] as Bundle?
        val joinPoint = this.args[2] as JoinPoint
        HomeFragment.doInitView(mainFragment, savedInstanceState, joinPoint)
        return null
    }
}
