/*
 * Listens to the crop view's image. A completed load is only logged, and a failed load sets the
 * page's cameraState to false, which goes back to the camera. Rotation and scaling are ignored.
 */
package com.garrilix.smzs.ui.fragment

import com.yalantis.ucrop.view.TransformImageView
import unnamed.AppLog

/** Follows the crop view's image on the scan page: a failed load closes the crop view again. */
class ScanTransformListener(private val fragment: ToolScanFragment) : TransformImageView.TransformImageListener {
    override fun onLoadComplete() {
        AppLog.d("ScanTransformListener", "image loaded")
    }

    override fun onLoadFailure(e: Exception) {
        fragment.mViewModel.cameraState.value = false
    }

    override fun onRotate(currentAngle: Float) {}

    override fun onScale(currentScale: Float) {}
}
