/*
 * A Retrofit converter that accepts plain JSON and also JSONP-wrapped replies.
 */
package com.zalletra.checkinnonius

import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/** Gson converter for JSONP replies: strips `callback(` ... `)` around the JSON. */
class GsonPConverterFactory(private val gson: Gson = Gson()) : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
        Converter<ResponseBody, Any?> { body ->
            val text = body.string().trim()
            // A text such as cb({"a":1}); gives {"a":1}: everything after the first "(" and before
            // the last ")".
            val json = if (text.startsWith("{") || text.startsWith("[")) text
            else text.substringAfter("(").substringBeforeLast(")")
            // Decoded into the type Retrofit asks for.
            gson.fromJson<Any?>(json, type)
        }
}
