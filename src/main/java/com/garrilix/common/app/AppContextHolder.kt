package com.garrilix.common.app

import android.app.Application
import android.content.Context

/** The Application: holds the application context that the code reads. */
class AppContextHolder : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        @JvmStatic
        lateinit var context: Context
    }
}
