/*
 * Starts any fragment in a bare host activity. intentFor packs the fragment's class name and
 * arguments into an intent, and onCreate builds a new instance from them inside a single
 * container. Only the class and the arguments travel, never the instance that was passed in.
 */
package com.garrilix.mvvm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Hosts one page: the fragment whose class name the intent carries, with the intent's other
 * extras as its arguments, so any screen can be started by class name.
 */
class BaseReplaceFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R_ID_CONTAINER }
        setContentView(container)
        // The fragment is added only on first creation. After a recreation, the fragment manager
        // restores it into the container with the same id, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            // With no class name in the intent, the activity closes instead of showing an empty
            // container.
            val name = intent.getStringExtra(EXTRA_FRAGMENT) ?: return finish()
            val args = Bundle(intent.extras ?: Bundle()).apply { remove(EXTRA_FRAGMENT) }
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
            fragment.arguments = args
            supportFragmentManager.beginTransaction().replace(R_ID_CONTAINER, fragment).commitNow()
        }
    }

    companion object {
        const val EXTRA_FRAGMENT = "fragment_class"
        private const val R_ID_CONTAINER = 0x7f0a7fff

        /** The intent that shows [fragment] (its class and arguments) in this host. */
        @JvmStatic
        fun intentFor(fragment: Fragment, activity: Activity): Intent =
            Intent(activity, BaseReplaceFragmentActivity::class.java).apply {
                fragment.arguments?.let { putExtras(it) }
                // Written after the arguments, so an argument under the same key cannot replace
                // the class name.
                putExtra(EXTRA_FRAGMENT, fragment.javaClass.name)
            }

        @JvmStatic
        fun start(fragment: Fragment, activity: Activity?) {
            // A null activity makes both starters do nothing.
            activity ?: return
            activity.startActivity(intentFor(fragment, activity))
        }

        @JvmStatic
        fun startForResult(fragment: Fragment, activity: Activity?, launcher: ActivityResultLauncher<Intent>) {
            activity ?: return
            launcher.launch(intentFor(fragment, activity))
        }
    }
}
