/*
 * Replaces the app's dynamic launcher shortcuts with one for each open request that has a server
 * id. Each shortcut opens that request's screen with a VIEW action. On Android versions before 7.1
 * it does nothing.
 */
package com.zalletra.app

import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import com.renleren.common.CFApp
import com.zalletra.R
import com.zalletra.guestassistant.requests.Request
import com.zalletra.guestassistant.requests.RequestActivity

/** The guest's open requests as the app's shortcuts (launcher long-press), each opening its chat. */
object RequestShortcuts {
    fun setup(requests: List<Request>) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
        val context = CFApp.storedContext
        val manager = context.getSystemService(ShortcutManager::class.java) ?: return
        // Keeps list order and drops requests past the per-activity shortcut limit. An empty
        // result clears all dynamic shortcuts. Ids built from serverId keep one shortcut per
        // request across calls.
        manager.dynamicShortcuts = requests.filter { it.isOpen && it.serverId != null }
                .take(manager.maxShortcutCountPerActivity)
                .map { request ->
                    ShortcutInfo.Builder(context, "request_${request.serverId}")
                            .setShortLabel(request.typeName ?: t("your_request_details"))
                            .setIcon(Icon.createWithResource(context, R.drawable.ic_field_general))
                            .setIntent(RequestActivity.intent(context, request.serverId!!).setAction(android.content.Intent.ACTION_VIEW))
                            .build()
                }
    }
}
