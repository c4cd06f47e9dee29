/*
 * Decides whether a first-run privacy consent dialog must be shown before the location-permission
 * flow continues. checkOpenGDPR reads a boolean flag from the package-named shared preferences. If
 * the flag is set, it goes straight to ensureLocationPermission; otherwise openGDPR builds a
 * non-cancelable dialog with a policy WebView, a progress bar driven by the page's loading state,
 * and an accept button. Accepting stores the flag, logs analytics, dismisses the dialog, drops the
 * loading subscription and hands over to ensureLocationPermission.
 */
package com.zalletra.home

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.edit
import androidx.core.content.res.ResourcesCompat

import com.renleren.common.CFApp
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.isGone
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.BuildConfig
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.ensureLocationPermission
import com.zalletra.app.t
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.concierge.views.LoadingAwareWebViewClient
import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign

import pt.beware.common.Localization.tOtherLangs

/**
 * Both paths are reduced to their first Boolean, and firstOrError fails the Single if the chosen
 * stream completes without emitting.
 */
fun checkOpenGDPR(activity: Activity): Single<Boolean> = CFApp.storedContext.let { context ->
    val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    (if (preferences.getBoolean("AgreedToGDPR", false)) activity.ensureLocationPermission() else openGDPR(activity))
        .firstOrError()

}

/**
 * The dialog is shown as a side effect of calling this, not of subscribing; the returned
 * Observable emits only after the accept button is clicked.
 */
private fun openGDPR(activity: Activity): Observable<Boolean> {

    val layout = LayoutInflater.from(activity).inflate(R.layout.b2b_gdpr_popup, null)
    val gdprPopUp = AlertDialog.Builder(activity).setView(layout).setCancelable(false).create()

    val textView = layout.findViewById<TextView>(R.id.text_view)
    textView.setTypeface(ResourcesCompat.getFont(textView.context, R.font.opensansregular))
    // The translated text holds literal backslash-n sequences, which become real line breaks here.
    textView.text = tOtherLangs("gdpr_title").replace("\\n", "\n")

    val loading = layout.findViewById<ProgressBar>(R.id.policy_loading)
    // A tint list needs API 21; older versions color the spinner drawable with a filter instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        loading.indeterminateTintList = ColorStateList.valueOf(Color.GRAY)
    } else {
        loading.indeterminateDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)
    }

    val webView = layout.findViewById<WebView>(R.id.policy_webview)
    val webViewClient = object : LoadingAwareWebViewClient() {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)

            // Strip the page's floating buttons and footer from the policy page
            view.evaluateJavascript("""
                    document.getElementsByClassName("bottom-corner-btns")[0].remove();
                    document.getElementById("mk-footer").remove();""".trimIndent()) { }

        }
    }
    // JavaScript must be on for the page and for the cleanup script run in onPageFinished.
    webView.settings.javaScriptEnabled = true
    webView.webViewClient = webViewClient

    val disposables = CompositeDisposable()

    // The spinner shows while isLoading emits true and hides on false; errors are only logged, so
    // the spinner then stops updating.
    disposables += webViewClient.isLoading
        .doOnNext { loading.isGone = !it }
        .let {
            // The subscribe log is attached only when canLog is true, and it notes whether
            // subscription happened on the main thread.
            if (canLog) it.doOnSubscribe {
                Log.v("openGDPR", "Policy Loading [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
            } else it
        }
        .subscribe(
            Functions.emptyConsumer(),
            Consumer { e: Throwable ->
                if (e is CompositeException) {
                    Log.w("openGDPR", "Policy Loading: error: " + e.message)
                    for (inner in e.exceptions) {
                        Log.w("openGDPR", "  \\--> Policy Loading: error " + inner.message, inner)
                    }
                } else {
                    Log.w("openGDPR", "Policy Loading: error: " + e, e)
                }
            },
            Action { Log.d("openGDPR", "Policy Loading: completed") })

    // The page address comes from a translated label, named by BuildConfig or by "gdpr_url" when
    // that is null.
    webView.loadUrl(tOtherLangs(BuildConfig.GDPR_URL_LABEL ?: "gdpr_url",
        "https://policy-host.example/privacy/EN"))

    val button: AppCompatButton = layout.findViewById(R.id.button)
    button.text = t("accept_continue")
    button.typeface = ResourcesCompat.getFont(button.context, R.font.opensansregular)
    button.textSize = 14f
    BaseApp.theme().setColorsOnButtonOverWhite(button)

    // View.foreground needs API 23; the ripple comes from the theme's selectableItemBackground,
    // and any failure just leaves the button without it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        try {
            val ta = activity.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
            // recycle runs in finally, so the TypedArray is released even if getDrawable throws.
            val drawable = try {
                ta.getDrawable(0)
            } finally {
                ta.recycle()
            }
            button.foreground = drawable
        } catch (ignore: Exception) {
        }
    }

    StatisticConstants.analytics.event("HOME", "SHOW_POLICY", null)
    gdprPopUp.show()

    // flatMap starts a fresh permission stream per click, and the flag is written first, so the
    // next checkOpenGDPR call takes the direct path.
    return button.clicks().flatMap {
        CFApp.storedContext.run { getSharedPreferences(packageName, Context.MODE_PRIVATE) }
            .edit { putBoolean("AgreedToGDPR", true) }
        StatisticConstants.analytics.event("HOME", "ACCEPT_POLICY", null)
        gdprPopUp.dismiss()
        // Clearing disposes the loading-state subscription, which is held only by this local
        // CompositeDisposable.
        disposables.clear()
        activity.ensureLocationPermission()
    }
}
