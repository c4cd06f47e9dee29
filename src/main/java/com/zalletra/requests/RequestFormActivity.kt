/*
 * Opens a guest request as either a web page or a native form, after first checking whether the
 * guest must be logged in. onCreate waits for the first loaded entity configuration. When that
 * configuration asks for login, it also reads the current check-in state, then either builds the
 * screen in setupUI or hands over to the check-in dialog. setupUI reads the Builder stored in the
 * intent extras. It shows a WebViewFragment for plain network URLs and the form fragment
 * otherwise, then may warn about WiFi. The companion object builds the launching intent.
 */
package com.zalletra.requests

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.webkit.URLUtil

import androidx.fragment.app.Fragment

import com.renleren.common.CFActivity
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.logCompleted
import com.renleren.common.extensions.logError
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.extensions.vLogDisposed
import com.renleren.common.extensions.vLogSubscribe
import com.renleren.common.utils.Log
import com.renleren.common.utils.UrlUtils
import com.zalletra.R
import com.zalletra.app.ConnectedToRequiredWiFi
import com.zalletra.app.EntityConfig
import com.zalletra.app.NavBar
import com.zalletra.app.NetworkObservable
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.concierge.views.WebViewFragment
import com.zalletra.content.AffiliateLinks
import com.zalletra.guest.GuestHelper
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import com.zalletra.services.EntityRequest

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign

import java.util.Calendar
import java.util.concurrent.TimeoutException

import org.koin.android.ext.android.inject

class RequestFormActivity: CFActivity() {
    /**
     * Looked up lazily because the navbar view exists only after setupUI sets the layout; the
     * button and gravity setup runs once, on first access.
     */
    private val navBar by lazy {
        findViewById<NavBar>(R.id.navbar).apply {
            noButtons()
            setBackButton()
            setSpaceOnRight()
            titleView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        }
    }

    /**
     * Injected through Koin and read only when the loaded settings contain the login requirement
     * key.
     */
    private val checkinManager: CheckinNoniusRepositoryInterface by inject()

    /** The screen's subscriptions, disposed when it is destroyed. */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Need to confirm if user has access or not to this page before showing it
        var preUiChecks = EntityConfig.status
            .mapNotNull { it as? EntityConfig.Status.Loaded }
            .firstOrError()
            .flatMap { loaded ->
                if (loaded.settings.additionalConfigs.containsKey("requests_require_login")) {
                    val duration = CFDuration(1, Calendar.SECOND)
                    // If no state arrives within the duration, the TimeoutException is replaced by
                    // one tagged with TAG, and it ends in the logError handler instead of
                    // doOnSuccess.
                    checkinManager.state
                        .firstOrError()
                        .timeout(duration.value, duration.asTimeUnit)
                        .onErrorResumeNext { error: Throwable ->
                            Single.error<CheckinNoniusState>(
                                if (error is TimeoutException) TimeoutException("$TAG: checkinManager.state timed out")
                                else error)
                        }
                        .map { state -> (state is CheckinNoniusState.CheckedIn) to loaded }

                } else Single.just(true to loaded)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                // The pair holds (allowed, loaded config). Only the presence of the login key
                // matters, not its value, and without the key access is always allowed.
                when(it.first) {
                    true -> setupUI(it.second)
                    false -> {
                        // Hands the original intent to the check-in dialog inside
                        // CheckinDialogConfig, so the same request can be reopened after login.
                        finish()
                        startActivity(
                            Intent(this@RequestFormActivity, CheckinNoniusDialogActivity::class.java)
                                .putExtra("config", CheckinDialogConfig(
                                    "RequestsWithLogin",
                                    intent,
                                    R.drawable.icon_online_check_in,
                                    t("Label_wdaa_requests_tab"),
                                    t("confirm_reservation_number"),
                                    t("You_can_now_send_new_requests"),
                                    t("label_wdaa_continue")
                                ))
                        )
                    }
                }
            }
            // Without the loaded config or the check-in state there is nothing to show.
            .doOnError { finish() }
        // The logging hooks are attached only when canLog, and before subscribe, so they wrap the
        // whole chain.
        if (canLog) preUiChecks = preUiChecks.doOnSubscribe { vLogSubscribe(TAG, "Pre UI checks") }
        if (canLog) preUiChecks = preUiChecks.doOnDispose { vLogDisposed(TAG, "Pre UI checks") }
        // The result is consumed in doOnSuccess; the disposable ends with the screen.
        disposables += preUiChecks.subscribe(Functions.emptyConsumer(), logError(TAG, "Pre UI checks"))
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }


    private fun setupUI(entityConfig: EntityConfig.Status.Loaded) {
        setContentView(R.layout.simple_navbar_fragment)
        // Requires intent extras; newIntent in the companion is what fills them.
        val builder = RequestsFormFragment.Builder(intent.extras!!)

        val requestTypeId = builder.requestTypeId
        // Keeps the URL only if URLUtil treats it as a network URL, so custom schemes fall through
        // to the form path.
        val url = builder.requestURL.takeIf { URLUtil.isNetworkUrl(it) }

        // A non-null result sends even a network URL to the form instead of the web view.
        val special = SpecialRequest.check(builder.requestURL)

        val title = builder.contentName ?: builder.title

        // With neither a type id nor a network URL there is nothing to show, so the activity
        // closes.
        if (requestTypeId == null && url == null) {
            Log.w(TAG, IllegalStateException("Request Type Id and URL are null!"))
            finish()
            return
        }

        val requestType = requestTypeId?.let { ConfigurationManager.getConfiguration()!!.getRequestTypeById(it) }


        // Title precedence: content name, then builder title, then request type name, then the
        // literal "Request".
        setTitle(title ?: requestType?.name ?: "Request")

        if (url != null && special == null) {
            StatisticConstants.analytics.event("REQUESTS", "SELECT_${builder.contentType?.name ?: "UNKNOWNTYPE"}_WEB_REQUEST",
                builder.analyticsLabel)
            // AffiliateLinks may rewrite the URL; the web view is added only once the Single
            // succeeds.
            var affiliateLink = AffiliateLinks.check(url)
                .doOnSuccess { setFragment(WebViewFragment.newInstance(it)) }
            if (canLog) affiliateLink = affiliateLink.doOnSubscribe { vLogSubscribe(TAG, "Request URL") }
            if (canLog) affiliateLink = affiliateLink.doOnDispose { vLogDisposed(TAG, "Request URL") }
            affiliateLink.subscribe(Functions.emptyConsumer(), logError(TAG, "Request URL"))

            return
        }

        // The form path needs a request type found in the configuration.
        if (requestType == null) { Log.w(TAG, "NO FORM TYPE $requestTypeId"); finish(); return }

        StatisticConstants.analytics.event("REQUESTS", "SELECT_${builder.contentType?.name ?: "UNKNOWNTYPE"}_FORM_REQUEST",
            builder.analyticsLabel)



        setFragment(builder.newFragment())

        // Called with this activity after the form fragment is added, so any maintenance alert
        // shows over the form.
        GuestHelper.get().checkInMaintenanceAndAlert(this, true)

        // The snake_case key wins over the camelCase one. A blank or missing value means no SSID
        // list and no check.
        if (special?.mayRequireWiFi == true) {
            val requestsWiFiConfig = (entityConfig.settings.additionalConfigs["backend_nonius_requires_wifi"] as String?)
                ?: entityConfig.settings.additionalConfigs["backendNoniusRequiresWiFi"] as String?
            val wifiSSIDsList = requestsWiFiConfig?.trim()?.takeUnless { it.isEmpty() }?.split(",")

            // The split does not trim entries, so "A, B" yields "A" and " B".
            if (wifiSSIDsList?.isNotEmpty() == true) {
                // Warns the user when not connected to one of the configured WiFi networks
                var wifiCheck = NetworkObservable
                    .isConnectedToWifi(wifiSSIDsList)
                    .map { connected -> connected == ConnectedToRequiredWiFi.Connected }
                    .firstOrError()
                    .toMaybe()
                    .filter { !it }
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapSingleElement {
                        // Shown only when not connected, because the earlier filter empties the
                        // Maybe otherwise. Dismissing the dialog completes it.
                        Single.create<Boolean> { emitter ->
                            AlertDialog.Builder(this)
                                .setMessage("Please connect to the WiFi network to send this request.")
                                .setPositiveButton(android.R.string.ok, null)
                                .setOnDismissListener { emitter.onSuccess(true) }
                                .show()
                        }
                    }
                if (canLog) wifiCheck = wifiCheck.doOnSubscribe { vLogSubscribe(TAG, "TestWifi") }
                if (canLog) wifiCheck = wifiCheck.doOnDispose { vLogDisposed(TAG, "TestWifi") }
                // The completion handler logs the case where the device is already on one of the
                // listed networks.
                disposables += wifiCheck.subscribe(Functions.emptyConsumer(), logError(TAG, "TestWifi"), logCompleted(TAG, "TestWifi"))
            }
        }
    }

    /**
     * Keeps the navbar title in step with the activity title; it needs the layout to be set first.
     */
    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        navBar.title = title
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Uses add, not replace, so each call stacks another fragment in the container. The container
     * id comes from com.zalletra.bill.R.
     */
    private fun setFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(com.zalletra.bill.R.id.container, fragment, null)
        fragmentTransaction.commit()
    }

    companion object {
        private val TAG = RequestFormActivity::class.java.simpleName

        /**
         * Request type id that accommodationRequest matches against.
         */
        private var ACCOMMODATION_ID = 8

        // Non-web URLs are opened directly when an app can handle them, otherwise the request form is used
        @JvmStatic fun getIntent(context: Context, request: EntityRequest, analyticsSendOpen: Boolean = false): Intent {
            // A blank or whitespace-only URL becomes null, so it never reaches the URL checks.
            val requestURL = request.requestURL?.trim().takeUnless { it.isNullOrEmpty() }
            val rawRequestURL = requestURL?.takeIf { URLUtil.isNetworkUrl(it).not() }
            // For example, a non-network URI is opened directly with ACTION_VIEW when
            // UrlUtils.canHandleIntent accepts it.
            val intent = rawRequestURL?.trim()?.let(Uri::parse)?.let{Intent(Intent.ACTION_VIEW, it)}?.takeIf { UrlUtils.canHandleIntent(context, it, true) }

            // Fallback form intent. It carries the untrimmed original URL together with the type
            // id.
            return intent ?: RequestsFormFragment.Builder().run {
                requestTypeId = request.requestTypeId
                this.requestURL = request.requestURL
                this.analyticsSendOpen = analyticsSendOpen
                newIntent(context)
            }
        }

        @JvmStatic
        val accommodationRequest: EntityRequest?
            get() {
                // Requires a loaded entity and returns the first request whose type id matches, or
                // null.
                for (request in EntityRepository.getEntity()!!.entityRequests) {
                    if (request.requestTypeId == ACCOMMODATION_ID) {
                        return request
                    }
                }
                return null
            }
    }
}
