package com.raltalor.purple.android.tracking

data class EventConfig(
    @g3.c_2("enabled")
    val enabled: Boolean? = null,
    @g3.c_2("templates")
    val templates: MutableMap<String, String> = mutableMapOf(),
    @g3.c_2("parameters")
    val parameters: MutableMap<String, String> = mutableMapOf()
) {

    companion object
}
