package com.raltalor.purple.android.tracking

data class AttributeConfig(
    @g3.c_2("enabled")
    val enabled: Boolean? = null,
    @g3.c_2("templates")
    val templates: MutableMap<String, String> = mutableMapOf(),
    @g3.c_2("parameters")
    private val parameters: MutableMap<String, String> = mutableMapOf()
) {

    companion object
}
