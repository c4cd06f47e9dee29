package com.zalletra.common

import android.content.Context
import android.telephony.PhoneNumberUtils
import com.renleren.common.CFApp
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.commonmark.node.HardLineBreak
import org.commonmark.node.SoftLineBreak
import org.commonmark.parser.Parser
import ru.noties.markwon.Markwon
import ru.noties.markwon.SpannableBuilder
import ru.noties.markwon.SpannableConfiguration
import ru.noties.markwon.renderer.SpannableMarkdownVisitor
import java.io.File

interface CommonMark {
    fun convertToSpans(text: CharSequence): CharSequence
}

fun createParser(): Parser = Markwon.createParser()

/** An HTTP client with a 10 MB disk cache, for the images inside texts. */
fun createCachingOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .cache(Cache(File(CFApp.storedContext.cacheDir, "markdown-images"), 10L * 1024 * 1024))
        .build()

/** Renders every line break of the text as a new line, as the hotel wrote it. */
class AllLineBreaksVisitor(configuration: SpannableConfiguration, builder: SpannableBuilder) : SpannableMarkdownVisitor(configuration, builder) {
    override fun visit(softLineBreak: SoftLineBreak) = visit(HardLineBreak())
}

/** Turns the phone numbers of a text into Markdown links to dial them; links and URLs stay. */
class PhoneNumberNormalizer(val context: Context) {
    private val skipped = Regex("""!?\[[^\]]*]\([^)]*\)|<[^>]*>|\b\w+://\S+|\S+@\S+""")
    private val phone = Regex("""(?<![\w/.])\+?\(?\d[\d ().\-]{5,}\d(?![\w/])""")

    fun convertPhoneNumbersToMarkdownLinks(text: String): String {
        val out = StringBuilder()
        var last = 0
        skipped.findAll(text).forEach {
            out.append(link(text.substring(last, it.range.first))).append(it.value)
            last = it.range.last + 1
        }
        return out.append(link(text.substring(last))).toString()
    }

    private fun link(part: String) = phone.replace(part) {
        if (it.value.count(Char::isDigit) < 7) it.value
        else "[${it.value}](tel:${PhoneNumberUtils.normalizeNumber(it.value)})"
    }
}
