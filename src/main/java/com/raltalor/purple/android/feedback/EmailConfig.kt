package com.raltalor.purple.android.feedback

import com.google.gson.Gson

/**
 * Who receives the feedback e-mail: `email_feedback_config.json` of the app resources, else of the app's raw resources.
 */
data class EmailConfig(val recipients: Recipients) {

    data class Recipients(
        val to: List<String> = emptyList(),
        val cc: List<String> = emptyList(),
        val bcc: List<String> = emptyList()
    )

    companion object {
        fun parse(json: String): EmailConfig =
            checkNotNull(Gson().fromJson(json, EmailConfig::class.java)?.takeIf { it.recipients != null }) {
                "No recipients in e-mail config"
            }
    }
}
