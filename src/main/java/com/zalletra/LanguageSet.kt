package com.zalletra

import android.content.Context
import com.renleren.common.utils.LocalizationUtils
import com.zalletra.app.AppObservables
import com.zalletra.services.Configuration
import pt.beware.common.Localization

/** The languages the configuration offers, and the switch to one of them. */
class LanguageSet(private val context: Context, configuration: Configuration) {
    val langs: List<LocalizationUtils.Lang> = configuration.langs.map { LocalizationUtils.Lang(it) }

    /** The position of the language in use; 0 when it is not among [langs]. */
    val indexOfCurrentLang: Int
        get() = langs.indexOf(Localization.getCurrentLang()).coerceAtLeast(0)

    /** Makes the language at [position] the app's language. */
    fun setNewLanguage(position: Int) {
        val lang = langs[position]
        Localization.setCurrentLang(lang)
        AppObservables.currentLanguage.onNext(lang)
    }
}
