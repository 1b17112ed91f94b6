/*
 * Measures heart rate from the camera preview with the torch on. Each preview frame's average
 * brightness goes to a chart and to a list in the view model. Twenty seconds after the first
 * accepted frame, the peak count is turned into a rate and shown as a toast. openCamera sets up
 * the camera and a wake lock; it runs from initView and onResume once camera permission is
 * granted, and onPause releases them. The view model's running flag lets one frame be processed at
 * a time, and resetMeasurement clears startTime, the data and the chart.
 */
package com.garrilix.heart_rate.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.garrilix.common.helper.ToastHelper
import com.garrilix.heart_rate.R
import com.garrilix.heart_rate.databinding.ActivityHeartRateTestBinding
import com.garrilix.heart_rate.viewmodel.HeartRateTestViewModel
import com.garrilix.mvvm.base.BaseVmDbFragment
import unnamed.PreviewFrameAnalyzer
import java.io.IOException

class HeartRateTestFragment : BaseVmDbFragment<HeartRateTestViewModel, ActivityHeartRateTestBinding>() {
    private var camera: Camera? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var cameraParameters: Camera.Parameters? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var surfaceView: SurfaceView? = null


    private val surfaceCallback: SurfaceHolder.Callback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            try {
                // Binds the preview to surfaceHolder once its surface exists, and then starts
                // per-frame delivery to processFrame.
                camera!!.setPreviewDisplay(surfaceHolder)
                camera!!.setPreviewCallback(previewCallback)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
        }
    }

    private val previewCallback = Camera.PreviewCallback { data, camera ->
        processFrame(data, camera)
    }

    private fun processFrame(data: ByteArray, camera: Camera) {
        // 使用 compareAndSet 避免重叠执行
        if (!mViewModel.running.compareAndSet(false, true)) return

        val previewSize = camera.parameters.previewSize
        val width = previewSize.width
        val height = previewSize.height

        // 使用clone操作时对数组进行复制
        val imgAvg = PreviewFrameAnalyzer.averageBrightness(data.clone(), height, width)

        Log.e("HeartRateActivity", "onPreviewFrame")

        // A frame counts only if its average lies in 150..254; anything below 150 (which includes
        // 0) or equal to 255 restarts the measurement.
        if (imgAvg == 0 || imgAvg == 255 || imgAvg < 150) {
            resetMeasurement()
            mViewModel.running.set(false)
            return
        }


        Log.e("mingyu", "imgAvg:" + imgAvg.toFloat())
        mDatabind.heartRateChart.addValue(imgAvg.toFloat())

        // Consecutive equal averages are stored once, so frames giving 180, 180, 181 are kept as
        // 180, 181.
        val last = mViewModel.heartRateData.peekLast()
        // 与上一个值不同时才添加
        if (last == null || last != imgAvg) {
            mViewModel.heartRateData.add(imgAvg)
        }

        // The first accepted frame sets startTime to a deadline 20000 ms ahead, not to the current
        // time.
        if (mViewModel.startTime == 0L) {
            mViewModel.startTime = System.currentTimeMillis() + 20000
        } else {
            if (System.currentTimeMillis() >= mViewModel.startTime) {
                // Twenty seconds of peaks times 3 scales to a per-minute count, e.g. 25 peaks give
                // 75 before normalizeHeartRate. This branch returns with running still true, so
                // later frames are skipped until resetMeasurement clears the flag.
                Log.e("mingyu", "心率：" + mViewModel.normalizeHeartRate(mViewModel.countPeaks(mViewModel.heartRateData) * 3))
                ToastHelper.showToast(mViewModel.normalizeHeartRate(mViewModel.countPeaks(mViewModel.heartRateData) * 3).toString())
                return
            }
        }


        // 释放锁
        mViewModel.running.set(false)
    }

    private fun resetMeasurement() {
        mViewModel.startTime = 0L
        mViewModel.heartRateData.clear()
        mDatabind.heartRateChart.clear()
        mViewModel.running.set(false)
    }

    private fun openCamera() {
        if (camera != null) return // initView and onResume both ask on first display
        camera = Camera.open()
        camera?.setDisplayOrientation(90)
        // Parameters are read once and reused. Torch mode is set on them and only takes effect
        // when setParameters is called below.
        if (cameraParameters == null) {
            cameraParameters = camera?.parameters
            cameraParameters?.flashMode = "torch"
        }
        // Registers the surface callback, which attaches the preview when the surface is created,
        // and creates the wake lock that keeps the screen on.
        if (surfaceView == null) {
            surfaceHolder = mDatabind.svPreview.holder
            surfaceHolder?.addCallback(surfaceCallback)
            surfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
            val powerManager = context?.getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen")
        }
        // Paired with the release in onPause.
        wakeLock?.acquire()
        if (cameraParameters != null) {
            try {
                camera?.setPreviewDisplay(surfaceHolder)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            camera?.setPreviewCallback(previewCallback)
            camera?.setParameters(cameraParameters)
            camera?.startPreview()
        }
    }

    private fun startCameraIfPermitted() {
        if (requireActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            // Uses request code 100. The camera opens on a later startCameraIfPermitted call, such
            // as from onResume, once the permission has been granted.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 100)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        startCameraIfPermitted()
        mDatabind.btnActionStart.setOnClickListener { onResetClick(it) }
    }

    /**
     * Restarts the measurement from scratch and also clears the running flag left set after a
     * result is shown.
     */
    private fun onResetClick(view: View) {
        resetMeasurement()
    }


    override fun layoutId(): Int {
        return R.layout.activity_heart_rate_test
    }

    /**
     * Releases the wake lock and fully releases the camera. Setting camera to null lets the next
     * onResume reopen it through openCamera.
     */
    override fun onPause() {
        super.onPause()
        wakeLock?.release()
        if (camera != null) {
            try {
                camera?.setPreviewDisplay(null)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            camera?.setPreviewCallback(null)
            camera?.stopPreview()
            camera?.release()
            camera = null
        }
    }

    override fun onResume() {
        super.onResume()
        startCameraIfPermitted()
    }

    override fun createObserver() {

    }

}
