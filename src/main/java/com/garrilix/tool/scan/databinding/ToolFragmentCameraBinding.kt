/*
 * Binds the scan page's camera layout and switches it between two modes. Capture mode shows the
 * capture bar; crop mode shows the UCropView and its crop bar. proxyClick routes every button to
 * the page's ProxyClick. vm observes cameraState, loadingState and loadingText. Set lifecycleOwner
 * before vm, since that setter observes nothing without it.
 */
package com.garrilix.tool.scan.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.garrilix.smzs.ui.fragment.ToolScanFragment
import com.garrilix.smzs.viewmodel.ToolCameraViewModel
import com.garrilix.tool.scan.R
import com.otaliastudios.cameraview.CameraView
import com.yalantis.ucrop.view.UCropView
import net.lucode.hackware.magicindicator.MagicIndicator

/** The scan page: camera, crop view, tool tabs and the capture or crop buttons. */
class ToolFragmentCameraBinding(root: View) : ViewDataBinding(root) {
    val uCropView: UCropView = root.findViewById(R.id.uCropView)
    val camera: CameraView = root.findViewById(R.id.camera)
    val tabLay: MagicIndicator = root.findViewById(R.id.tabLay)
    val touchArea: View = root.findViewById(R.id.touchArea)
    private val captureBar: View = root.findViewById(R.id.llCapture)
    private val cropBar: View = root.findViewById(R.id.llCrop)
    private val loading: TextView = root.findViewById(R.id.tvLoading)

    var proxyClick: ToolScanFragment.ProxyClick? = null
        set(value) {
            field = value
            // Each button id maps to one ProxyClick call; with a null proxy, every button does
            // nothing.
            mapOf(
                R.id.ivBack to { value?.onBack() }, R.id.tvTakePicture to { value?.takePicture() },
                R.id.tvAlbum to { value?.selectImage() }, R.id.tvScan to { value?.scanImage() },
                R.id.tvRotate to { value?.rotatePicture() }, R.id.tvReset to { value?.resetState() },
                R.id.tvFlash to { value?.turnFlash() }, R.id.tvTurnCamera to { value?.turnCamera() }
            ).forEach { (id, action) -> root.findViewById<View>(id).setOnClickListener { action() } }
        }

    /** Shows the crop view and its buttons while a photo is in it, and the loading text while loading. */
    var vm: ToolCameraViewModel? = null
        set(value) {
            field = value
            val owner = lifecycleOwner ?: return
            // A true cameraState means a photo is in the crop view; false or null shows the
            // capture bar instead.
            value?.cameraState?.observe(owner) { cropping ->
                val showCrop = cropping == true
                uCropView.visibility = if (showCrop) View.VISIBLE else View.GONE
                cropBar.visibility = if (showCrop) View.VISIBLE else View.GONE
                // The capture and crop bars always take opposite visibility, so exactly one set of
                // buttons is on screen.
                captureBar.visibility = if (showCrop) View.GONE else View.VISIBLE
            }
            // Only true shows the loading text; null hides it, as false does.
            value?.loadingState?.observe(owner) { loading.visibility = if (it == true) View.VISIBLE else View.GONE }
            value?.loadingText?.observe(owner) { loading.text = it }
        }

    companion object {
        @JvmStatic fun bind(view: View) = ToolFragmentCameraBinding(view)
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ToolFragmentCameraBinding =
            DataBindingUtil.inflate(inflater, R.layout.tool_fragment_camera, parent, attach)
    }
}
