/*
 * The home screen starts only when an entity and a configuration can be loaded, and sends the user
 * back to the splash screen otherwise. While it is running, it follows EntityConfig.status until
 * destroy. Each Loaded status rebuilds the home UI through NewHomeManager and then fills in
 * favorites relations, and any other status ends the activity. The intent extras "txt" and "open"
 * show a notification dialog or route to the guest assistant. Lifecycle callbacks feed
 * GuestHelper, analytics and ad views, and a companion helper puts a logo on a NavBar.
 */
package com.zalletra.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.CFActivity
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.debugLog
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UIL
import com.zalletra.ads.WrapperAdView
import com.zalletra.api.Layout
import com.zalletra.app.AppObservables
import com.zalletra.app.AppRouteResolver
import com.zalletra.app.BasicRouting
import com.zalletra.app.EntityConfig
import com.zalletra.app.NavBar
import com.zalletra.app.Notif
import com.zalletra.app.SplashScreen
import com.zalletra.app.t
import com.zalletra.common.Analytics
import com.zalletra.common.ShortcutAdapter
import com.zalletra.common.ShortcutItem
import com.zalletra.guest.GuestHelper
import com.zalletra.home.v2.NewHomeManager
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.services.EntityRepository
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import java.util.Calendar
import kotlin.math.roundToInt
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization

class HomeActivity : CFActivity(), KoinComponent {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Both values are lazy lookups, so they are first read here; if either is missing, the
    // activity restarts the task at the splash screen and returns before any other setup. The log
    // message joins both parts and trims them, so a missing entity alone logs "Entity is null!".
    if (config == null || entity == null) {
      Log.i(TAG, "${when (config) {
        null -> "Config is null!"
        else -> ""
      }} ${when (entity) {
        null -> "Entity is null!"
        else -> ""
      }}".trim())
      startActivity(Intent(this, SplashScreen::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      })
      finish()
      return
    }

    Localization.getCurrentLanguage()
    RouteCore.getCore().trimCache()
    LocationUpdater.updateLocation(this)

    // Both extras are handled at creation, but onNewIntent only repeats the text dialog, so a
    // later "open" extra is ignored.
    handlePendingNotificationText(intent)
    handlePendingScreen(intent)

    checkOpenGDPR(this).subscribeErrors(TAG, "GDPR")

    // The chain stays bound until ON_DESTROY. NotConfigured only finishes the activity, Loaded
    // passes through, and any other status opens the splash screen first. The isFinishing checks
    // stop later emissions from starting the splash screen again.
    EntityConfig.status
        .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).debugLog(TAG, "EntityConfig1")
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext {
          when (it) {
            is EntityConfig.Status.NotConfigured -> if (!isFinishing) {
              Log.w(TAG, "Entity Status is 'NotConfigured'! Finishing!"); finish()
            }
            is EntityConfig.Status.Loaded -> return@doOnNext
            else -> if (!isFinishing) {
              startActivity(Intent(this, SplashScreen::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              })
              Log.w(TAG, "Entity Status is not LOADED! Starting Sync!"); finish()
            }
          }
        }
        .mapNotNull { it as? EntityConfig.Status.Loaded }
        .debugLog(TAG, "EntityConfig2")
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext { status ->
          setupNewUI(status, status.settings.appConfig.layout == Layout.Sections.name)
        }
        .switchMapCompletable { FavoritesHandler.populateFavoritesRelationsIfNeeded().toObservable<Void>().ignoreElements() }
        .debugLog(TAG, "EntityConfig3")
        .subscribeErrors(TAG, "Home Screen")
  }

  private fun setupNewUI(data: EntityConfig.Status.Loaded, useSections: Boolean) {
    // Every Loaded emission replaces homeV2 with a fresh manager, and setup runs before
    // setupAdapter receives the data.
    homeV2 = NewHomeManager(this, useSections).also {
      it.setup()
      it.setupAdapter(data)
    }
  }

  private var homeV2: NewHomeManager? = null

  private fun handlePendingScreen(intent: Intent) {
    // Only "chat" is recognised; any other value, or a missing extra, does nothing.
    when (intent.getStringExtra("open")) {
      "chat" -> AppRouteResolver.asPendingContextRunnable(BasicRouting.GuestAssistant).invoke(this)
    }
  }

  private fun handlePendingNotificationText(intent: Intent) {
    intent.getStringExtra("txt")
        ?.let {
          AlertDialog.Builder(this)
              .setTitle(Notif.defaultTitle(this))
              .setMessage(it)
              .setPositiveButton(t("ok"), null)
              .show()
        }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    handlePendingNotificationText(intent)
  }

  override fun onStart() {
    super.onStart()
    get<Analytics>().screen(this, "HOME_SCREEN")
    LocationUpdater.updateLocation(this)
    GuestHelper.get().onHomeStart(this)
    // adViews starts empty, so this does nothing until a list of ad views is assigned.
    adViews.forEach { it.willReappear() }
  }

  override fun onResume() {
    super.onResume()
    GuestHelper.get().onHomeResume(this)
  }

  override fun onStop() {
    super.onStop()
    GuestHelper.get().onHomeStop(this)
  }

  @Deprecated("Only used by Cabify. Use the observable version.")
  fun getShortcuts(): List<ShortcutItem> = shortcutHelper.shortcutsObs.blockingFirst()

  val shortcutHelper by lazy { ShortcutHelper(this) }
  var shortcutsView: RecyclerView? = null
  val shortcutsViewAdapter by lazy { ShortcutAdapter(this, shortcutHelper.shortcutsObs) }
  var adViews: List<WrapperAdView> = ArrayList()

  override fun onBackPressed() {
    super.onBackPressed()
  }

  companion object {

    private val TAG = HomeActivity::class.java.simpleName

    /**
     * Converts 83 density-independent units to pixels once, when the class loads; at density 2.0
     * this gives 166.
     */
    val shortcutsHeight = (83 * ImageUtils.getDensity()).roundToInt()

    fun placeLogoOnNavbar(navBar: NavBar, openEntityActivity: View.OnClickListener?) {
      // Waits up to a second for the loaded entity settings; null on timeout or error.
      val duration = CFDuration(1, Calendar.SECOND)
      // Blocks the caller for up to one second. A timeout or any other error is wrapped, then
      // turned into an empty Maybe, so blockingGet returns null instead of throwing.
      val loaded = EntityConfig.status
          .mapNotNull { it as? EntityConfig.Status.Loaded }
          .firstOrError()
          .timeout(duration.value, duration.asTimeUnit)
          .onErrorResumeNext(Function { error: Throwable ->
            Single.error<EntityConfig.Status.Loaded>(RuntimeException("${EntityConfig.TAG} blockingGet", error))
          })
          .toMaybe()
          .onErrorComplete()
          .blockingGet()
      val logo = loaded?.settings?.appConfig?.logo?.url

      val imageView = ImageView(navBar.context).apply {
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        background = null
      }
      navBar.replaceTitle(imageView)

      if (openEntityActivity != null) imageView.setOnClickListener(openEntityActivity)
      // A logo from the entity settings switches the bar to a white background with the theme's
      // colorOverWhite foreground. Otherwise the fallback logo is shown and the bar's colours are
      // left unchanged.
      if (logo != null) {
        navBar.setForegroundColor(AppObservables.currentTheme.colorOverWhite)
        navBar.setBgColor(Color.WHITE)
        UIL.displayImage(logo, imageView)
      } else {
        UIL.displayImage(getLogo(), imageView)
      }
    }

    /** Returns the current Entity's logo, or the Configuration's logo when there is none. */
    private fun getLogo(): String? = EntityRepository.tryGetEntity()?.logoBC ?: ConfigurationManager.getConfiguration()?.logoBC

    const val OFFLINE: String = "offline"
  }

  /**
   * Evaluated once, at the onCreate check, so later repository changes are not seen by this
   * activity.
   */
  private val entity: Entity? by lazy { EntityRepository.tryGetEntity() }
  private val config: Configuration? by lazy { ConfigurationManager.getConfiguration() }

}
