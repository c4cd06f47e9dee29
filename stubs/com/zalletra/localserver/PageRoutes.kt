/*
 * Part of the local stand-in server: its answers that are not JSON. The data's images (addresses on
 * the image host IMAGES, which every answer points at this server's "images/" through the app's
 * setting, as Server.url does) are generated placeholders: a PNG of one solid colour, chosen from
 * the image's path. The Pestana hotel cloud's account page (pestana/create-account) is a plain page.
 */
package com.zalletra.localserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.zalletra.app.Server
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

private const val IMAGES = "https://images.zalletra.example/"

private const val ACCOUNT_PAGE = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Pestana account</title></head>
<body><h1>Create your account</h1><p>Sign up at the reception or on the hotel's website to become a member.</p></body></html>
"""

/** [json] with the data's image addresses pointed at this server. */
internal fun localImages(json: String): String = json.replace(IMAGES, Server.url(IMAGES, "images/"))

private fun placeholder(path: String): ByteArray {
    val (width, height) = 320 to 200
    val colour = Color.HSBtoRGB((path.hashCode() and 0xFFFF) / 65536f, 0.5f, 0.8f)
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    image.setRGB(0, 0, width, height, IntArray(width * height) { colour }, 0, width)
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

private fun HttpExchange.send(type: String, bytes: ByteArray) {
    responseHeaders.add("Content-Type", type)
    sendResponseHeaders(200, bytes.size.toLong())
    responseBody.write(bytes)
}

internal fun HttpServer.pageContexts() {
    createContext("/images/") { exchange -> exchange.use { it.send("image/png", placeholder(it.requestURI.path)) } }
    createContext("/pestana/create-account") { exchange -> exchange.use { it.send("text/html; charset=utf-8", ACCOUNT_PAGE.toByteArray()) } }
}
