/*
 * Turns plain text into styled spans. Phone numbers are first rewritten as Markdown links, the
 * text is parsed into a CommonMark node tree, and a visitor renders that tree into a span builder
 * using the shared configuration. The configuration combines the theme, a link resolver, a network
 * image loader backed by a caching HTTP client, and an optional image size resolver. Each
 * collaborator is created lazily on first use and then reused.
 */
package com.zalletra.common

import android.content.Context
import android.graphics.Color
import com.renleren.common.utils.UrlUtils
import okhttp3.OkHttpClient
import org.commonmark.parser.Parser
import ru.noties.markwon.SpannableBuilder
import ru.noties.markwon.SpannableConfiguration
import ru.noties.markwon.il.AsyncDrawableLoader
import ru.noties.markwon.il.NetworkSchemeHandler
import ru.noties.markwon.renderer.ImageSizeResolver
import ru.noties.markwon.spans.SpannableTheme

class CommonMarkImplementation(val context: Context, private val imageSizeResolver: ImageSizeResolver? = null) : CommonMark {

    private val phoneNumberNormalizer by lazy { PhoneNumberNormalizer(context) }
    private val cachingOkHttpClient: OkHttpClient by lazy { createCachingOkHttpClient() }
    private val parser: Parser by lazy { createParser() }

    val theme: SpannableTheme by lazy {
        SpannableTheme
                .builderWithDefaults(context)
                .tableBorderColor(Color.GRAY)
                .tableOddRowBackgroundColor(Color.WHITE)
                .build()
    }

    val configuration: SpannableConfiguration by lazy {
        SpannableConfiguration.builder(context)
                .also {

                    it.theme(theme)

                    // Each tapped link goes to UrlUtils.tryAll with the tapped view's own context,
                    // not the context held by this class.
                    it.linkResolver { v, link -> UrlUtils.tryAll(v.context, link) }


                    val asyncDrawableLoader = AsyncDrawableLoader.builder()
                            .addSchemeHandler(NetworkSchemeHandler.create(cachingOkHttpClient))
                            .build()
                    it.asyncDrawableLoader(asyncDrawableLoader)

                    // When no resolver is passed in, the builder's default image sizing stays in
                    // effect.
                    if (imageSizeResolver != null) it.imageSizeResolver(imageSizeResolver)

                }.build()
    }

    override fun convertToSpans(text: CharSequence): CharSequence {

        // Normalizing comes before parsing so that phone numbers become ordinary link nodes, which
        // the link resolver then handles.
        val input = phoneNumberNormalizer.convertPhoneNumbersToMarkdownLinks(text.toString())
        val builder = SpannableBuilder()
        val node = parser.parse(input)
        // Rendering appends to the builder, and the text returned below is what the visitor
        // accumulated.
        node.accept(AllLineBreaksVisitor(configuration, builder))
        return builder.text()
    }
}
