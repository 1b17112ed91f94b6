/*
 * Hosts WithdrawFragment in a FrameLayout built in code, without a layout resource.
 */
package com.garrilix.jxjb.withdraw.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.jxjb.withdraw.fragment.WithdrawFragment

/** The withdraw page as a screen of its own (route "/b_walk_feed/NewWithDrawActivity"). */
class WithdrawActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container needs an id so the fragment transaction can place the fragment in it.
        val container = FrameLayout(this).apply { id = CONTAINER_ID }
        setContentView(container)
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would create a second copy.
        if (savedInstanceState == null) {
            // commitNow attaches the fragment before onCreate returns.
            supportFragmentManager.beginTransaction().replace(CONTAINER_ID, WithdrawFragment.getInstance(), WithdrawFragment.TAG).commitNow()
        }
    }

    companion object {
        private const val CONTAINER_ID = 0x7f0a7ffe
    }
}
