/*
 * Fills a Mustache share-text template with the values stored under APP_NAME and CONTENT_NAME.
 * Callers get an instance from create, chain the setters in any order, then call build, which
 * renders the current values each time it is called.
 */
package com.raltalor.purple.android.presenter.storytelling.sharing

import com.samskivert.mustache.Mustache
import com.samskivert.mustache.Template
import java.util.LinkedHashMap

/**
 * Builder for retrieving a share text from a template.
 */
class ShareTextBuilder private constructor(urlTemplate: String?) {
    private val params: MutableMap<String, String> = LinkedHashMap()
    /**
     * A null template is treated as empty, and variables that are missing from params render as
     * empty text instead of failing.
     */
    private val template: Template = Mustache.compiler().defaultValue("").nullValue("")
        .compile(urlTemplate.orEmpty().trim())

    fun setAppName(appName: String): ShareTextBuilder {
        params["APP_NAME"] = appName
        return this
    }

    fun build(): String {
        return template.execute(params)
    }

    fun setContentName(contentName: String): ShareTextBuilder {
        params["CONTENT_NAME"] = contentName
        return this
    }

    companion object {
        fun create(urlTemplate: String?): ShareTextBuilder {
            return ShareTextBuilder(urlTemplate)
        }
    }
}
