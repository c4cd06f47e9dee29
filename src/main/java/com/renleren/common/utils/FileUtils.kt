package com.renleren.common.utils

import android.content.res.Resources

object FileUtils {
    /** Names in the assets folder at path (null = the assets root). */
    fun assetsFileList(resources: Resources, path: String?): List<String> = resources.assets.list(path ?: "")?.toList().orEmpty()
}
