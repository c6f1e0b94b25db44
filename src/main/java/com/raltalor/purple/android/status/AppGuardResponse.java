/*
 * Carries the outcome of an app guard check: a result code plus, depending on the code, an update
 * URL or the app configuration. The constructor is private, so instances come only from the static
 * factories, each of which fixes one code. Only ok() sets the AppConfig and only updateRequired()
 * sets the URL; both stay null for every other code. Instances are immutable and
 * Java-serializable.
 */
package com.raltalor.purple.android.status;

import com.raltalor.purple.android.config.AppConfig;

import java.io.Serializable;

public class AppGuardResponse implements Serializable {

    /**
     * Fixed so that serialized responses stay readable across compatible class changes. A non-null
     * AppConfig must itself be serializable, or writing the object fails.
     */
    private static final long serialVersionUID = -8180445895631932970L;

    private final AppGuardResponseCode code;
    private final String updateUrl;
    private final AppConfig appConfig;

    private AppGuardResponse(AppGuardResponseCode code, String updateUrl, AppConfig appConfig) {
        this.code = code;
        this.updateUrl = updateUrl;
        this.appConfig = appConfig;
    }

    public static AppGuardResponse forbidden() {
        return new AppGuardResponse(AppGuardResponseCode.FORBIDDEN, null, null);
    }

    public static AppGuardResponse localeChanged() {
        return new AppGuardResponse(AppGuardResponseCode.LOCALE_CHANGED, null, null);
    }

    public static AppGuardResponse offline() {
        return new AppGuardResponse(AppGuardResponseCode.OFFLINE, null, null);
    }

    public static AppGuardResponse ok(AppConfig appConfig) {
        return new AppGuardResponse(AppGuardResponseCode.OK, null, appConfig);
    }

    public static AppGuardResponse unknown() {
        return new AppGuardResponse(AppGuardResponseCode.UNKNOWN, null, null);
    }

    public static AppGuardResponse updateRequired(String updateUrl) {
        return new AppGuardResponse(AppGuardResponseCode.UPDATE_REQUIRED, updateUrl, null);
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public AppGuardResponseCode getCode() {
        return code;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    @Override
    public String toString() {
        return String.format("AppGuardResponse{mCode=%s, mUpdateUrl='%s', mAppConfig=%s}",
                code, updateUrl, appConfig);
    }
}
