/*
 * Holds the home page's views, looked up once from the given root: the list, the free-use, sign-in
 * and pay buttons, the tip text and the group. It wires nothing; the caller sets the texts and
 * listeners.
 */
package com.garrilix.walk.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.walk.R

class FragmentHomeBinding(root: View) : ViewDataBinding(root) {
    val recycler: RecyclerView = root.findViewById(R.id.recycler)
    val freeUseButton: View = root.findViewById(R.id.freeUseButton)
    val tipText: TextView = root.findViewById(R.id.tipText)
    val freeGroup: View = root.findViewById(R.id.freeGroup)
    val signInButton: View = root.findViewById(R.id.signInButton)
    val payWebButton: View = root.findViewById(R.id.payWebButton)

    companion object {
        @JvmStatic fun bind(view: View) = FragmentHomeBinding(view)
    }
}
