/*
 * Splits package bundles by isPkar and classifies file names by fixed names, with every comparison
 * ignoring case. Part checks need both a prefix and a suffix, so "Pages-2.XML" is a pages part,
 * while "pages.xml" is the essential pages file and not a part.
 */
package com.raltalor.purple.android.content.manager

import app.content.store.isPkar
import com.raltalor.purple.android.content.manager.database.PackageBundle

/**
 * The sequence is lazy, so the filter runs again on each terminal operation; together with pkars,
 * every bundle falls in exactly one of the two.
 */
fun List<PackageBundle>.assets(): Sequence<PackageBundle> {
    return this.asSequence().filter { !it.isPkar() }
}

fun List<PackageBundle>.pkars(): Sequence<PackageBundle> {
    return this.asSequence().filter { it.isPkar() }
}

fun isPagesPartFile(fileName: String): Boolean {
    return fileName.startsWith("pages-", true) && fileName.endsWith(".xml", true)
}

fun isPagesFile(fileName: String): Boolean {
    return fileName.equals("pages.xml", true)
}

fun isTocPartFile(fileName: String): Boolean {
    return fileName.startsWith("TOC-", true) && fileName.endsWith(".xml", true)
}

fun isTocFile(fileName: String): Boolean {
    return fileName.equals("TOC.xml", true)
}

fun isTextCssFile(fileName: String): Boolean {
    return fileName.equals("text.css", true)
}

fun isTextPartFile(fileName: String): Boolean {
    return fileName.startsWith("text-", true) && fileName.endsWith(".css", true)
}

fun isPartFile(fileName: String): Boolean {
    return isPagesPartFile(fileName) || isTocPartFile(fileName) || isTextPartFile(fileName)
}

fun isEssentialFile(fileName: String): Boolean {
    return isPagesFile(fileName) || isTocFile(fileName) || isTextCssFile(fileName)
}
