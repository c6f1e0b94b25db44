/*
 * A checked exception holding an integer error code and message, with Gson field names so it can
 * be filled from a JSON error body. getDisplayMessage turns the code into text to show the user,
 * using string resources from PurpleSettingKeys.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.raltalor.purple.android.app.purple.PurpleSettingKeys;

public class EntitlementApiError extends Exception {

    private static final long serialVersionUID = -83378676346268299L;

    @SerializedName("errorCode")
    private final Integer errorCode;

    @SerializedName("errorMessage")
    private final String errorMessage;

    /**
     * Code 1 with an empty message makes getDisplayMessage fall back to ENTITLEMENT_ERROR_1; the
     * Throwable message stays null because no super message is given.
     */
    public EntitlementApiError() {
        errorCode = 1;
        errorMessage = "";
    }

    public EntitlementApiError(final Integer errorCode, final String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public EntitlementApiError(final Integer errorCode, final String errorMessage, final Throwable cause) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getDisplayMessage(final Context context) {
        // Switching on the Integer unboxes it, so a null errorCode throws NullPointerException.
        // Codes 2 to 8 ignore errorMessage and use their own resource; any other code, for example
        // 0 or 9, shows ENTITLEMENT_ERROR_1.
        switch (errorCode) {
            case 1:
                // Only code 1 shows the message from the error itself, and only when it is
                // non-empty; code 1 with an empty message shows ENTITLEMENT_ERROR_1.
                return TextUtils.isEmpty(errorMessage) ? context.getString(PurpleSettingKeys.ENTITLEMENT_ERROR_1) : errorMessage;
            case 2:
                return context.getString(PurpleSettingKeys.ENTITLEMENT_ERROR_2);
            case 3:
                return context.getString(PurpleSettingKeys.ENTITLEMENT_ERROR_3);
            case 4:
                return context.getString(PurpleSettingKeys.ENTITLEMENT_ERROR_4);
            case 5:
                return context.getString(PurpleSettingKeys.ENTITLEMENT_ERROR_5);
            case 6:
                return context.getString(PurpleSettingKeys.ENTITLEMENT_ERROR_6);
            case 7:
                return context.getString(PurpleSettingKeys.ENTITLEMENT_ERROR_7);
            case 8:
                return context.getString(PurpleSettingKeys.ENTITLEMENT_ERROR_8);
            default:
                return context.getString(PurpleSettingKeys.ENTITLEMENT_ERROR_1);
        }
    }
}
