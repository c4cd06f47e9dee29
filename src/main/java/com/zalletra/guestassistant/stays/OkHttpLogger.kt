package com.zalletra.guestassistant.stays

import com.renleren.common.utils.Log
import okhttp3.logging.HttpLoggingInterceptor

/** OkHttp's log lines, under [tag]. */
internal fun okHttpLogger(tag: String) = HttpLoggingInterceptor.Logger { Log.d(tag, it) }
