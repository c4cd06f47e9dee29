package com.renleren.common.utils

import java.util.Locale

object LocalizationUtils {
    /** A language by its code (e.g. "en", "pt-BR"); shown by its own name. */
    data class Lang(val code: String) {
        override fun toString(): String = Locale.forLanguageTag(code).let { locale ->
            locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }
        }
    }
}
