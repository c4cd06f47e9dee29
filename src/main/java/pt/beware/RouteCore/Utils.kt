package pt.beware.RouteCore

import com.renleren.common.CFApp
import java.io.File

object Utils {
    /** Translation key of the "no internet" message a failed sync carries. */
    @JvmStatic
    var NO_INTERNET = "No internet connection"

    /** The file at [relative] in RouteCore's image folder (the folder itself for ""). */
    @JvmStatic
    fun getFullPath(relative: String): File? = File(File(CFApp.storedContext.filesDir, "images"), relative)
}
