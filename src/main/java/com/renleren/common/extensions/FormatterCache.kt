/*
 * Caches one localized threetenbp formatter per locale and style, building each on first request.
 */
package com.renleren.common.extensions

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

object FormatterCache {
    enum class Style(internal val create: () -> DateTimeFormatter) {
        MediumDate({ DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM) }),
        ShortTime({ DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT) })
    }

    private val cache = ConcurrentHashMap<Pair<Locale, Style>, DateTimeFormatter>()

    /**
     * The key pairs the locale with the style, for example (FRANCE, MediumDate); a formatter is
     * built only when that pair is missing.
     */
    fun get(locale: Locale, style: Style): DateTimeFormatter = cache.getOrPut(locale to style) { style.create().withLocale(locale) }
}
