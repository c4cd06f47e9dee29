/*
 * Connects TV remote control to the app through a `BehaviorSubject` holding the current
 * `TvConfig`, seeded from the Koin property "TvServer". A side subscription mirrors every emitted
 * config back into that property, or deletes it for `Disabled`. `refreshConfig` pushes new configs
 * in, and `shortcutObservable` turns each change in TV-control access into a shortcut item or an
 * empty `Optional`. The shortcut's click runs `validateRequirementsWithDialog` with
 * `checkinOrOpen` as its callback. `checkinOrOpen` reads the current check-in state once and opens
 * `TvActivity` directly or through a check-in dialog.
 */
package com.zalletra.tv

import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.Optional
import com.renleren.common.extensions.debugLog
import com.renleren.common.extensions.mapOptional
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.extensions.timeout
import com.renleren.common.utils.Log
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.app.TvConfig
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.checkinnonius.validateRequirementsWithDialog
import com.zalletra.checkinpestana.CheckinPestanaDialogActivity
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.common.ShortcutItem
import com.zalletra.plugins.TvRemoteIntegration
import com.jakewharton.rx.replayingShare

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import java.util.Calendar

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.koin.standalone.setProperty

class TvRemoteIntegrationImplementation : TvRemoteIntegration, KoinComponent {

	private val pestanaRepo: CheckinPestanaRepositoryInterface by inject()
	private val checkinManager: CheckinNoniusRepositoryInterface by inject()

	////////////////////////////////////////////////////////////////////////////
	// CONFIG \\
	//////////\\

	private val configSubject: BehaviorSubject<TvConfig> by lazy {
		// With no stored property the subject starts at `Disabled`, so every subscriber receives a
		// config immediately.
		BehaviorSubject.createDefault(getKoin().propertyResolver.getValue<TvConfig>("TvServer") ?: TvConfig.Disabled)
	}

	// Persists the current config as a Koin property
	private val disposable: Disposable = configSubject
		.debugLog(TAG, "configSubject")
		.doOnNext { config ->
			when (config) {
				is TvConfig.Enabled -> setProperty("TvServer", config)
				// Deleting rather than storing `Disabled` means a later read of "TvServer" finds
				// nothing and falls back to `Disabled` in the line above.
				TvConfig.Disabled -> getKoin().propertyResolver.delete("TvServer")
			}
		}.subscribeErrors(TAG, "Shortcut toggle")

	/**
	 * `fromCallable` defers the work, so the config is only rebuilt and emitted when the returned
	 * `Completable` is subscribed. The emission then drives both the property persistence and the
	 * shortcut stream.
	 */
	override fun refreshConfig(entitySettings: EntitySettingsStatus.EntitySettings): Completable = Completable.fromCallable {
		val config = TvConfig.make(entitySettings)
		Log.r(TAG, "NEW CONFIG: $config")
		configSubject.onNext(config)
	}

	////////////////////////////////////////////////////////////////////////////
	// SHORTCUT \\
	/////////////\\

	override val shortcutObservable: Observable<Optional<ShortcutItem>> = configSubject
		.map(TvConfig::canAccessTvControl).distinctUntilChanged()
		.mapOptional { showShortcut -> if (showShortcut) createShortcut() else null }
		.replayingShare()

	/**
	 * The click handler casts the view's context to `FragmentActivity`, so the shortcut must be
	 * shown inside a `FragmentActivity` or the cast throws.
	 */
	private fun createShortcut() = ShortcutItem(
		title = t("TV"),
		iconRes = R.drawable.icon_tv_control,
		onClick = { view ->
			val context: FragmentActivity = view.context as FragmentActivity
			checkinManager.validateRequirementsWithDialog(
				context,
				R.drawable.icon_tv_control,
				null,
				t("TV"),
				{ checkinOrOpen(context) }
			)
			.subscribeErrors(TAG, "Click Shortcut")
		})

	/**
	 * Runs the same validation-then-`checkinOrOpen` sequence as the shortcut's `onClick`.
	 */
	private fun clickOnShortcut(context: FragmentActivity) {
		checkinManager.validateRequirementsWithDialog(context,
			R.drawable.icon_tv_control,
			null,
			t("TV"),
			{ checkinOrOpen(context) })
		.subscribeErrors(TAG, "Click Shortcut")
	}

	/**
	 * Takes only the current check-in state. It fails if the stream ends empty or gives no value
	 * within one second. Results are moved to the main thread before an activity is started, and
	 * nothing runs until the returned `Single` is subscribed.
	 */
	internal fun checkinOrOpen(context: Context): Single<CheckinNoniusState> =
		checkinManager.state.firstOrError()
			.timeout(CFDuration(1, Calendar.SECOND), TAG, "checkinOrOpen-checkinManager")
			.observeOn(AndroidSchedulers.mainThread())

			.doOnSuccess { state ->
				val intent: Intent = when (state) {

					// When not checked in, the user is sent to a check-in dialog whose config
					// carries the `TvActivity` intent to open afterwards.
					CheckinNoniusState.NoCheckin -> {
						TvAnalytics.analytics.event("HOME_SCREEN", "SELECT_TV", "NEEDS_CHECKIN")

						val config = CheckinDialogConfig(
							"TvRemote",
							Intent(context, TvActivity::class.java),
							R.drawable.icon_tv_control,
							t("TV"),
							"${t("confirm_control_tv")}\n${t("confirm_reservation_number")}",
							t("control_tv_enabled"),
							t("open_tv")
						)

						// `pestanaRepo.active` decides which check-in dialog is shown. Both
						// receive the same config under the "config" extra.
						if (pestanaRepo.active)
							Intent(context, CheckinPestanaDialogActivity::class.java).putExtra("config", config)
						else
							Intent(context, CheckinNoniusDialogActivity::class.java).putExtra("config", config)
					}

					is CheckinNoniusState.CheckedIn -> {
						// An already checked-in guest skips the dialog and goes straight to
						// `TvActivity`.
						TvAnalytics.analytics.event("HOME_SCREEN", "SELECT_TV", "ALREADY_CHECKED_IN")
						Intent(context, TvActivity::class.java)
					}
				}
				context.startActivity(intent)
			}

	companion object {
		/**
		 * This tag labels the debug log, the error subscriptions and the timeout in this class.
		 */
		private val TAG = TvRemoteIntegrationImplementation::class.java.simpleName
	}
}
