/*
 * Renders a settings list in which each enum entry becomes one row: a label with an action button,
 * a label with a selection spinner, or a centred text line. getView picks the row kind from the
 * entry's layoutType, recycles rows only within that kind, and then fills in the text, the spinner
 * adapter or the click handler. Button clicks start app actions such as changing member,
 * refreshing contents, changing the PIN, signing out or clearing check-in, several of which first
 * pass a maintenance check. The companion builds the default option list from configuration, build
 * flags and check-in state, and holds helpers that other screens can reuse.
 */
package com.zalletra.settings

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.CFApp
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.CFArrayAdapter
import com.renleren.common.utils.CFArrayAdapter2
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UnitUtils
import com.renleren.common.utils.uris.GooglePlayUris
import com.zalletra.BuildConfig
import com.zalletra.LanguageSet
import com.zalletra.Pin
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.BaseApp
import com.zalletra.app.Server
import com.zalletra.app.t
import com.zalletra.changelocation.ChangeLocationInteractor
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinpestana.CheckinPestanaIntegration
import com.zalletra.common.ImageCache
import com.zalletra.common.Registry
import com.zalletra.guest.GuestHelper
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import com.zalletra.settings.SettingsAdapter.AvailableSettings
import com.zalletra.settings.SettingsAdapter.AvailableSettings.*
import kotlin.math.roundToInt
import org.koin.standalone.KoinComponent
import org.koin.standalone.StandAloneContext
import org.koin.standalone.inject
import pt.beware.common.Localization

/**
 * The context must be an Activity for the MEMBER, CONTENTS and PIN buttons, which cast it before
 * use; if it is a SettingsActivity, a language change and a completed check-in clear reload it.
 */
class SettingsAdapter(context: Context, settings: List<AvailableSettings>) : CFArrayAdapter2<AvailableSettings, LinearLayout>(
        context, settings), KoinComponent {
    /**
     * Resolved lazily through the Koin inject delegate, on first use in the CLEAR_CHECKIN handler.
     */
    private val userRepo: UserRepositoryInterface by inject()

    /**
     * Read once when the adapter is built, and the !! throws if no configuration is loaded yet, so
     * the adapter must not be created before configuration is available.
     */
    private val configuration = ConfigurationManager.getConfiguration()!!

    private val changeLocationInteractor: ChangeLocationInteractor by inject()

    /**
     * Computed once per adapter, so the MEMBER button keeps showing the label read at first use
     * until a new adapter is made; "--" stands in when there is no entity or it has no label.
     */
    private val entityName by lazy {
        EntityRepository.getEntity()?.memberChangeLabel
                ?: "--"
    }

    /**
     * The declaration order here does not set the row order; defaultOptions and the callers decide
     * which entries appear and where.
     */
    enum class AvailableSettings {
        MEMBER, LANGUAGE, UNITS,
        CONTENTS, RATE,
        PIN,
        ADMIN, CLEAR_CHECKIN,
        SIGN_OUT, VERSION;

        val label: String?
            get() {
                var label: String? = null
                when (this) {
                    MEMBER -> {
                        val entity = EntityRepository.getEntity()
                        label = entity?.memberChangeLabel
                        // The entity's label and a translation key both go to Localization.ttf,
                        // which returns the text shown.
                        label = Localization.ttf(label, "Label_wdaa_settings_chooseamember")
                    }
                    LANGUAGE -> label = t("Label_wdaa_language")
                    UNITS -> label = t("Label_wdaa_units")
                    CONTENTS -> label = t("Label_wdaa_contents")
                    RATE -> label = t("Label_wdaa_RateUsOnTheAppStore")
                    PIN -> label = t("Label_wdaa_settings_insertnewpin")
                    ADMIN -> label = t("Label_wdaa_administration")
                    SIGN_OUT -> label = t("label_wdaa_sign_out")
                    CLEAR_CHECKIN -> label = t("checkin_label")
                    // VERSION has no label, so null is returned; its text row never reads the
                    // label.
                    VERSION -> {
                    }
                }
                return label
            }

        /**
         * Decides both the recycling bucket and which builder getView uses, so a new entry must be
         * added here and in getButtonText or getClickListener.
         */
        val layoutType: LayoutType
            get() = when (this) {
                MEMBER, CONTENTS, RATE, PIN, ADMIN, SIGN_OUT, CLEAR_CHECKIN -> LayoutType.BUTTON
                UNITS, LANGUAGE -> LayoutType.SPINNER
                VERSION -> LayoutType.TEXT
            }
    }

    enum class LayoutType {
        BUTTON, SPINNER, TEXT
    }

    override fun getViewTypeCount(): Int {
        // Three view types, one per LayoutType, so a recycled row only comes back for an entry of
        // the same layout.
        return LayoutType.values().size
    }

    override fun getItemViewType(position: Int): Int {
        // The ordinal is used as the view type, which stays within 0..getViewTypeCount()-1; for
        // example VERSION maps to TEXT, ordinal 2, of a count of 3.
        return getItem(position).layoutType.ordinal
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        return when (item.layoutType) {
            // The cast is sound because a recycled view of a BUTTON or SPINNER type was inflated
            // from settings_row by setupRow.
            LayoutType.SPINNER, LayoutType.BUTTON -> setupRow(item, convertView as ViewGroup?, parent)
            LayoutType.TEXT -> setupTextRow(convertView, item)
        }
    }

    private fun setupTextRow(
            convertView: View?,
            item: AvailableSettings
    ): View {
        // A recycled TextView is reused as is; a new one gets centring, padding and font once,
        // e.g. 5dp at density 3.0 gives 15px.
        val textView = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            val pad = (5 * ImageUtils.getDensity()).roundToInt()
            setPadding(pad, pad, pad, pad)
            typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
        }
        // Only VERSION has the TEXT layout, so this shows the version string.
        textView.text = getButtonText(item)
        return textView
    }

    private fun setupRow(item: AvailableSettings, holder: ViewGroup?, parent: ViewGroup): View {
        // A null holder means the row is inflated now, so the one-time styling below runs only
        // then; recycled rows keep the styling they were given.
        val isNewRow = holder == null
        val row = holder ?: mInflater.inflate(R.layout.settings_row, parent, false) as ViewGroup

        // Relies on settings_row having the label, button and spinner as its first three children
        // in this order, or the casts fail.
        val labelView = row.getChildAt(0) as TextView
        val button = row.getChildAt(1) as Button
        val spinner = row.getChildAt(2) as Spinner

        if (isNewRow) {
            labelView.typeface = ResourcesCompat.getFont(labelView.context, R.font.opensansregular)
            labelView.isAllCaps = true
            labelView.setTextColor(Color.GRAY)
        }

        labelView.text = item.label

        // Only the control the entry uses is made visible; rows of the other type are never
        // recycled into this one, because of the per-layout view types.
        if (item.layoutType == LayoutType.SPINNER) {
            spinner.visibility = View.VISIBLE
            when (item) {
                AvailableSettings.LANGUAGE -> initLanguageSpinner(spinner, configuration)
                AvailableSettings.UNITS -> initUnitSpinner(spinner)
                else -> throw UnsupportedOperationException("${item.name} Does not have a spinner!")
            }
        } else {
            // The theme colours are applied once per inflated row.
            if (isNewRow) BaseApp.theme().setColorsOnButtonOverWhite(button)

            val pad = (3 * ImageUtils.getDensity()).roundToInt()
            button.setPadding(pad, 0, pad, 0)

            button.visibility = View.VISIBLE
            button.maxLines = 1
            button.ellipsize = TextUtils.TruncateAt.END
            // Caps the button at 200dp, e.g. 400px at density 2.0, and ellipsises one line so a
            // long member label does not push the label aside.
            button.maxWidth = (200 * ImageUtils.getDensity()).roundToInt()

            button.text = getButtonText(item)
            // A null listener is set for entries that have none, which clears any listener left on
            // a recycled button.
            button.setOnClickListener(getClickListener(item))
        }

        return row

    }

    private fun getButtonText(item: AvailableSettings): String? {
        return when (item) {
            AvailableSettings.MEMBER -> entityName
            AvailableSettings.CONTENTS -> t("Label_wdaa_update_now")
            AvailableSettings.RATE -> t("Label_wdaa_Go")
            AvailableSettings.PIN -> t("Label_wdaa_settings_change")
            AvailableSettings.VERSION -> getVersionName(context)
            AvailableSettings.ADMIN -> t("Label_wdaa_Go")
            AvailableSettings.SIGN_OUT -> t("Label_wdaa_Go")
            AvailableSettings.CLEAR_CHECKIN -> t("clear")
            // Spinner entries have no button text; setupRow only calls this for button rows and
            // setupTextRow only for VERSION.
            AvailableSettings.LANGUAGE, AvailableSettings.UNITS -> throw UnsupportedOperationException("${item.name} doesn't have a button text")
        }
    }

    private fun getClickListener(item: AvailableSettings): View.OnClickListener? {
        return when (item) {
            AvailableSettings.MEMBER -> object : View.OnClickListener {
                override fun onClick(v: View) {
                    // When checkInMaintenanceAndAlert returns true the click is dropped; the same
                    // guard protects CONTENTS and PIN, but not RATE, ADMIN, SIGN_OUT or
                    // CLEAR_CHECKIN.
                    if (GuestHelper.get().checkInMaintenanceAndAlert(context as Activity, false)) return
                    ImageCache.init(CFApp.storedContext)

                    // The stream is started by subscribeErrors, which receives TAG and the label
                    // "Change Member".
                    changeLocationInteractor.changeLocation(context, false)
                            .subscribeErrors(TAG, "Change Member")
                }
            }
            AvailableSettings.CONTENTS -> object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (GuestHelper.get().checkInMaintenanceAndAlert(context as Activity, false)) return
                    BaseApp.clearAndDownloadContents(context)
                }
            }
            AvailableSettings.RATE -> object : View.OnClickListener {
                override fun onClick(v: View) {
                    GooglePlayUris.tryOpenForPackage(context)
                }
            }
            AvailableSettings.PIN -> object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (GuestHelper.get().checkInMaintenanceAndAlert(context as Activity, false)) return
                    Pin.showPinDialog(context)
                }
            }
            AvailableSettings.ADMIN -> object : View.OnClickListener {
                override fun onClick(v: View) {
                    GuestHelper.get().startGuestAdminActivity(context)
                }
            }
            AvailableSettings.SIGN_OUT -> object : View.OnClickListener {
                override fun onClick(v: View) {
                    confirmSignOut(context)
                }
            }
            AvailableSettings.CLEAR_CHECKIN -> object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Resets the integration straight away, before the chained check-out below is
                    // subscribed.
                    CheckinPestanaIntegration.reset()
                    // Once the check-out has written, re-registers the checked-out user with
                    // isPreCheckinValidated cleared; the settings screen reloads only when that
                    // completes.
                    getCheckinManager().checkOut()
                            .andThen(userRepo.userObservable.filter { it.pmsReservationNumber == null }.firstOrError())
                            .flatMapCompletable { userRepo.register(it.copy(isPreCheckinValidated = false)) }
                            .doOnComplete { (context as? SettingsActivity)?.reload() }
                            .subscribeErrors(TAG, "Clear isPreCheckinValidated")
                }
            }
            else -> {
                // Reached for LANGUAGE, UNITS and VERSION, none of which renders a button.
                Log.w(TAG, "${item.name} does not have a click listener")
                null
            }
        }
    }

    private fun initUnitSpinner(unitSpinner: Spinner) {
        // The spinner positions follow UnitUtils.System.values() order, which both the initial
        // selection and the listener rely on.
        val systems = UnitUtils.System.values()
        val adapter = object : ArrayAdapter<UnitUtils.System>(context, R.layout.unit_spinner_item, systems) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                    labelled(super.getView(position, convertView, parent), position)

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
                    labelled(super.getDropDownView(position, convertView, parent), position)

            private fun labelled(view: View, position: Int): View {
                (view as? TextView)?.text = systems[position].name
                return view
            }
        }
        adapter.setDropDownViewResource(R.layout.unit_spinner_item)
        unitSpinner.adapter = adapter
        // The stored system's ordinal is its index in values(), so the spinner opens on the
        // current choice.
        unitSpinner.setSelection(UnitUtils.getSystem().ordinal)
        unitSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Saves the selected system at once; no reload is triggered, unlike the language
                // spinner.
                UnitUtils.setSystem(systems[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    companion object {
        @JvmStatic fun setSystemLangInBackgroundIfGuestPhone(context: Context, languageCode: String) {
            // Currently a no-op.
        }

        /**
         * The tag used for this adapter's log lines and for the subscribeErrors calls.
         */
        private val TAG = SettingsAdapter::class.java.simpleName

        @JvmStatic
        val defaultOptions: List<AvailableSettings>
            get() {
                val config = ConfigurationManager.getConfiguration()!!

                // Entries start in this order and are then removed when they do not apply; ADMIN,
                // SIGN_OUT and VERSION are never included here. For example, with one language, a
                // member change not allowed, allowCustomerSet false and no check-in, the result is
                // [UNITS, CONTENTS, RATE].
                val res = mutableListOf(PIN, MEMBER, LANGUAGE, UNITS, CONTENTS, RATE, CLEAR_CHECKIN)

                // Hides the language spinner when there are no languages or only one to choose
                // from.
                if (config.langs.size <= 1) res.remove(LANGUAGE)

                // MEMBER is shown only when the configuration allows changing member and a member
                // was already chosen.
                if (!config.canChangeMember() || !Registry.hasChosenMember) {
                    res.remove(MEMBER)
                }

                if (!BuildConfig.allowCustomerSet) res.remove(PIN)

                if (!getCheckinManager().isCheckedIn) res.remove(CLEAR_CHECKIN)

                return res
            }

        /**
         * Public so other screens can reuse the language spinner; runnable runs after each real
         * language change.
         */
        fun initLanguageSpinner(spinner: Spinner, configuration: Configuration, runnable: Runnable? = null) {
            val context = spinner.context
            val ls = LanguageSet(context.applicationContext, configuration)

            val langAdapter = CFArrayAdapter(context, R.layout.unit_spinner_item, ls.langs)
            langAdapter.setDropDownViewResource(R.layout.unit_spinner_item)
            spinner.adapter = langAdapter
            // The listener is cleared while the current language is selected without animation, so
            // setting up the spinner does not itself count as a change.
            spinner.onItemSelectedListener = null
            spinner.setSelection(ls.indexOfCurrentLang, false)
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {}
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // Selecting the language already in use does nothing, which avoids a reload
                    // loop after reload() rebuilds this spinner.
                    if (Localization.getCurrentLang() == ls.langs[position]) return
                    ls.setNewLanguage(position)

                    (context as? SettingsActivity)?.reload()
                    runnable?.run()
                }
            }
        }

        /**
         * Returns null, after logging a warning, when the package manager cannot find this app's
         * own package.
         */
        internal fun getVersionName(context: Context): String? {
            try {
                val packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                val versionName = packageInfo.versionName
                val versionCode = packageInfo.versionCode

                // Builds e.g. "Harborline version 2.1 build 42 source 1912061157 Dev": "source" is
                // shown only when versionCode differs from SOURCE_VERSION, the server name only when
                // it is not Prod, and nulls are dropped before joining with spaces.
                return "Harborline version $versionName build ${listOfNotNull(
                        packageInfo.versionCode.toString(),
                        if (versionCode != BuildConfig.SOURCE_VERSION) "source ${BuildConfig.SOURCE_VERSION}" else null,
                        run {
                            val s = AppObservables.build.server
                            if (s == Server.Prod) null else s
                        }?.name,
                        null,
                        null,
                        null
                ).joinToString(" ")}"
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w(TAG, e)
            }

            return null
        }

        fun confirmSignOut(context: Context) {
            // Sign-out runs only on "yes"; "no", back or a touch outside dismisses the dialog and
            // does nothing.
            AlertDialog.Builder(context)
                    .setTitle(t("label_wdaa_sign_out"))
                    .setMessage(t("label_wdaa_sign_out_confirm"))
                    .setPositiveButton(t("Label_wdaa_yes")) { _, _ -> GuestHelper.get().signOut(context) }
                    .setNegativeButton(t("Label_wdaa_no"), null)
                    .setCancelable(true)
                    .show()
        }

        /**
         * Resolves the check-in repository from the global Koin context on each call, so the
         * companion can use it without an injected instance.
         */
        internal fun getCheckinManager(): CheckinNoniusRepositoryInterface {
            return StandAloneContext.getKoin().koinContext.get()
        }
    }
}
