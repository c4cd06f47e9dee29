/*
 * Sets up the application process and switches it between customers and members.
 * init(currentVersion, previousVersion) runs the startup in order: build settings, logging,
 * lifecycle tracking, RouteCore and customer setup, translations, Koin modules, analytics, the
 * device observables, push-token updates and routing. Later steps rely on earlier ones: the API
 * URL comes from the build settings, and Koin lookups need startKoin to have run. The class also
 * serves the SIP SDK a lazily built AbtoPhone and DBProvider. The companion's helpers change the
 * customer (clearAndSetNewPin) or the member (setNewMember), or reload content. They clear
 * database tables, caches and Registry, and some of them restart SplashScreen.
 */
package com.zalletra.app

import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Environment
import android.os.Looper
import androidx.multidex.MultiDex
import com.renleren.common.BaseDatabase
import com.renleren.common.CFApp
import com.renleren.common.extensions.appVersionCode
import com.renleren.common.extensions.appVersionName
import com.renleren.common.extensions.onErrorLog
import com.renleren.common.extensions.onErrorLogAndComplete
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.FileUtils
import com.renleren.common.utils.GooglePlay
import com.renleren.common.utils.LocalizationUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UIL
import com.google.firebase.iid.FirebaseInstanceId
import com.zalletra.BuildConfig
import com.zalletra.R
import com.zalletra.ads.AdLoader
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.checkinNoniusKoinModule
import com.zalletra.checkinpestana.CheckinPestanaIntegration
import com.zalletra.checkinpestana.checkinPestanaKoinModule
import com.zalletra.common.Analytics
import com.zalletra.common.AnalyticsConfig
import com.zalletra.common.EntityTheme
import com.zalletra.common.ImageCache
import com.zalletra.common.Registry
import com.zalletra.common.commonKoinModule
import com.zalletra.entity.EntityMember
import com.zalletra.guest.GuestHelper
import com.zalletra.guestassistant.guestAssistantClearAllUserRelatedStuff
import com.zalletra.guestassistant.guestAssistantKoinModule
import com.zalletra.guestassistant.initGuestAssistantModule
import com.zalletra.initEmoji
import com.zalletra.plugins.SalesforceInterface
import com.zalletra.requests.requestsKoinModule
import com.zalletra.services.AppDatabaseHelper
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import com.zalletra.stays.Bd.ReservationsRepository
import com.zalletra.stays.Bd.staysModule
import com.zalletra.tv.tvRemoteKoinModule
import com.zalletra.util.TimeUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.internal.functions.Functions
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FilenameFilter
import java.sql.SQLException
import java.util.Arrays
import org.abtollc.db.DBProvider
import org.abtollc.sdk.AbtoApplicationInterface
import org.abtollc.sdk.AbtoPhone
import org.koin.android.ext.android.inject
import org.koin.android.ext.android.startKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext
import pt.beware.RouteCore.RouteCore
import pt.beware.RouteCore.RouteCoreHelper
import pt.beware.RouteCore.Sync.MySightApi
import pt.beware.RouteCore.Utils
import pt.beware.common.Localization

class BaseApp : CFApp(), AbtoApplicationInterface {

    /**
     * Shared by the two visibility properties below; it reports activity state only after init
     * registers it as lifecycle callbacks.
     */
    private val lifecycleHandler: LifecycleHandler by lazy { LifecycleHandler() }

    private val salesforce: SalesforceInterface by inject()

    /**
     * Built on first use, through getAbtoPhone. The first caller must be on a thread with a Looper
     * or check() throws IllegalStateException, and a null from AbtoPhone.init becomes a
     * NullPointerException.
     */
    private val abto : AbtoPhone by lazy {
        check(Looper.myLooper() != null) { "Initialization of AbtoPhone has to be done on a thread with a Looper" }
        val abtoPhone = AbtoPhone.init(this@BaseApp)
        if (abtoPhone!= null) {
            abtoPhone
        }else{
            throw NullPointerException()
        }
    }


    val isInForegroundObservable: Observable<Boolean>
        get() = lifecycleHandler.isInForegroundObservable

    val isAppVisible: Boolean
        get() = lifecycleHandler.isVisible

    /**
     * Marks a test device by whether logbw.txt exists in the root of external storage; init checks
     * this for both the remote logger and the startup banner.
     */
    override fun checkIfTestDevice(): Boolean {
        return File(Environment.getExternalStorageDirectory(), "logbw.txt").exists()
    }

    /**
     * currentVersion and previousVersion are version codes, used below to decide one-time upgrade
     * work.
     */
    override fun init(currentVersion: Int, previousVersion: Int) {
        val buildSettings = BuildSettings(
                false,
                false,
                if (BuildConfig.PROD) Server.Prod else Server.QA,
                false
        )

        Log.i(TAG, "BUILD CONFIG: $buildSettings")
        AppObservables.build = buildSettings
        AppObservables.log = { Log.d(TAG, it) }
        AppObservables.demoF = { BuildConfig.DEMO }

        // Must follow the assignment of AppObservables.build, because the server URL is read from
        // it.
        MySightApi.Get().setUrl(AppObservables.build.server.app)

        org.abtollc.utils.Log.init(this)

        registerActivityLifecycleCallbacks(lifecycleHandler)

        ImageCache.init(applicationContext)
        UIL.initUIL(applicationContext)

        // Remote logging is switched on only when the device is not a test device;
        // android.util.Log.INFO is passed as the level.
        Log.setRemoteLogger(CrashlyticsWrapper(this, !this.checkIfTestDevice()), android.util.Log.INFO)

        GuestHelper.get().onAppInit(this)

        if (checkIfTestDevice()) {
            Log.i(TAG, ".")
            Log.i(TAG, "##################################")
            Log.i(TAG, "##########              ##########")
            Log.i(TAG, "##########    ZALLETRA    ##########")
            Log.i(TAG, "##########              ##########")
            Log.i(TAG, "##################################")
            Log.i(TAG, ".")
        } else {
            android.util.Log.i(TAG, getString(R.string.app_name) + " - " + appVersionName() + " (" + appVersionCode() + ") (" + BuildConfig.SOURCE_VERSION + ")")
        }

        Log.put(TAG, "GIT", BuildConfig.GIT)

        val metrics = resources.displayMetrics

        Log.put(TAG, "Display Factor", metrics.density.toDouble())
        Log.put(TAG, "Display DPI", metrics.densityDpi)
        Log.put(TAG, "Display Metrics", metrics.toString())
        Log.put(TAG, "Is Tablet?", isTablet)
        Log.put(TAG, "Arch", System.getProperty("os.arch"))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            Log.put(TAG, "ABIs", Arrays.toString(Build.SUPPORTED_ABIS))

        val installerPackage = packageManager.getInstallerPackageName(packageName)
        Log.put(TAG, "INSTALLER", installerPackage)

        // A null appId stays null, since the fallback 1 is positive; 0 or -3 is reset to null, and
        // 42 is kept.
        if ((Registry.appId ?: 1) <= 0)
            Registry.appId = null

        // A failure in this early setup is only logged as a warning so that startup continues; the
        // branches below may run setup again.
        try {
            RouteCoreSetupHelper.setup()
        } catch (e: Exception) {
            Log.w(TAG, "Pre setup", e)
        }

        when {
            // Customer selection off: setup always runs, and translations are fetched again once
            // when crossing version 77. For example, previous 76 and current 77 fetch, and
            // previous -1 fetches here as well.
            !BuildConfig.allowCustomerSet -> {
                setupAfterCustomerId()

                if (currentVersion >= 77 && previousVersion < 77) {
                    RouteCore.getCore().getAppTranslations(true)
                }
            }
            // Customer selection on but no valid appId: nothing is set up here, and the customer
            // must be chosen later through clearAndSetNewPin.
            Registry.appId == null -> Log.i(TAG, "Customer ID not built in.")
            else -> {

                Log.put(TAG, "app_id", Registry.appId.toString())
                Log.put(TAG, "pin", Registry.pin)

                setupAfterCustomerId()

                // Unlike the first branch, a negative previousVersion skips the refetch, so
                // previous -1 and current 80 do nothing here.
                if (previousVersion >= 0 && currentVersion >= 77 && previousVersion < 77) {
                    RouteCore.getCore().getAppTranslations(true)
                }

            }
        }

        if (!GooglePlay.isAvailable(this)) {
            Log.w(TAG, "GOOGLE PLAY IS NOT INSTALLED!")
            Log.put(TAG, "Has Google Play", false)
        }

        // In demo mode the translation function returns the key itself, so the screens show raw
        // keys.
        if (AppObservables.isDemo) {
            t = { key -> key }
        } else {
            t = { key -> Localization.getString(key) }
        }
        // Body custom typeface is turned off only for tablets at density 1 or lower.
        bodyTF = !largeLowDensity()

        spreadTranslationKeys()


        // When upgrading from version code 555, .tmp files in the external files dir are deleted;
        // listFiles may return null, which skips the loop.
        if (previousVersion == 555) {
            val folder = getExternalFilesDir(null)
            if (folder != null) {
                val files = folder.listFiles(FilenameFilter { _, name -> name.endsWith(".tmp") })
                files?.forEach { it.delete() }
            }
        }

        // Catches RxJava errors that no subscriber can receive, such as those after disposal, and
        // logs them instead of letting the default handler crash the process.
        RxJavaPlugins.setErrorHandler { Log.w(TAG, it) }

        // Must run before any Koin lookup, such as the Analytics lookup below and clearUserData;
        // filterNotNull drops any module that is null.
        startKoin(this,
                listOf(commonKoinModule, appModule, guestAssistantKoinModule, requestsKoinModule, checkinNoniusKoinModule, checkinPestanaKoinModule, tvRemoteKoinModule, staysModule)
                        .filterNotNull())


        // Logs each non-null entity user as it is emitted; errors end the subscription through
        // subscribeErrors.
        AppObservables.entityUserObservable
                .doOnNext { entityUser ->
                    if (entityUser != null) {
                        Log.put(TAG, "entity_user", entityUser.toString())
                    }
                }
                .subscribeErrors(TAG, "entityUserObservable")

        // The hotel's clock shows the time in the loaded hotel's zone.
        EntityConfig.loadedStatus
                .flatMapCompletable { TimeUtils.updateTimeZone().ignoreElement().onErrorLogAndComplete(TAG, "updateTimeZone") }
                .subscribeErrors(TAG, "updateTimeZone")

        // Getters, not stored values: each read calls NetworkObservable or LocationObservable
        // again, and foreground state comes from lifecycleHandler.
        AppObservables.system = object : DeviceObservables {
            override val appInForeground: Observable<Boolean>
                get() = this@BaseApp.isInForegroundObservable

            override val internetConnected: Observable<Boolean>
                get() = NetworkObservable.getInternetConnectionObservable()
            override val serverReachable: Observable<Boolean>
                get() = NetworkObservable.getServerReachable()
            override val serverReachableOrException: Completable
                get() = NetworkObservable.getServerReachableOrException()
            override val lastLocation: Location?
                get() = LocationObservable.lastLocation
            override val location: Single<Location>
                get() = LocationObservable.getSingle()
            override val locations: Observable<Location>
                get() = LocationObservable.getObservable()
        }

        val isPlayStore = installerPackage?.let { false } ?: true

        // Looks up the Analytics instance in Koin's registry directly and pushes its
        // configuration; it needs startKoin above to have run.
        StandAloneContext.getKoin().koinContext.instanceRegistry.resolve<Analytics>(InstanceRequest("", Analytics::class, null, emptyParameterDefinition())).pushDefinition(AnalyticsConfig.makeAnalyticsConfig("UA-00000000-0", isPlayStore))

        initEmoji(this)

        AppObservables.setupThemeObservables(this)

        // Falls back to English when Localization has no current language.
        AppObservables.currentLanguage.onNext(Localization.getCurrentLang() ?: LocalizationUtils.Lang("en"))

        PushTokenUpdater.observe()


        GuestHelper.get().onCreateApp(this, currentVersion, previousVersion)
        initGuestAssistantModule()


        // Appends rather than replaces, so resolvers added earlier are kept.
        AppRouteResolver.resolvers.add(AppRouter())
        AppObservables.requestListAsShortcuts = { requests -> RequestShortcuts.setup(requests) }


        // Fetches the FCM token on the io scheduler and logs it, retrying through
        // retryWithInternetSecs. A successful token is handed to PushTokenUpdater; an error left
        // after the retries is logged and completed, so nothing reaches the final subscriber.
        Single.fromCallable { FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM") }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .doOnSuccess { token -> Log.i("$TAG.FcmRegistrationService", "FCM: $token") }
                .onErrorLog("$TAG.FcmRegistrationService", "onHandleIntent")
                .retryWithInternetSecs("$TAG.FcmRegistrationService", "Retry")
                .doOnSuccess { token -> PushTokenUpdater.updateToken(token) }
                .ignoreElement()
                .onErrorLogAndComplete("$TAG.FcmRegistrationService", "onHandleIntent1")
                .subscribeErrors(TAG, "updateFcm when in foreground")


    }

    /**
     * Sets the translation keys, not the translated texts, that RouteCore shows for yes/no and
     * no-internet messages.
     */
    private fun spreadTranslationKeys() {
        RouteCoreHelper.YES = "Label_wdaa_yes"
        RouteCoreHelper.NO = "Label_wdaa_no"

        Utils.NO_INTERNET = "Label_wdaa_no_internet"
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs the secondary dex files before onCreate, so classes stored there can load
        // during init.
        MultiDex.install(base)
    }

    /**
     * Reading this forces the lazy init above, with its Looper precondition.
     */
    override fun getAbtoPhone(): AbtoPhone = abto


    override fun getContentProvider(): ContentProvider = dbProvider


    /**
     * Created once, on the first getContentProvider call, with onCreate invoked by hand before the
     * provider is returned.
     */
    private val dbProvider : DBProvider by lazy{
        val provider = DBProvider(this)
        provider.onCreate()
        provider
    }


    companion object {

        val TAG = BaseApp::class.java.simpleName

        /**
         * Static and false until init sets it.
         */
        private var bodyTF = false

        /**
         * createTheme runs at most once, on the first call to theme().
         */
        private val themeLazy: EntityTheme by lazy { createTheme() }

        @Deprecated(message = "Use AppObservables' theme")
        @JvmStatic
        fun theme(): EntityTheme = themeLazy

        /** The running application, as a context that can start activities. */
        val instance: Context get() = storedContext

        /**
         * True only for tablets whose density is at most 1.0; a tablet at 1.5 returns false.
         */
        fun largeLowDensity(): Boolean {
            return isTablet && storedContext.resources.displayMetrics.density <= 1
        }


        fun useCustomTypeFaceOnBody(): Boolean {
            return bodyTF
        }

        /**
         * Requires Registry.appId to be set and throws otherwise. It then picks the RouteCore
         * setup path, fetches translations if none are loaded, and loads the configuration.
         */
        private fun setupAfterCustomerId() {
            if (Registry.appId == null) throw RuntimeException("App Id is not valid!")

            // With customer selection allowed, every appId except the build's own is set up from
            // the network path; only the build's own, or builds without customer selection, may
            // use the bundled routeCore.db.
            if (BuildConfig.allowCustomerSet && Registry.appId != BuildConfig.APPID) {
                RouteCoreSetupHelper.setup()
            } else {
                // Use the bundled database when the assets ship one
                if (FileUtils.assetsFileList(storedContext.resources, null).contains("routeCore.db")) {
                    RouteCoreHelper.setupWithPrePopulatedDB("", false, RouteCoreSetupHelper.getRouteCoreConfiguration())
                } else {
                    RouteCoreSetupHelper.setup()
                }
            }

            if (Localization.isEmpty()) {
                RouteCore.getCore().getAppTranslations(true)
            }

            ConfigurationManager.getConfiguration()
        }

        /**
         * Keeps user data, then restarts SplashScreen with download_all set.
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it, and CLEAR_TOP drops
         * activities above an existing SplashScreen.
         */
        fun clearAndDownloadContents(context: Context) {
            clearContentsKeepUserData()

            val intent = Intent(context, SplashScreen::class.java).putExtra("download_all", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)

        }

        /**
         * An SQLException is only logged, and the image, configuration and entity caches are reset
         * anyway.
         */
        private fun clearContentsKeepUserData() {
            try {
                AppDatabaseHelper.getHelper().clearSomeTablesKeepUserData()
            } catch (e: SQLException) {
                Log.w(TAG, e)
            }

            ImageCache.init(storedContext)
            ConfigurationManager.clear()
            EntityRepository.clear()
        }

        /**
         * Same as clearContentsKeepUserData, but uses the table clear meant for changing entity.
         */
        private fun clearContents() {
            try {
                AppDatabaseHelper.getHelper().clearSomeTablesToChangeEntity()
            } catch (e: SQLException) {
                Log.w(TAG, e)
            }

            ImageCache.init(storedContext)
            ConfigurationManager.clear()
            EntityRepository.clear()
        }

        /**
         * Synchronized on the companion, as setNewMember is. Registry and user data are cleared
         * before the new id is stored. A null id sends 0 to MySightApi and makes
         * setupAfterCustomerId throw when the database is not yet initialized.
         */
        @Synchronized
        fun clearAndSetNewPin(newAppId: Int?) {
            AdLoader.clearCache()
            Registry.clear()

            clearUserData()

            Registry.originalAppId = newAppId
            Registry.appId = newAppId
            MySightApi.Get().setAppId(newAppId ?: 0)
            if (!BaseDatabase.isInitialized()) setupAfterCustomerId()
            clearContents()
            deleteAllImageFiles()

        }

        /**
         * The guest-assistant and reservation clears are Rx streams, so this returns before they
         * finish; the Nonius checkOut call returns before the reservation clear is subscribed. It
         * requires Koin to be started.
         */
        fun clearUserData() {
            guestAssistantClearAllUserRelatedStuff()
                    .subscribeErrors(TAG, "clearAndSetNewPin -> clear guest assistant")

            CheckinPestanaIntegration.reset()
            StandAloneContext.getKoin().koinContext.instanceRegistry.resolve<CheckinNoniusRepositoryInterface>(InstanceRequest("", CheckinNoniusRepositoryInterface::class, null, emptyParameterDefinition())).checkOut()

            StandAloneContext.getKoin().koinContext.instanceRegistry.resolve<ReservationsRepository>(InstanceRequest("", ReservationsRepository::class, null, emptyParameterDefinition())).clear()
                    .subscribeErrors(TAG, "clearAndSetNewPin -> clear guest reservations")
        }

        /**
         * Deletes, recursively, the folder that Utils.getFullPath("") returns, and does nothing if
         * that is null.
         */
        fun deleteAllImageFiles() {
            Utils.getFullPath("")?.deleteRecursively()
        }

        /**
         * Throws if Registry.appId or the loaded configuration is null. The current id is saved as
         * originalEntityId, and the group branding is copied from the current configuration and
         * theme before appId changes.
         */
        @Synchronized fun setNewMember(member: EntityMember) {
            val savedEntityId = Registry.appId!!

            guestAssistantClearAllUserRelatedStuff()
                    .subscribeErrors(TAG, "setNewMember -> clear guest assistant")

            Registry.hasChosenMember = true
            Registry.originalEntityId = savedEntityId
            Registry.appId = member.appId
            Registry.groupMultimedia = ConfigurationManager.getConfiguration()!!.multimediaBackground
            Registry.groupLogo = ConfigurationManager.getConfiguration()!!.logoBC
            Registry.groupBackgroundColor = AppObservables.currentTheme.bgColor
            Registry.groupForegroundColor = AppObservables.currentTheme.mainColor
            MySightApi.Get().setAppId(member.appId)
        }

        /**
         * After switching, it restarts SplashScreen with the same flags as
         * clearAndDownloadContents but without download_all.
         */
        fun setNewMemberAndSync(member: EntityMember, context: Context) {
            setNewMember(member)
            val intent = Intent(context, SplashScreen::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
