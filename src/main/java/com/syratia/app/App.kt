package com.syratia.app

import android.app.Application

import io.paperdb.Paper

/**
 * The application named in the manifest. It keeps the running instance in [app] for code that
 * needs a Context without having one (preferences, toasts, resources), and opens Paper, whose
 * Paper.book() the screens read and write without initialising it themselves.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        Paper.init(this)
    }

    companion object {
        /** Set in onCreate; reading it before the application is created throws. */
        lateinit var app: App
            private set
    }
}
