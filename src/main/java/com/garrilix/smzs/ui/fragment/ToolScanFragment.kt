/*
 * Runs a scan screen where the user takes a photo with CameraView or picks one from the system
 * gallery, then frames it in a uCrop crop view before recognition. Camera shots are first written
 * to a cache file and compressed with Luban, and both paths then load the image through
 * setupImage. A crop is saved, decoded to a Bitmap on the IO dispatcher and passed to the view
 * model's recognize; the recognitionResult observer then opens the result page that matches the
 * type code. The cameraState LiveData is the shared switch: true closes the camera to show the
 * crop view, and false reopens the camera and clears the crop. initView must read the arguments
 * before setupCamera, setupCropView and setupIndicator run, because the tabs and the selected scan
 * type come from them.
 */
package com.garrilix.smzs.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.garrilix.common.app.AppContextHolder
import com.garrilix.common.event.HomeEventCodes
import com.garrilix.common.event.ScanSuccessEvent
import com.garrilix.common.model.scan.ToolScanMainModel
import com.garrilix.common.utils.ClickThrottle
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.smzs.ui.dialog.PermissionHintDialog
import com.garrilix.smzs.viewmodel.ToolCameraViewModel
import com.garrilix.tool.scan.databinding.ToolFragmentCameraBinding
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.utils.ToastUtils
import com.lxj.xpopup.XPopup
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.yalantis.ucrop.UCropActivity
import com.yalantis.ucrop.callback.BitmapCropCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import unnamed.AppConfigHolder
import unnamed.AppLog
import unnamed.DensityUtil
import unnamed.EventReporter
import unnamed.SpHelper
import unnamed.StatusBarUtils
import java.io.File
import kotlin.math.max

/**
 * Holds the UI state for one scan session; the type codes 101–108 and 201–203 decide the analytics
 * labels and which result page opens.
 */
class ToolScanFragment : BaseDbFragment<ToolCameraViewModel, ToolFragmentCameraBinding>() {

    /**
     * These getters read mDatabind on each access instead of caching the views.
     */
    private val uCropView get() = mDatabind.uCropView
    private val overlayView get() = uCropView.overlayView
    private val cropImageView get() = uCropView.cropImageView
    private val camera get() = mDatabind.camera
    private val tabLayout get() = mDatabind.tabLay

    /**
     * After initView this is -1 only when SCAN_TYPE was missing and no item could supply one, and
     * in that case the screen closes. If there are no arguments at all it stays 0.
     */
    private var scanType: Int = 0
    /**
     * When true, initData opens the gallery straight away instead of waiting for a tap.
     */
    private var isSelectPicture = false
    /**
     * When true, setupIndicator forces cropping off for the first selected tab.
     */
    private var isLazyShowAd = false
    private var isShowAllTab = false
    /**
     * Set once a result page has been launched; onStop reads it to return the screen to the live
     * camera.
     */
    private var hasShownRecognition = false

    private val tag = ToolScanFragment::class.java.simpleName
    private val proxyClick by lazy { ProxyClick() }

    /**
     * Fixed names, so each capture and each crop overwrites the previous file in cacheDir.
     */
    private val destinationFileName = "destinationFileName.jpg"
    private val cameraTempFileName = "cameraTempFileName.jpg"

    /**
     * The tabs shown in the indicator. setupIndicator looks up the selected index in this list.
     */
    private var itemList: List<ToolScanMainModel.Result.Type.MyList> = emptyList()
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    /**
     * Must match the code checked in onRequestPermissionsResult.
     */
    private var permissionRequestCode = 10001

    /**
     * Ensures the camera-shown analytics event is reported only on the first successful open.
     */
    private var isCameraShowPending = true
    private var isFirstRecognitionShow = true
    private var isFirstResume = true

    override fun initData() {
        super.initData()
        // isSelectPicture is filled from the arguments in initView.
        if (isSelectPicture) {
            proxyClick.selectImage()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.proxyClick = proxyClick
        mDatabind.vm = mViewModel
        StatusBarUtils.setTransparent(lifecycleActivity)

        arguments?.let {
            scanType = it.getInt("SCAN_TYPE", -1)
            isSelectPicture = it.getBoolean("IS_SELECT_PICTURE", false)
            isLazyShowAd = it.getBoolean("IS_LAZY_SHOW_AD", false)
            isShowAllTab = it.getBoolean("IS_SHOW_ALL_TAB", false)

            // May be null, and the fallbacks below then pick an item.
            val selected = it.getParcelable<ToolScanMainModel.Result.Type.MyList?>("SELECT_ITEM_DATA")
            mViewModel.selectItem(selected)

            val allData = it.getParcelable<ToolScanMainModel.Result.Type>("ITEM_LIST")
            val raw = allData?.list
            // Unless all tabs are requested, only items with flag "1" become tabs; for example,
            // flags "1","0","1" give two tabs.
            itemList = if (isShowAllTab) raw.orEmpty() else raw.orEmpty().filter { item -> item.flag == "1" }
            mViewModel.setItems(itemList.toList())

            // With no scan type passed, the first visible tab decides the type.
            if (scanType == -1 && itemList.isNotEmpty()) {
                scanType = itemList[0].scanType
                mViewModel.selectItem(itemList[0])
            }

            // Second fallback uses the unfiltered list, so the chosen type may have no visible
            // tab; setupIndicator then finds index -1 and selects nothing.
            if (mViewModel.selectedItem == null && !raw.isNullOrEmpty()) {
                scanType = raw[0].scanType
                mViewModel.selectItem(raw[0])
            }

            mViewModel.loadItems()
        }

        // Returns before the result launcher is registered and before any camera or crop setup.
        if (scanType == -1) {
            mActivity.finish()
            Toast.makeText(mActivity, "扫描页面启动异常，请稍后重试！", Toast.LENGTH_SHORT).show()
            return
        }

        // Registered here, during view setup, before the fragment starts. Every return from a
        // result page turns cropping off and advances a persisted counter.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            mViewModel.setCropEnabled(false)
            // Every N-th return from a result page shows an ad (N comes from remote config)
            val interval = AppConfigHolder.appConfig.sbjgfhpsjm_cqp_rate
            // Example with interval 3: the first two returns store 1 and 2; the third stores 3,
            // then resets to 0 and shows the ad. An interval of 0 or less never shows it.
            val count = SpHelper.getInt("tool_back_from_result_count", 0) + 1
            SpHelper.putInt("tool_back_from_result_count", count)
            if (interval > 0 && count >= interval) {
                SpHelper.putInt("tool_back_from_result_count", 0)
                mViewModel.showAd(requireActivity(), 10030)
            }
        }

        // setupCamera ends by trying to open the camera, which asks for permission when needed.
        setupCamera()
        setupCropView()
        setupIndicator()
    }

    override fun onResume() {
        super.onResume()
        if (isFirstResume) {
            isFirstResume = false
        }
    }

    override fun createObserver() {
        super.createObserver()
        // true means an image is in the crop view, so the camera closes; false means back to the
        // live preview, so the camera reopens and the crop view is cleared. Exceptions from the
        // camera calls are swallowed.
        mViewModel.cameraState.observe(this) { shouldCapture ->
            runCatching {
                if (shouldCapture == true) {
                    camera.close()
                    if (isFirstRecognitionShow) {
                        isFirstRecognitionShow = false
                        EventReporter.report(AppContextHolder.instance, "Recognition-page", "Recognition-page-show", "开始识别界面")
                    }
                } else if (shouldCapture == false && !camera.isOpened) {
                    camera.open()
                }
                if (shouldCapture == false) {
                    uCropView.resetCropImageView()
                }
            }
        }

        // A null wrapper or model only shows a failure toast. ScanSuccessEvent is posted for every
        // non-null result, even for type codes that open no page.
        mViewModel.recognitionResult.observe(this) { wrapper ->
            val data = wrapper?.model ?: run {
                Toast.makeText(context, "识别失败", Toast.LENGTH_SHORT).show()
                return@observe
            }

            EventBus.getDefault().post(ScanSuccessEvent(wrapper.type.toInt()))

            // Each known code opens its own result page inside BaseReplaceFragmentActivity. Plants
            // (106) and animals (107) share one page and differ only in the label passed to it.
            when (wrapper.type.toInt()) {
                101 -> resultLauncher.launch(BaseReplaceFragmentActivity.intentFor(ToolTextResultFragment.newInstance(data.text.orEmpty(), data, 1), mActivity))
                102 -> resultLauncher.launch(BaseReplaceFragmentActivity.intentFor(ToolQRCodeResultFragment.newInstance(data), mActivity))
                104 -> resultLauncher.launch(BaseReplaceFragmentActivity.intentFor(ToolFoodResultFragment.newInstance(data.text.orEmpty(), data, 1), mActivity))
                105 -> resultLauncher.launch(BaseReplaceFragmentActivity.intentFor(ToolLocationResultFragment.newInstance(data.text.orEmpty(), data, 1), mActivity))
                106 -> resultLauncher.launch(BaseReplaceFragmentActivity.intentFor(ToolAnimalResultFragment.newInstance(data.text.orEmpty(), "植物名", data, 1), mActivity))
                107 -> resultLauncher.launch(BaseReplaceFragmentActivity.intentFor(ToolAnimalResultFragment.newInstance(data.text.orEmpty(), "动物名", data, 1), mActivity))
                108 -> resultLauncher.launch(BaseReplaceFragmentActivity.intentFor(ToolAllScanResultFragment.newInstance(data.text.orEmpty(), data, 1), mActivity))
                // The counting types share the location result page and are told apart by
                // `type`, which is set before launch.
                201 -> {
                    data.type = 201
                    resultLauncher.launch(BaseReplaceFragmentActivity.intentFor(ToolLocationResultFragment.newInstance(data.text.orEmpty(), data, 1), mActivity))
                }
                202 -> {
                    data.type = 202
                    resultLauncher.launch(BaseReplaceFragmentActivity.intentFor(ToolLocationResultFragment.newInstance(data.text.orEmpty(), data, 1), mActivity))
                }
                203 -> {
                    data.type = 203
                    resultLauncher.launch(BaseReplaceFragmentActivity.intentFor(ToolLocationResultFragment.newInstance(data.text.orEmpty(), data, 1), mActivity))
                }
                else -> Toast.makeText(context, "识别失败", Toast.LENGTH_SHORT).show()
            }

            // Only known codes mark a result as shown, so onStop resets the camera only after a
            // real result page opened.
            if (wrapper.type.toInt() in listOf(101, 102, 104, 105, 106, 107, 108, 201, 202, 203)) {
                hasShownRecognition = true
                EventReporter.report(AppContextHolder.instance, "Recognition-page", "Recognition-page-show", "识别结果界面")
            }
        }

        // true starts cropping and recognition; any other value just hides the loading state.
        mViewModel.takePictureEvent.observe(this) { shouldHandle ->
            if (shouldHandle == true) {
                handleScanPicture()
            } else {
                mViewModel.loadingState.value = false
            }
        }
    }

    /**
     * isUpdate is true for user taps and false for the silent first try from setupCamera. A false
     * shouldShowRequestPermissionRationale also happens before the first request, so the
     * permanently-denied branch needs the stored "Request_Camera" flag to be false as well.
     */
    private fun requestCameraPermission(isUpdate: Boolean) {
        if (camera.isOpened) return

        val hasPermission = requireActivity().checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED
        val isFirstLaunch = SpHelper.getBoolean("Request_Camera", true)
        val deniedForever = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), "android.permission.CAMERA").not()

        if (!hasPermission) {
            if (!isFirstLaunch && deniedForever) {
                // Only a user tap shows the dialog that leads to the app's system settings page;
                // the first silent try just leaves the camera closed.
                if (isUpdate) {
                    val dialog = XPopup.Builder(mActivity).asCustom(
                        PermissionHintDialog(mActivity, {
                            startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
                                data = Uri.fromParts("package", requireActivity().packageName, null)
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            })
                        })
                    )
                    dialog.show()
                }
                // CameraView's own permission request is turned off so that this method alone
                // decides when to ask.
                camera.setRequestPermissions(false)
            } else {
                camera.setRequestPermissions(false)
                requestPermissions(arrayOf("android.permission.CAMERA"), permissionRequestCode)
            }
        } else {
            // With permission granted, CameraView may handle permissions itself and the camera
            // opens right away.
            camera.setRequestPermissions(true)
            camera.open()
        }
    }

    /**
     * Clearing "Request_Camera" marks that the first request has happened, which enables the
     * settings-dialog branch on later denials.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            SpHelper.putBoolean("Request_Camera", false)
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                if (!camera.isOpened) camera.open()
            }
        }
    }

    /**
     * setLifecycleOwner ties the camera's open and close to this fragment's lifecycle.
     */
    private fun setupCamera() {
        camera.setLifecycleOwner(this)
        camera.addCameraListener(object : CameraListener() {
            override fun onCameraError(exception: CameraException) {
                super.onCameraError(exception)
                AppLog.d(tag, "onCameraError ${exception.stackTraceToString()}")
            }

            override fun onCameraOpened(options: CameraOptions) {
                super.onCameraOpened(options)
                AppLog.d(tag, "onCameraOpened")
                if (isCameraShowPending) {
                    isCameraShowPending = false
                    EventReporter.report(AppContextHolder.instance, "Recognition-page", "Recognition-page-show", "拍照界面")
                }
            }

            override fun onCameraClosed() {
                super.onCameraClosed()
                AppLog.d(tag, "onCameraClosed")
            }

            override fun onVideoTaken(result: VideoResult) {
                AppLog.d(tag, "onPictureTaken $result")
            }

            // The picture is written to the fixed temp file, and the callback compresses it. Only
            // exceptions thrown synchronously by toFile reach this toast; a failed write arrives
            // as a null file.
            override fun onPictureTaken(result: PictureResult) {
                AppLog.d(tag, "onPictureTaken ${result.size}")
                if (runCatching {
                        result.toFile(File(requireActivity().cacheDir, cameraTempFileName)) { compressCapturedFile(it) }
                    }.isFailure && !isFragmentDead) {
                    ToastUtils.showToast(context, "图片加载失败")
                }
            }

            // A null file means writing the capture failed.
            private fun compressCapturedFile(file: File?) {
                if (isFragmentDead) return

                if (file == null) {
                    ToastUtils.showToast(context, "图片加载失败")
                    return
                }

                // Luban skips compressing files under 100 KB. The filter only rejects GIF paths,
                // so the .jpg temp file always passes. Success hands the compressed file to
                // setupImage.
                Luban.with(mActivity).apply {
                    load(file)
                    ignoreBy(100)
                    setFocusAlpha(true)
                    setTargetDir(requireActivity().cacheDir.absolutePath)
                    // Skip GIFs, compress everything else
                    filter { path ->
                        !TextUtils.isEmpty(path) && !(path?.lowercase()?.endsWith(".gif") ?: false)
                    }
                    setCompressListener(object : OnCompressListener {
                        override fun onStart() = Unit

                        override fun onSuccess(file: File) {
                            setupImage(Uri.fromFile(file))
                        }

                        override fun onError(e: Throwable) {
                            if (!isFragmentDead) {
                                ToastUtils.showToast(context, "图片加载失败")
                            }
                        }
                    })
                }.launch()
            }
        })

        requestCameraPermission(false)
    }

    /**
     * With four tabs or fewer, adjustMode spreads them across the width. lastOrNull means that
     * with duplicate types, for example [101,102,101] and scanType 101, index 2 is chosen.
     */
    private fun setupIndicator() {
        val commonNavigator = CommonNavigator(context)
        if (itemList.size <= 4) commonNavigator.adjustMode = true
        commonNavigator.adapter = TabIndicatorAdapter(itemList, this)

        tabLayout.navigator = commonNavigator

        val selected = itemList.lastOrNull { it.scanType == scanType }
        val index = itemList.indexOf(selected)
        if (index != -1) {
            tabLayout.onPageSelected(index)
            tabLayout.onPageScrolled(index, 0f, 0)
            mViewModel.selectScanType(itemList[index].scanType)
            mViewModel.selectItem(itemList[index])
            // Cropping stays on only if it was already enabled and the selected item uses mode 1.
            mViewModel.setCropEnabled(mViewModel.selectedItem?.mode == 1 && mViewModel.cropEnabled)
            if (isLazyShowAd) {
                mViewModel.setCropEnabled(false)
            }
            mViewModel.resetRecognition()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupCropView() {
        cropImageView.apply {
            isScaleEnabled = true
            isRotateEnabled = true
            targetAspectRatio = 0f
            setPadding(0, 0, 0, 0)
        }

        // Posted so the view has been measured; a bitmap capped at the larger side is enough for
        // display.
        uCropView.post {
            cropImageView.maxBitmapSize = max(uCropView.width, uCropView.height)
        }

        // Freestyle mode 1 lets the user drag the crop frame.
        overlayView.apply {
            setFreestyleCropMode(1)
            setShowCropGrid(false)
            val padding = DensityUtil.dp2px(5f)
            setPadding(padding, padding, padding, padding)
        }

        // Thicker crop frame corners and a larger corner touch area, set via reflection
        overlayView.post {
            runCatching {
                val paintField = overlayView.javaClass.getDeclaredField("mCropFrameCornersPaint").apply { isAccessible = true }
                (paintField.get(overlayView) as Paint).strokeWidth = DensityUtil.dp2px(5f).toFloat()

                overlayView.javaClass.getDeclaredField("mCropRectCornerTouchAreaLineLength").apply {
                    isAccessible = true
                }.set(overlayView, DensityUtil.dp2px(30f))
            }
        }

        // Returns false so the touch still reaches the views below; a touch there only clears the
        // recognizing flag.
        mDatabind.touchArea.setOnTouchListener { _, _ ->
            if (mViewModel.recognizingFlag.value == true) {
                mViewModel.recognizingFlag.value = false
            }
            false
        }
    }

    /**
     * Both the camera and gallery paths end here. The source URI is loaded with a fixed
     * destination file for the later crop, and setting cameraState to true makes the observer
     * close the camera.
     */
    private fun setupImage(uri: Uri) {
        lifecycleScope.launch {
            mViewModel.resetRecognition()
            runCatching {
                val destinationUri = Uri.fromFile(File(requireActivity().cacheDir, destinationFileName))
                cropImageView.apply {
                    targetAspectRatio = 0f
                    setImageToWrapCropBounds(false)
                    setTransformImageListener(ScanTransformListener(this@ToolScanFragment))
                    setImageUri(uri, destinationUri)
                }
                mViewModel.cameraState.value = true
            }.onFailure {
                if (!isFragmentDead) ToastUtils.showToast(context, "图片加载失败")
            }
        }
    }

    /**
     * The gallery is opened in single-selection mode, so only the first result is used.
     */
    private inner class SelectImageResultListener : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: ArrayList<LocalMedia>) {
            if (result.isEmpty()) {
                Toast.makeText(context, "未选择任何图片", Toast.LENGTH_SHORT).show()
            } else {
                setupImage(result[0].availablePath.toUri())
            }
        }

        override fun onCancel() = Unit
    }

    /**
     * Shows loading first. A crop rect with zero size aborts, and the return inside the inline
     * runCatching leaves the whole method.
     */
    private fun handleScanPicture() {
        mViewModel.recognizingFlag.value = false
        mViewModel.loadingState.value = true
        mViewModel.loadingText.value = "努力识别中…"

        runCatching {
            val rect = overlayView.cropViewRect
            if (rect.width() <= 0f || rect.height() <= 0f) {
                ToastUtils.showToast(context, "图片裁剪失败")
                mViewModel.loadingState.value = false
                return
            }

            // The image is first fitted to cover the crop bounds, so the saved crop has no empty
            // edges.
            cropImageView.setImageToWrapCropBounds()
            cropImageView.setCropRect(overlayView.cropViewRect)

            // Saves the crop with quality 90 and delivers the result through the callbacks below;
            // the code after this call runs before the crop finishes.
            cropImageView.cropAndSaveImage(
                UCropActivity.DEFAULT_COMPRESS_FORMAT,
                90,
                object : BitmapCropCallback {
                    // Decoding runs on IO. Content URIs go through the ContentResolver and others
                    // through a file path. A null bitmap is thrown so that onFailure, which runs
                    // off the main thread, hides loading with postValue.
                    override fun onBitmapCropped(resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
                        var bitmap: Bitmap? = null
                        lifecycleScope.launch(Dispatchers.IO) {
                            runCatching {
                                bitmap = if (resultUri.scheme == "content") {
                                    requireActivity().contentResolver.openInputStream(resultUri)?.use { BitmapFactory.decodeStream(it) }
                                } else {
                                    BitmapFactory.decodeFile(resultUri.path)
                                }
                                val localBmp = bitmap
                                    ?: throw RuntimeException("bitmap error!")
                                mViewModel.recognize(localBmp, resultUri.path.orEmpty())
                            }.onFailure {
                                mViewModel.loadingState.postValue(false)
                                AppLog.d(tag, it.stackTraceToString())
                            }
                        }
                    }

                    // Switches to lifecycleScope, which runs on the main thread, so that setValue
                    // can be used.
                    override fun onCropFailure(t: Throwable) {
                        t.printStackTrace()
                        AppLog.d(tag, t.stackTraceToString())
                        lifecycleScope.launch {
                            mViewModel.loadingState.value = false
                            if (!isFragmentDead) {
                                ToastUtils.showToast(context, "图片裁剪出现异常")
                            }
                        }
                    }
                }
            )

            // Analytics label for the scan type; 102 and unknown types give an empty label and
            // report nothing.
            val label = when (scanType) {
                101 -> "文字识别-点击开始识别"
                102 -> ""
                104 -> "菜品识别-点击开始识别"
                105 -> "地标识别-点击开始识别"
                106 -> "植物识别-点击开始识别"
                107 -> "动物识别-点击开始识别"
                108 -> "万能识别-点击开始识别"
                201 -> "数豆子-点击开始识别"
                202 -> "数签子-点击开始识别"
                203 -> "钢筋计数-点击开始识别"
                else -> ""
            }
            if (label.isNotEmpty()) {
                EventReporter.report(AppContextHolder.instance, "Recognition-page", "Recognition-page-click", label)
            }
        }.onFailure {
            mViewModel.loadingState.value = false
            AppLog.d(tag, it.stackTraceToString())
            if (!isFragmentDead) ToastUtils.showToast(context, "图片裁剪出现异常")
        }
    }

    /**
     * After a result page was shown, coming back opens the live camera with a cleared crop view
     * instead of the old image.
     */
    override fun onStop() {
        super.onStop()
        if (hasShownRecognition) {
            hasShownRecognition = false
            mViewModel.cameraState.value = false
        }
    }

    /**
     * Bound to the layout as click handlers. ClickThrottle keys each action separately, with its
     * own window in milliseconds.
     */
    inner class ProxyClick {
        fun onBack() {
            if (!ClickThrottle.check("onBack", 1000)) return
            lifecycleActivity?.finish()
        }

        /**
         * While the camera is closed, a tap goes through the permission path and may show the
         * settings dialog.
         */
        fun takePicture() {
            if (!camera.isOpened) {
                requestCameraPermission(true)
                return
            }
            if (!ClickThrottle.check("takePicture", 500)) return
            mViewModel.resetRecognition()
            camera.takePicture()
        }

        /**
         * If scanRequested is true, this records the scan through the view model and shows loading
         * instead of cropping; selectedItem must be non-null here or the !! throws. Otherwise it
         * crops and recognizes directly.
         */
        fun scanImage() {
            if (!ClickThrottle.check("scanImage", 2500)) return
            if (mViewModel.scanRequested.value == true) {
                mViewModel.recordScan(requireActivity(), HomeEventCodes.SCAN, mViewModel.selectedItem?.id!!)
                mViewModel.recognizingFlag.value = false
                mViewModel.loadingState.value = true
                mViewModel.loadingText.value = "正在处理请稍后"
            } else {
                handleScanPicture()
            }
        }

        /**
         * The image is re-fitted after each 90° turn so it still covers the crop frame.
         */
        fun rotatePicture() {
            if (!ClickThrottle.check("rotationPicture", 1000)) return
            cropImageView.postRotate(90f)
            cropImageView.setImageToWrapCropBounds()
        }

        fun selectImage() {
            if (!ClickThrottle.check("selectImage", 500)) return
            PictureSelector.create(this@ToolScanFragment)
                .openSystemGallery(SelectMimeType.ofImage())
                .setSelectionMode(1)
                .forSystemResult(SelectImageResultListener())
        }

        /**
         * Returns to the live camera; the cameraState observer reopens it and clears the crop.
         */
        fun resetState() {
            if (!ClickThrottle.check("resetState", 1000)) return
            mViewModel.cameraState.value = false
        }

        /**
         * Only updates the field; handleScanPicture reads it to choose the analytics label.
         */
        fun setScanType(type: Int) {
            scanType = type
        }

        /**
         * Any flash mode other than TORCH switches to TORCH.
         */
        fun turnFlash() {
            if (!camera.isOpened) {
                requestCameraPermission(true)
                return
            }
            if (!ClickThrottle.check("turnFlash", 500)) return
            when (camera.flash) {
                Flash.TORCH -> camera.flash = Flash.OFF
                else -> camera.flash = Flash.TORCH
            }
        }

        /**
         * Facings other than BACK and FRONT are left unchanged.
         */
        fun turnCamera() {
            if (!camera.isOpened) {
                requestCameraPermission(true)
                return
            }
            if (!ClickThrottle.check("turnCamera", 500)) return
            when (camera.facing) {
                Facing.BACK -> camera.facing = Facing.FRONT
                Facing.FRONT -> camera.facing = Facing.BACK
                else -> Unit
            }
        }
    }

    companion object {
        /**
         * The argument keys match those read in initView. ITEM_LIST is stored only when allData is
         * non-null, while SELECT_ITEM_DATA is always stored and may be null.
         */
        fun newInstance(
            scanType: Int,
            selectItem: ToolScanMainModel.Result.Type.MyList?,
            allData: ToolScanMainModel.Result.Type?,
            isSelectPicture: Boolean = false,
            isShowAllTab: Boolean = false,
            isLazyShowAd: Boolean = false
        ): ToolScanFragment = ToolScanFragment().apply {
            arguments = bundleOf(
                "SCAN_TYPE" to scanType,
                "IS_SELECT_PICTURE" to isSelectPicture,
                "IS_LAZY_SHOW_AD" to isLazyShowAd,
                "IS_SHOW_ALL_TAB" to isShowAllTab
            ).apply {
                allData?.let { putParcelable("ITEM_LIST", it) }
                putParcelable("SELECT_ITEM_DATA", selectItem)
            }
        }
    }
}
