package com.zalletra.serializeutils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renleren.common.CFApp
import java.io.File
import java.lang.reflect.Type

interface FileStore<T> {
    fun read(): T?
    fun writeSync(value: T)
    fun clear()
}

/** Keeps one value as JSON in a file of the app's private files. */
class JSONFileStore<T>(private val name: String, private val type: Type, private val gson: Gson = Gson()) : FileStore<T> {
    private val file get() = File(CFApp.storedContext.filesDir, "$name.json")

    override fun read(): T? = file.takeIf { it.exists() }?.let { f ->
        try {
            f.reader().use { gson.fromJson<T>(it, type) }
        } catch (e: Exception) {
            null
        }
    }

    override fun writeSync(value: T) = file.writeText(gson.toJson(value, type))

    override fun clear() {
        file.delete()
    }
}

/** A store in a file named after the type it keeps. */
inline fun <reified T> makeStore(): JSONFileStore<T> = JSONFileStore(T::class.java.name, object : TypeToken<T>() {}.type)
