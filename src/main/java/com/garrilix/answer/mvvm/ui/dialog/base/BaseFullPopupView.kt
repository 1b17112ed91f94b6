package com.garrilix.answer.mvvm.ui.dialog.base

import android.content.Context
import com.garrilix.common.app.AppContextHolder
import com.lxj.xpopup.impl.FullScreenPopupView

/** The app's full-screen dialog. */
open class BaseFullPopupView(context: Context?) : FullScreenPopupView(context ?: AppContextHolder.instance)
