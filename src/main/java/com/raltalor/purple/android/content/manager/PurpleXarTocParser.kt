/*
 * Builds a XAR table-of-contents model from its XML form using an Android pull parser. parse walks
 * the xar and toc elements, and readToC collects the top-level file entries. readFile recurses
 * into nested files and reads their data blocks through readData and readChecksum. The parse
 * helpers map text values to enums and throw on any value they don't list.
 */
package com.raltalor.purple.android.content.manager

import android.util.Xml
import com.raltalor.purple.android.content.forEachChildTag
import com.raltalor.purple.android.content.parseXml
import com.raltalor.purple.android.content.readAttribute
import com.raltalor.purple.android.content.readTag
import com.raltalor.xar.XarTocParser
import com.raltalor.xar.toc.model.ChecksumAlgorithm
import com.raltalor.xar.toc.model.Data
import com.raltalor.xar.toc.model.Encoding
import com.raltalor.xar.toc.model.File
import com.raltalor.xar.toc.model.SimpleChecksum
import com.raltalor.xar.toc.model.ToC
import com.raltalor.xar.toc.model.Type
import java.io.InputStream
import java.util.Date
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * A custom [XarTocParser].
 */
internal class PurpleXarTocParser : XarTocParser {
    /**
     * The style attribute is read before nextText, while the parser still sits on the start tag; a
     * missing style fails requireNotNull with IllegalArgumentException.
     */
    private fun readChecksum(parser: XmlPullParser): SimpleChecksum {
        val checksum = SimpleChecksum()
        checksum.style = parseChecksumAlgorithm(requireNotNull(parser.readAttribute("style")))
        checksum.value = parser.nextText()
        return checksum
    }

    private fun readData(parser: XmlPullParser): Data {
        val data = Data()
        // Numeric children go through toLong, so a non-numeric value throws NumberFormatException;
        // tag names outside the when leave data unchanged, and a repeated tag overwrites the
        // earlier value.
        parser.forEachChildTag { tagName ->
            when (tagName) {
                "length" -> data.length = parser.nextText().toLong()
                "offset" -> data.offset = parser.nextText().toLong()
                "size" -> data.size = parser.nextText().toLong()
                "encoding" -> data.encoding = parseEncoding(requireNotNull(parser.readAttribute("style")))
                "archived-checksum" -> data.archivedChecksum = readChecksum(parser)
                "extracted-checksum" -> data.extractedChecksum = readChecksum(parser)
            }
        }
        return data
    }

    /**
     * Nested file elements are read by recursion, so a directory's subtree is built depth-first
     * and children keep document order; a missing id fails with IllegalArgumentException.
     */
    private fun readFile(parser: XmlPullParser): File {
        val file = File()
        val children: MutableList<File> = ArrayList()
        file.id = requireNotNull(parser.readAttribute("id"))
        parser.forEachChildTag { tagName ->
            when (tagName) {
                "file" -> children.add(readFile(parser))
                "type" -> file.type = parseType(parser.nextText())
                "data" -> file.data = readData(parser)
                "name" -> file.name = parser.nextText()
            }
        }
        // children is assigned even when no nested file appeared, giving an empty list rather than
        // leaving the field unset.
        file.children = children
        return file
    }

    private fun readToC(parser: XmlPullParser): ToC {
        val toc = ToC()
        val files: MutableList<File> = ArrayList()
        parser.forEachChildTag { tagName ->
            if (tagName == "file") {
                files.add(readFile(parser))
            }
        }
        // creationTime records the moment of parsing, not a value taken from the XML.
        toc.creationTime = Date()
        toc.files = files
        return toc
    }

    /**
     * Expects xar as the root element with toc as its first child element; readToC's result is
     * carried out through both readTag blocks as the return value.
     */
    @Throws(XmlPullParserException::class)
    override fun parse(inputStream: InputStream): ToC {
        val parser: XmlPullParser = Xml.newPullParser()
        return parser.parseXml(inputStream) {
            nextTag()
            readTag("xar") {
                nextTag()
                val toc = readTag("toc") {
                    readToC(parser)
                }
                // Advances past the toc element to the next tag before the xar block returns.
                nextTag()
                return@readTag toc
            }
        }
    }

    /**
     * Upper-casing with Locale.ROOT makes the match case-insensitive whatever the device locale,
     * so "sha1" and "SHA1" both give SHA1; unknown names throw IllegalStateException via error.
     */
    private fun parseChecksumAlgorithm(checksumAlgorithmString: String): ChecksumAlgorithm {
        return when (checksumAlgorithmString.uppercase(Locale.ROOT)) {
            "NONE" -> ChecksumAlgorithm.NONE
            "SHA1" -> ChecksumAlgorithm.SHA1
            "MD5" -> ChecksumAlgorithm.MD5
            else -> error("unsupported checksum algorithm '$checksumAlgorithmString'")
        }
    }

    /**
     * Matching is exact and case-sensitive; both the bzip and bzip2 MIME types map to BZIP2.
     */
    private fun parseEncoding(encodingString: String): Encoding {
        return when (encodingString) {
            "application/octet-stream" -> Encoding.NONE
            "application/x-gzip" -> Encoding.GZIP
            "application/x-bzip2" -> Encoding.BZIP2
            "application/x-bzip" -> Encoding.BZIP2
            else -> error("unsupported encoding '$encodingString'")
        }
    }

    private fun parseType(typeString: String): Type {
        return when (typeString) {
            "file" -> Type.FILE
            "directory" -> Type.DIRECTORY
            else -> error("unsupported file type '$typeString'")
        }
    }
}
