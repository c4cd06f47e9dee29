package com.zalletra.app

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.renleren.common.CFActivity
import com.renleren.common.utils.Log
import com.zalletra.common.Registry
import com.zalletra.services.AppDatabaseHelper
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import pt.beware.RouteCore.RouteCore

/**
 * The launcher: syncs the hotel's content, configuration and translations from the app server and
 * loads the entity's settings, then opens the home, passing on the extras "txt" and "open" (or first, for a group
 * whose guest may choose its member, the member list).
 * Extras: "delete_data" wipes the stored content first; "simple" skips the sync after a recent one;
 * "download_all" always syncs.
 */
class SplashScreen : CFActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this).apply { isIndeterminate = true })
        start()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        disposables.clear()
        start()
    }

    private fun start() {
        val deleteData = intent.getBooleanExtra("delete_data", false)
        val quick = intent.getBooleanExtra("simple", false) && !intent.getBooleanExtra("download_all", false)
        disposables += Single.defer {
            if (deleteData) deleteContent()
            if (quick && !deleteData && SplashSync.canSkipSync()) EntityConfig.status.firstOrError() else SplashSync.sync()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onStatus(it) }, { onStatus(EntityConfig.Status.Failed(EntityConfig.getAppId() ?: -1, it)) })
    }

    private fun deleteContent() {
        AppDatabaseHelper.getHelper().clearSomeTablesKeepUserData()
        RouteCore.getCore().trimCache()
        ConfigurationManager.clear()
        EntityRepository.clear()
    }

    private fun onStatus(status: EntityConfig.Status) {
        if (isFinishing) return
        when (status) {
            // A group that lets the guest choose its member shows the member list until one is chosen.
            is EntityConfig.Status.Loaded -> if (status.config.canChangeMember() && !Registry.hasChosenMember) startActivity(Router.getGroupMemberListIntent(this)) else openHome()
            is EntityConfig.Status.Failed -> {
                Log.w(TAG, "Sync failed", status.error)
                AlertDialog.Builder(this)
                        .setMessage(status.error.message ?: t("Label_wdaa_error_occurred_try_later"))
                        .setCancelable(false)
                        .setPositiveButton(t("retry")) { _, _ -> start() }
                        .setNegativeButton(t("Cancel")) { _, _ -> finish() }
                        .show()
            }
            // No app id: there is no hotel to show.
            else -> {
                Log.w(TAG, "Entity status is $status! Finishing!")
                finish()
            }
        }
    }

    private fun openHome() {
        val home = Router.getHomeIntent(this)
        intent.getStringExtra("txt")?.let { home.putExtra("txt", it) }
        intent.getStringExtra("open")?.let { home.putExtra("open", it) }
        startActivity(home)
        finish()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        private val TAG = SplashScreen::class.java.simpleName
    }
}
