@file:JvmName("XmlPullParserKt")

package com.raltalor.purple.android.content

import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

/**
 * Reads the XML document from [inputStream] with this parser (namespaces off) and returns the result of [block].
 */
internal fun <T> XmlPullParser.parseXml(inputStream: InputStream, block: XmlPullParser.() -> T): T {
    inputStream.use {
        setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        setInput(it, null)
        return block()
    }
}

/**
 * Requires the parser to be at the start tag [name] and returns the result of [block] reading it.
 */
internal fun <T> XmlPullParser.readTag(name: String, block: XmlPullParser.() -> T): T {
    require(XmlPullParser.START_TAG, null, name)
    return block()
}

/**
 * Returns the value of the attribute [name] of the current tag, or `null`.
 */
internal fun XmlPullParser.readAttribute(name: String): String? = getAttributeValue(null, name)

/**
 * Calls [block] with the name of each child tag of the current tag, the parser standing on the child's start tag.
 * Children that [block] leaves unread are skipped. Returns with the parser on the current tag's end tag.
 */
internal fun XmlPullParser.forEachChildTag(block: (String) -> Unit) {
    val parentDepth = depth
    while (true) {
        val event = next()
        if (event == XmlPullParser.END_DOCUMENT) return
        if (event == XmlPullParser.END_TAG && depth == parentDepth) return
        if (event == XmlPullParser.START_TAG && depth == parentDepth + 1) {
            block(name)
            if (eventType == XmlPullParser.START_TAG && depth == parentDepth + 1) {
                skipTag()
            }
        }
    }
}

private fun XmlPullParser.skipTag() {
    var level = 1
    while (level > 0) {
        when (next()) {
            XmlPullParser.START_TAG -> level++
            XmlPullParser.END_TAG -> level--
            XmlPullParser.END_DOCUMENT -> return
        }
    }
}
