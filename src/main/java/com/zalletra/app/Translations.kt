package com.zalletra.app

/** Translates a key; BaseApp points it at the hotel's translations (the key itself in demo mode). */
var t: (String) -> String = { it }

fun String.t(): String = t(this)

fun T(key: String): String = t(key)
