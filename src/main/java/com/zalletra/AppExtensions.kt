package com.zalletra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.Button
import com.zalletra.common.EntityTheme
import io.reactivex.Observable

fun EntityTheme.asButtonOverWhite(button: Button) = setColorsOnButtonOverWhite(button)

/**
 * Emoji are drawn by the platform's own font here: the EmojiCompat library is not available, so
 * there is nothing to set up.
 */
@Suppress("UNUSED_PARAMETER")
fun initEmoji(context: Context) = Unit

/** Emits now, then at every minute the system clock ticks, while subscribed. */
fun minuteTicks(context: Context): Observable<Unit> = Observable.create<Unit> { emitter ->
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = emitter.onNext(Unit)
    }
    context.registerReceiver(receiver, IntentFilter(Intent.ACTION_TIME_TICK))
    emitter.setCancellable { context.unregisterReceiver(receiver) }
    emitter.onNext(Unit)
}
