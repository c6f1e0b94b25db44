package com.raltalor.purple.android.ui.web

/**
 * The message logged when [json] could not be parsed ([exception]).
 */
internal class JavaScriptApiUtilParseAsClosure(
    private val json: String?,
    private val exception: Exception,
) : () -> Any? {

    override fun invoke(): Any? = "Could not parse '$json': ${exception.message}"
}
