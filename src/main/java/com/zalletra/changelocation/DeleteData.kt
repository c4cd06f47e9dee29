package com.zalletra.changelocation

import com.renleren.common.utils.Log
import com.zalletra.services.AppDatabaseHelper
import java.sql.SQLException

/** Deletes the downloaded content of the member being left, so the next sync starts clean. */
internal fun deleteDataAction() {
    try {
        AppDatabaseHelper.getHelper().clearSomeTablesToChangeEntity()
    } catch (e: SQLException) {
        Log.w("ChangeLocation", e)
    }
}
