/*
 * GuestHelper is an open Koin component whose hooks mostly return false, null, empty values or
 * Unit, so app code can call them unconditionally while a subclass loaded by reflection supplies
 * real behaviour. The companion creates that subclass lazily from a fixed class name, and creating
 * it runs the init block. The init block subscribes to EntityConfig.loadedStatus and, for every
 * loaded status, refreshes twelve module integrations in parallel from the same entity settings.
 * Errors from that refresh are passed to onErrorLogAndComplete, and errors in the outer stream are
 * passed to subscribeErrors.
 */
package com.zalletra.guest

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.appcompat.app.AppCompatActivity
import bolts.Task
import com.renleren.common.CFApp
import com.renleren.common.PrefsHelper
import com.renleren.common.extensions.onErrorLogAndComplete
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.Log
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.uris.Cabify
import com.zalletra.BuildConfig
import com.zalletra.ads.Ad
import com.zalletra.ads.AdsList
import com.zalletra.app.BaseApp
import com.zalletra.app.EntityConfig
import com.zalletra.app.EntitySettingsRepository
import com.zalletra.app.EntitySettingsStatus.EntitySettings
import com.zalletra.app.SplashSync
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinpestana.CheckinPestanaIntegration
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.common.ShortcutItem
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.concierge.maybeUpgradeConcierge
import com.zalletra.content.Content
import com.zalletra.guestassistant.api1.ParamBuilder
import com.zalletra.home.HomeActivity
import com.zalletra.newGroupMembers.NewChooseGroupMemberActivity
import com.zalletra.plugins.OpenDoorAssaAbloyIntegration
import com.zalletra.plugins.TvRemoteIntegration
import com.zalletra.requests.newRequests.UniworldChecker
import com.zalletra.services.Configuration
import com.zalletra.services.Entity
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.koin.standalone.inject

/**
 * Helpers and/or functions scattered around the app.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused", "UNUSED_PARAMETER")
open class GuestHelper : KoinComponent {

	/**
	 * Has no backing field and reads demoDevice on every access, so it follows the stored
	 * preference unless a subclass overrides it.
	 */
	open val persistentDemo: Boolean
		get() = demoDevice

	/**
	 * Koin resolves the repository lazily, on first access rather than at construction.
	 */
	val entitySettings: EntitySettingsRepository by inject()

	/**
	 * The base class has no onboarding screen, so calling this without an override throws a
	 * RuntimeException.
	 */
	open fun getOnBoardingIntent(context: Context): Intent {
		throw RuntimeException("No.")
	}

	open fun getAdditionalHomeShortcuts(homeActivity: Context): List<ShortcutItem> = mutableListOf()

	open fun getAdditionalHomeShortcutsObservable(context: Context): Observable<List<ShortcutItem>> =
		Observable.just(listOf())

	open fun getAdditionalHomeShortcutsGroupMembersActivity(activity: NewChooseGroupMemberActivity, shortcuts: MutableList<ShortcutItem>) = Unit

	/**
	 * Only previousVersion is used, to run the concierge upgrade; an override that skips super
	 * also skips that upgrade.
	 */
	open fun onCreateApp(app: BaseApp, currentVersion: Int, previousVersion: Int) {
		maybeUpgradeConcierge(previousVersion)
	}

	/**
	 * With print set to false nothing is logged, and the call does nothing.
	 */
	open fun log(log: String, print: Boolean = true) {
		if (print) Log.i(TAG, log)
	}

	/**
	 * Emits one pair, keyed "empty" with an empty AdsList, and then completes.
	 */
	open fun getAds(language: String): Observable<Pair<String, AdsList>> =
		Observable.just("empty" to AdsList())

	open fun hasAds() = false
	open fun demoAds() = false

	/**
	 * Returns an already completed task with a null result, so work chained after it runs without
	 * waiting.
	 */
	open fun additionSyncTask(): Task<*> = Task.forResult(null)!!

	open val notifListenerAvailable: Boolean = false

	/**
	 * Casting null to Content selects the four-argument overload, so no location, name or
	 * analytics content is passed.
	 */
	open fun startCabifyRide(context: Context) {
		startCabifyRide(context, null, null, null as Content<*>?)
	}

	open fun startCabifyRide(context: Context, location: Location?, name: String?, analyticsContent:
	Content<*>? = null) {
		// Records Cabify as the directions app only when content is given; the ride is then
		// requested even if location or name is null.
		analyticsContent?.analyticsDirectionsApp(StatisticConstants.AppForDirections.CABIFY)
		UrlUtils.tryStartIntent(context, Cabify.requestRide(context, location, name))
	}

	/**
	 * An empty Maybe completes without emitting, which stands for no default room number.
	 */
	open fun defaultRoomNumber(): Maybe<String> = Maybe.empty()

	@Deprecated("Use the async version")
	open fun canSkipSync(): Boolean = SplashSync.canSkipSync()

	/**
	 * Non-blocking form of canSkipSync; both delegate to SplashSync.
	 */
	open fun canSkipSyncSingle(): Single<Boolean> = SplashSync.canSkipSyncSingle()

	open fun logLocation(location: Location, context: Context) {
	}

	/**
	 * A null here means there is no device id to display.
	 */
	open fun displayDeviceId() = null as String?

	open fun displayHtmlDeviceId() = null as String?

	open fun urlForPbxTel(contact: String?, isReception: Boolean) = null as String?

	open fun setSystemLanguage(context: Context, language: String) = Unit

	open fun onHomeCreate(context: HomeActivity) = Unit

	open fun onHomeStart(context: HomeActivity) = Unit

	open fun onHomeResume(context: HomeActivity) = Unit

	open fun addAdditionalParamsToUserRegistration(conciergeApi: ParamBuilder) = Unit

	open fun onHomeStop(context: HomeActivity) = Unit

	open fun isCabifyIntegrationEnabled() = false

	/**
	 * The base class never reports maintenance, and it does not use the finish flag.
	 */
	open fun checkInMaintenanceAndAlert(context: Activity, finish: Boolean) = false

	open fun isInMaintenance() = false

	open fun maintenanceText(): String? = null

	open fun logStartingAd(ad: Ad) = Unit

	open fun resetDeviceManually(context: Context) = Unit

	open fun showPlaceRatings() = false

	open fun getSetupIntent(context: Context): Intent? = null

	open fun startGuestAdminActivity(context: Context): Unit = Unit

	/** Signs the guest out: the guest user, the check-ins and the stored stays are cleared. */
	open fun signOut(context: Context) = BaseApp.clearUserData()

	open fun cabifyAdExists(): Boolean = false

	open fun checkForTwilioNotification(context: Context, data: Map<String, String>): Boolean = false

	open fun checkForUserPin(activity: HomeActivity) = false

	open fun checkGuestNotification(context: Context, data: Map<String, String>) = false

	open fun additionalScreenAnalytics(name: String?) = Unit

	open fun blockReset(context: Context) = Unit
	open fun unblockReset(context: Context) = Unit

	open fun setDefaultUncaughtExceptionHandler(app: Application) = Unit

	open fun clickedSomethingOnHome() = Unit
	/**
	 * Returns an empty string without showing anything.
	 */
	open fun inquiry(activity: AppCompatActivity, delayOnCancel: Boolean) = ""

	open fun onLoading() = Unit

	open fun startWifiSettings(context: Context): Unit = Unit

	open fun onAppInit(app: BaseApp) = Unit

	open fun hasUser() = true

	/**
	 * Stored in CFApp.appPreferences; when nothing is stored, the value is
	 * BuildConfig.allowCustomerSet, and assigning it writes the preference.
	 */
	open var demoDevice: Boolean by PrefsHelper.BooleanPref(default = BuildConfig.allowCustomerSet, pref = CFApp.appPreferences)

	fun onboardingOnStart() {
	}


	/**
	 * Holds the subscription started in init, which reacts to every later loaded status as well as
	 * the first one.
	 */
	val updateModules: Disposable

	/**
	 * The check runs only when the Completable is subscribed, and UniworldChecker is started only
	 * for a non-null URL; the URL itself is not passed on.
	 */
	private fun uniworld(uniworldUrl: String?) = Completable.fromAction {
		if (uniworldUrl != null) get<UniworldChecker>().start()
	}

	/**
	 * Unlike the other refreshes, this one also needs the entity id from the loaded status.
	 */
	private fun noniusCheckin(loaded: EntityConfig.Status.Loaded): Completable =
		get<CheckinNoniusRepositoryInterface>().refreshConfig(loaded.entity.id, loaded.settings)

	private fun tv(settings: EntitySettings): Completable = get<TvRemoteIntegration>().refreshConfig(settings)

	/**
	 * concatArray runs the integration refresh first and the repository refresh only after it
	 * completes; if the first fails, the second never runs.
	 */
	private fun pestana(settings: EntitySettings): Completable =
		Completable.concatArray(CheckinPestanaIntegration.refreshConfig(settings), get<CheckinPestanaRepositoryInterface>().refreshConfig(settings))

	/**
	 * fromAction defers the action until subscription and turns any exception it throws into an
	 * error of the Completable.
	 */
	private fun radios(settings: EntitySettings): Completable = Completable.fromAction(RadiosAction(settings))

	private fun checkinBGuest(settings: EntitySettings): Completable = Completable.fromAction(CheckinBGuestAction(settings))

	private fun doorLock(settings: EntitySettings) = get<OpenDoorAssaAbloyIntegration>().refreshConfig(settings)

	private fun flights(settings: EntitySettings) = Completable.fromAction(FlightsAction(settings))

	private fun bill(settings: EntitySettings) = Completable.fromAction(BillAction(settings))

	/**
	 * TactalAction receives this helper as well as the whole loaded status.
	 */
	private fun tactal(loaded: EntityConfig.Status.Loaded) = Completable.fromAction(TactalAction(this, loaded))

	private fun yourStays(config: Configuration, entity: Entity, settings: EntitySettings): Completable =
		Completable.fromAction(YourStaysAction(settings, config, entity))

	private fun groupLayout(loaded: EntityConfig.Status.Loaded, settings: EntitySettings): Completable =
		Completable.fromAction(GroupLayoutAction(loaded, settings))

	init {
		this.updateModules = EntityConfig.loadedStatus
			.flatMapCompletable { loaded ->
				Log.i(TAG, "updateModules: Starting")
				// The same settings object feeds every refresh below; for example, a uniworld_url
				// of "abc" becomes "abc/", while "abc/" and "" stay as they are.
				val settings = loaded.settings

				// Non-empty URLs get a trailing slash
				val uniworldUrl = (settings.additionalConfigs["uniworld_url"] as String?)
					?.let { if (it.isNotEmpty() && !it.endsWith("/")) "$it/" else it }
				// mergeArrayDelayError subscribes to all twelve at once and reports an error only
				// after every one has finished, so a failing module does not cancel the others.
				Completable.mergeArrayDelayError(
					checkinBGuest(settings),
					noniusCheckin(loaded),
					tv(settings),
					pestana(settings),
					doorLock(settings),
					flights(settings),
					yourStays(loaded.config, loaded.entity, settings),
					radios(settings),
					bill(settings),
					groupLayout(loaded, settings),
					uniworld(uniworldUrl),
					tactal(loaded),
				)
					.onErrorLogAndComplete(TAG, "updateModules1")
					.doOnComplete { Log.i(TAG, "updateModules: Done") }
			}
			.subscribeErrors(TAG, "updateModules")
	}


	companion object {
		/**
		 * Class.forName throws ClassNotFoundException on first use if no class of this name
		 * exists, and newInstance needs a no-argument constructor.
		 */
		private val GUEST_CLASS = "com.zalletra.guest.GuestHelperImpl"
		private val ANALYTICS_CLASS = "com.zalletra.guest.GuestAnalyticsImpl"

		private val TAG = GuestHelper::class.java.simpleName

		/** Implementation loaded by class name. */
		private val instance: GuestHelper by lazy { Class.forName(GUEST_CLASS).newInstance() as GuestHelper }

		/**
		 * The first call builds the implementation, which runs init and starts the module refresh;
		 * later calls return the same object.
		 */
		@JvmStatic
		fun get(): GuestHelper = instance

		/** Implementation loaded by class name. */
		@JvmStatic
		@get:JvmName("analytics")
		val analytics: GuestAnalytics by lazy { Class.forName(ANALYTICS_CLASS).newInstance() as GuestAnalytics }
	}

}
