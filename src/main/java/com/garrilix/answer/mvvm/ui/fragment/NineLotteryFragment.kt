/*
 * Shows the lottery as a dialog fragment. The draw button posts one request and writes the prize
 * into tvPrize, or shows the server's message as a toast. Every dismissal, by close or otherwise,
 * posts a CloseDialogFragmentEvent on the default EventBus carrying the tag and this fragment.
 */
package com.garrilix.answer.mvvm.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garrilix.answer.R
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import org.greenrobot.eventbus.EventBus
import unnamed.CloseDialogFragmentEvent

/** The lottery for a withdraw chance: one draw, then a cooldown; closing it tells the page that opened it. */
class NineLotteryFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_nine_lottery, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val prize = view.findViewById<TextView>(R.id.tvPrize)
        view.findViewById<View>(R.id.tvClose).setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<View>(R.id.btnDraw).setOnClickListener { button ->
            button.isEnabled = false
            HttpRequestHelper.getInstance(this).post<Map<String, String>>("welfare/lottery") { response ->
                if (response.status == Status.SUCCESS) {
                    // A success without money fills the prize string with an empty amount.
                    prize.text = prize.context.getString(R.string.welfare_lottery_prize, response.data?.get("money").orEmpty())
                } else {
                    ToastHelper.showToast(response.msg)
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        EventBus.getDefault().post(CloseDialogFragmentEvent(fragmentTag, this))
    }

    fun show(manager: FragmentManager?) {
        // A null manager shows nothing. The same fixed tag is used for showing the dialog and in
        // the close event.
        manager?.let { show(it, fragmentTag) }
    }

    companion object {
        const val fragmentTag = "NineLotteryFragment"

        @JvmStatic
        fun newInstance() = NineLotteryFragment()
    }
}
