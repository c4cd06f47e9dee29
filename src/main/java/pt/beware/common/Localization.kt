package pt.beware.common

import com.renleren.common.CFApp
import com.renleren.common.utils.LocalizationUtils
import com.zalletra.services.AppDatabaseHelper
import java.util.Locale

/**
 * The app's translations (language code → key → text), read from the local store. The current
 * language is the one chosen, else the device's, else English, else the first one there is.
 */
object Localization {
    private const val LANG_KEY = "routecore_current_lang"

    @Volatile
    private var translations: Map<String, Map<String, String>>? = null

    private fun all() = translations ?: AppDatabaseHelper.getHelper().readTranslations().also { translations = it }

    internal fun reload() {
        translations = null
    }

    fun isEmpty(): Boolean = all().values.all { it.isEmpty() }

    fun getCurrentLanguage(): String? {
        val langs = all().keys
        return listOf(CFApp.appPreferences.getString(LANG_KEY, null), Locale.getDefault().language, "en")
                .firstOrNull { it in langs } ?: langs.sorted().firstOrNull()
    }

    fun getCurrentLang(): LocalizationUtils.Lang? = getCurrentLanguage()?.let { LocalizationUtils.Lang(it) }

    fun setCurrentLang(lang: LocalizationUtils.Lang) = CFApp.appPreferences.edit().putString(LANG_KEY, lang.code).apply()

    private fun find(key: String): String? = all()[getCurrentLanguage()]?.get(key)

    /** The text of [key], or the key itself. */
    fun getString(key: String): String = find(key) ?: key

    /** The text of [key], or [fallbackText]. */
    fun tf(key: String, fallbackText: String): String = find(key) ?: fallbackText

    /** [keyOrText] translated when it is a key, as it is when not; when null or empty, the text of [fallbackKey]. */
    fun ttf(keyOrText: String?, fallbackKey: String): String =
            keyOrText?.takeIf { it.isNotEmpty() }?.let { find(it) ?: it } ?: getString(fallbackKey)

    fun tOtherLangs(key: String): String = tOtherLangs(key, key)

    /** The text of [key] in the current language, else in any other, else [default]. */
    fun tOtherLangs(key: String, default: String): String =
            find(key) ?: all().values.firstNotNullOfOrNull { it[key] } ?: default
}
