/*
 * Image loader singleton. displayImage shows a bitmap from the memory cache at once, or clears the
 * view, then decodes the source on the IO scheduler and sets it on the main thread. The wanted map
 * keeps the last URL for each view, so a late load for an older URL is cached but not shown.
 * initUIL sets the context that content URIs need and adds a disk cache to the HTTP client.
 */
package com.renleren.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.LruCache
import android.widget.ImageView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.WeakHashMap
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Loads images into ImageViews off the main thread: http(s) through OkHttp with a disk cache,
 * other URIs (file, content, android.resource) or plain paths from the device. Decoded bitmaps are
 * kept in memory; a view shows only the last URL asked for it.
 */
object UIL {
    private const val TAG = "UIL"
    private var client = OkHttpClient()
    private var context: Context? = null
    /**
     * The cache size is in KiB and is one eighth of the heap limit; for example, a 256 MiB limit
     * gives 32768 KiB, and each bitmap weighs its byte count divided by 1024.
     */
    private val memory = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8 / 1024).toInt()) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount / 1024
    }
    /**
     * Weak keys, so remembering a view does not keep it in memory.
     */
    private val wanted = WeakHashMap<ImageView, String?>()

    @JvmStatic
    fun initUIL(context: Context) {
        this.context = context.applicationContext
        // HTTP responses are cached on disk under cacheDir/uil, up to 50 MiB.
        client = OkHttpClient.Builder().cache(Cache(File(context.cacheDir, "uil"), 50L * 1024 * 1024)).build()
    }

    @JvmStatic
    fun displayImage(url: String?, imageView: ImageView) {
        wanted[imageView] = url
        val cached = url?.let { memory.get(it) }
        // A cache miss sets null, clearing the view so an earlier image does not stay visible
        // while loading.
        imageView.setImageBitmap(cached)
        if (url == null || cached != null) return
        Single.fromCallable { open(url).use { BitmapFactory.decodeStream(it) } ?: throw IOException("Not an image: $url") }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bitmap ->
                memory.put(url, bitmap)
                // Set only if the view still wants this URL; a view asked for another URL in the
                // meantime keeps that one.
                if (wanted[imageView] == url) imageView.setImageBitmap(bitmap)
            }, { Log.w(TAG, "displayImage $url", it) })
    }

    private fun open(url: String): InputStream {
        val uri = Uri.parse(url)
        return when (uri.scheme) {
            "http", "https" -> {
                val response = client.newCall(Request.Builder().url(url).build()).execute()
                if (!response.isSuccessful) {
                    // The response is closed before throwing, since its body will never be read.
                    response.close()
                    throw IOException("HTTP ${response.code()} for $url")
                }
                // The caller's use block closes this stream after decoding.
                response.body()!!.byteStream()
            }
            // A string without a scheme is treated as a plain file path.
            null -> File(url).inputStream()
            else -> context!!.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $url")
        }
    }
}
