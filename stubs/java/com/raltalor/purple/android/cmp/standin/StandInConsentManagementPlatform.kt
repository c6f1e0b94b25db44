// Stand-in for the consent management platform (CMP) that an app ships as a plug-in: the outside consent-platform
// SDK (its consent screen, privacy settings and consent storage), which can't be had here. Its consent screen and its
// privacy settings are one small view each (a line of text, Accept and Decline); the one choice made there is kept in
// the app's settings store and answers for every vendor. An app declares it as its manifest meta-data (see README).
package com.raltalor.purple.android.cmp.standin

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.raltalor.purple.android.consent.CMPContext
import com.raltalor.purple.android.consent.ConsentDefaults
import com.raltalor.purple.android.consent.ConsentInfo
import com.raltalor.purple.android.consent.ConsentManagementPlatform
import com.raltalor.purple.android.consent.ConsentScreenEvent
import com.raltalor.purple.android.consent.ConsentStatus
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOf
import mu.KLogging

class StandInConsentManagementPlatform(cmpContext: CMPContext) : ConsentManagementPlatform(cmpContext) {

    companion object : KLogging() {
        private const val ACCEPTED_KEY = "standin_cmp_accepted"
    }

    private val changes = MutableSharedFlow<ConsentDefaults>(extraBufferCapacity = 1)

    /** The kept choice: true accepted, false declined, null none made yet. */
    private val accepted: Boolean?
        get() = cmpContext.settingsManager.getBooleanOrNull(ACCEPTED_KEY)

    override fun getConsentInfo(vendorId: String): ConsentInfo =
        ConsentInfo(vendorId, vendorGrant = accepted == true, purposeGrants = emptyMap())

    override fun getConsentStatus(vendorId: String): ConsentStatus =
        if (accepted == true) ConsentStatus.GRANTED else ConsentStatus.NOT_GRANTED

    override suspend fun grantConsent(activity: Activity, vendorId: String, purposeIds: List<String>) {
        throw UnsupportedOperationException("The consent is chosen on the consent screen and in the privacy settings")
    }

    override fun consentChanges(): Flow<ConsentDefaults> = changes

    override fun showConsentScreen(activity: Activity, consentContainer: Int): Flow<ConsentScreenEvent> =
        if (accepted != null) {
            flowOf(ConsentScreenEvent.Completed)
        } else {
            choice(activity, "We and our partners use your data for analytics and personalised content.")
        }

    override fun showPrivacySettings(activity: Activity, consentContainer: Int): Flow<ConsentScreenEvent> =
        choice(activity, "Privacy settings: you have ${if (accepted == true) "accepted" else "declined"} the use of your data.")

    /** Shows [text] with Accept and Decline; a choice is kept and sent as a change, and completes the flow. */
    private fun choice(activity: Activity, text: String): Flow<ConsentScreenEvent> = callbackFlow {
        val view = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).also { it.text = text })
            listOf("Accept" to true, "Decline" to false).forEach { (label, choice) ->
                addView(Button(activity).also { button ->
                    button.text = label
                    button.setOnClickListener {
                        logger.info { "Consent ${if (choice) "accepted" else "declined"}" }
                        cmpContext.settingsManager.putBoolean(ACCEPTED_KEY, choice)
                        changes.tryEmit(ConsentDefaults)
                        trySend(ConsentScreenEvent.Completed)
                        close()
                    }
                })
            }
        }
        send(ConsentScreenEvent.ShowView(view))
        awaitClose()
    }
}
