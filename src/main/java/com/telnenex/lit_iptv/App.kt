package com.telnenex.lit_iptv

import android.app.Application
import app.data.store.ActionLambda
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

/** The Application: starts Koin with the app's module (the start-up branch of ActionLambda). */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        if (GlobalContext.getOrNull() == null) startKoin { ActionLambda(this@App, 7)(this) }
    }
}
