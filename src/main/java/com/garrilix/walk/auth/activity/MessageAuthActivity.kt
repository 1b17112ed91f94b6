/*
 * Sends the typed number to the server for verification. On failure it shows the server's message
 * and stays open. On success it shows a toast, posts UserVerityEvent(true) for listeners and
 * closes.
 */
package com.garrilix.walk.auth.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.common.bean.walk.UserVerityEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.HttpRequestHelper
import com.garrilix.common.network.Status
import com.garrilix.walk.R
import org.greenrobot.eventbus.EventBus

/**
 * Phone verification by number, when one-click verification is not available: the server checks
 * the number, and a success is posted as UserVerityEvent before the screen closes.
 */
class MessageAuthActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_auth)
        val phone = findViewById<EditText>(R.id.et_phone)
        findViewById<TextView>(R.id.tv_verify).setOnClickListener {
            // The number is sent as typed, with no check here, and every tap sends a new request.
            HttpRequestHelper.getInstance(this).post<Boolean>("answer/phone_verify", mapOf("phone" to phone.text.toString())) {
                // Returning the toast with return@post ends the callback early, so nothing is
                // posted on a failure.
                if (it.status != Status.SUCCESS) return@post ToastHelper.showToast(it.msg)
                ToastHelper.showToast("手机号认证成功")
                EventBus.getDefault().post(UserVerityEvent(true))
                finish()
            }
        }
    }
}
