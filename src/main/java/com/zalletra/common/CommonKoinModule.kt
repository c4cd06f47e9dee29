/*
 * Koin bindings for app-wide singletons, each built from the stored application context.
 */
package com.zalletra.common

import com.mutualmobile.androidkeystore.android.crypto.KeystoreCrypto
import com.renleren.common.CFApp
import org.koin.dsl.module.module

val commonKoinModule = module {
    single<Analytics> { AnalyticsFirebase() }
    single<CommonMark> { CommonMarkImplementation(CFApp.storedContext) }
    single { KeystoreCrypto(CFApp.storedContext) }
}
