/*
 * Holds the heart rate test screen's three views, looked up by id in the given root. Each id must
 * be in that layout: the fields are non-null, so a missing view fails when the binding is built.
 */
package com.garrilix.heart_rate.databinding

import android.view.SurfaceView
import android.view.View
import android.widget.Button
import androidx.databinding.ViewDataBinding
import com.garrilix.heart_rate.R
import com.garrilix.heart_rate.ui.widget.HeartRateChartView

class ActivityHeartRateTestBinding(root: View) : ViewDataBinding(root) {
    val svPreview: SurfaceView = root.findViewById(R.id.sv_preview)
    val heartRateChart: HeartRateChartView = root.findViewById(R.id.heart_rate_chart)
    val btnActionStart: Button = root.findViewById(R.id.btn_action_start)

    companion object {
        @JvmStatic
        fun bind(view: View) = ActivityHeartRateTestBinding(view)
    }
}
