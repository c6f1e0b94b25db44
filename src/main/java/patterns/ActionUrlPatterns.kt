package patterns

import java.util.regex.Pattern

/**
 * Patterns of the action URLs the app handles.
 *
 * Action URLs read `purple://<module>/<object>/.../<verb>`: module `app` for the app itself, `kiosk` for the
 * kiosk (issues, store, purchases, entitlement) and `content` for the opened issue. A query and a fragment
 * (`?align=...#element`) may follow each of them.
 */
object ActionUrlPatterns {

    /** An optional query and fragment at the end of an action URL. */
    private const val END = "(?:[?#].*)?$"

    // ---- app ----

    /** Opens the home screen. */
    @JvmField
    val HOME: Pattern = Pattern.compile("^purple://app/home/open$END")

    /** Goes back one screen. */
    @JvmField
    val BACK: Pattern = Pattern.compile("^purple://app/back$END")

    /** Shows the app menu. */
    @JvmField
    val MENU: Pattern = Pattern.compile("^purple://app/menu$END")

    /** Opens the app menu; it stays open if it is open. */
    @JvmField
    val MENU_OPEN: Pattern = Pattern.compile("^purple://app/menu/open$END")

    /** Closes the app menu; it stays closed if it is closed. */
    @JvmField
    val MENU_CLOSE: Pattern = Pattern.compile("^purple://app/menu/close$END")

    /** Opens the app menu when it is closed and closes it when it is open. */
    @JvmField
    val MENU_TOGGLE: Pattern = Pattern.compile("^purple://app/menu/toggle$END")

    /** The app menu (drawer) URLs under their older names. */
    @JvmField
    val OPEN_DRAWER: Pattern = MENU_OPEN

    @JvmField
    val CLOSE_DRAWER: Pattern = MENU_CLOSE

    @JvmField
    val TOGGLE_DRAWER: Pattern = MENU_TOGGLE

    /** Opens the settings screen. */
    @JvmField
    val SETTINGS_URL: Pattern = Pattern.compile("^purple://app/settings/open$END")

    /** Opens the privacy settings of the consent management platform. */
    @JvmField
    val PRIVACY_SETTINGS: Pattern = Pattern.compile("^purple://app/consent/privacy_manager/open$END")

    /** [PRIVACY_SETTINGS] under its older name. */
    @JvmField
    val CONSENT: Pattern = PRIVACY_SETTINGS

    /** Shares the app. */
    @JvmField
    val SHARE_APP: Pattern = Pattern.compile("^purple://app/share$END")

    /** Shares the app (with the verb spelled out). */
    @JvmField
    val SHARE_APP_ALIAS: Pattern = Pattern.compile("^purple://app/share/open$END")

    /** [SHARE_APP_ALIAS] under its older name. */
    @JvmField
    val SHARE_APP_ALT: Pattern = SHARE_APP_ALIAS

    /** Opens the pre-filled feedback mail. */
    @JvmField
    val FEEDBACK_URL: Pattern = Pattern.compile("^purple://app/feedback/mail/open$END")

    /** Registers the app for pushes. */
    @JvmField
    val REGISTER_PUSH_URL: Pattern = Pattern.compile("^purple://app/push/register$END")

    /** Hands a URL to the operating system; group 1 is the URL, URL-encoded. */
    @JvmField
    val EXTERNAL_URL: Pattern = Pattern.compile("^purple://app/open/external/url/([^/?#]+)$END")

    /** Opens a URL in the app's web view; group 1 is the URL, URL-encoded. */
    @JvmField
    val OPEN_URL: Pattern = Pattern.compile("^purple://app/open/url/([^/?#]+)$END")

    /** A page of the app's dynamic resources (`resource://dynamic/<path>`), shown in the app's web view. */
    @JvmField
    val INTERNAL_URL: Pattern = Pattern.compile("^purple://app/resource/dynamic/.*$")

    /** Opens the fallback page of the dynamic resources. */
    @JvmField
    val FALLBACK_URL: Pattern = Pattern.compile("^purple://app/fallback/open$END")

    /** A phone number to dial. */
    @JvmField
    val TEL_URL: Pattern = Pattern.compile("^tel:.+$")

    /** A blank page: taken by the app so that no web view loads it. */
    @JvmField
    val IGNORED_URL: Pattern = Pattern.compile("^about:blank$")

    /** A mail link: handed to the mail app instead of being loaded. */
    @JvmField
    val SKIPPED_URL: Pattern = Pattern.compile("^mailto:.*$")

    /** Opens a screen of the app; group 1 is the screen (`settings` or `info`). */
    @JvmField
    val OPEN: Pattern = Pattern.compile("^purple://app/(settings|info)/open$END")

    // ---- kiosk ----

    /**
     * Opens an issue: group 1 is `alias` or `by_external_id` (none for an issue id), group 2 the issue id,
     * alias or external id, group 3 the page to open first (`<id>`, `alias/<alias>` or `index/<index>`), if any.
     */
    @JvmField
    val OPEN_BY_ID: Pattern =
        Pattern.compile("^purple://kiosk/issue/(?:(alias|by_external_id)/)?([^/?#]+)(?:/page/([^?#]+?))?/open$END")

    /** Opens the store. */
    @JvmField
    val STORE: Pattern = Pattern.compile("^purple://kiosk/store/open$END")

    /** Opens the user's account page. */
    @JvmField
    val ACCOUNT: Pattern = Pattern.compile("^purple://kiosk/account/open$END")

    /** Opens the purchase page. */
    @JvmField
    val PURCHASE: Pattern = Pattern.compile("^purple://kiosk/purchase(?:/open)?$END")

    /** Buys a product; group 1 is the product id. */
    @JvmField
    val PRODUCT: Pattern = Pattern.compile("^purple://kiosk/product/([^/?#]+)/purchase$END")

    /** Restores the user's purchases. */
    @JvmField
    val RESTORE: Pattern = Pattern.compile("^purple://kiosk/purchases/restore$END")

    /** Opens the subscription page. */
    @JvmField
    val SUBSCRIPTION: Pattern = Pattern.compile("^purple://kiosk/subscription/open$END")

    /** Changes the plan of the user's subscription. */
    @JvmField
    val CHANGE_PLAN: Pattern = Pattern.compile("^purple://kiosk/subscription/plan/change$END")

    /** Opens the login. */
    @JvmField
    val LOGIN: Pattern = Pattern.compile("^purple://kiosk/entitlement/login/open$END")

    /** Opens the sign-up. */
    @JvmField
    val SIGNUP: Pattern = Pattern.compile("^purple://kiosk/entitlement/signup/open$END")

    /** An app action URL written under the kiosk module (`purple://kiosk/settings/open` etc.). */
    @JvmField
    val APP: Pattern = Pattern.compile("^purple://kiosk/(?:settings|info|menu|share|feedback|consent)(?:/.*)?$")

    // ---- entitlement: what the login page may trigger ----

    /** External URLs pass the login page's filter. */
    @JvmField
    val FIRST_PASS_THROUGH_PATTERN: Pattern = EXTERNAL_URL

    /** The feedback mail passes the login page's filter. */
    @JvmField
    val SECOND_PASS_THROUGH_PATTERN: Pattern = FEEDBACK_URL

    /** The privacy settings pass the login page's filter. */
    @JvmField
    val THIRD_PASS_THROUGH_PATTERN: Pattern = PRIVACY_SETTINGS

    // ---- content (the opened issue) ----

    /** Opens a page of the opened issue by id; group 1 is the page id. */
    @JvmField
    val PAGE_BY_ID: Pattern = Pattern.compile("^purple://content/page/([^/?#]+)/open$END")

    /** Opens a page of the opened issue by alias; group 1 is the page alias. */
    @JvmField
    val PAGE_BY_ALIAS: Pattern = Pattern.compile("^purple://content/page/alias/([^/?#]+)/open$END")

    /** Opens a page of the opened issue by index; group 1 is the page index. */
    @JvmField
    val PAGE_BY_INDEX: Pattern = Pattern.compile("^purple://content/page/index/(\\d+)/open$END")

    /** Bookmarks the current page. */
    @JvmField
    val ADD_BOOKMARK: Pattern = Pattern.compile("^purple://content/bookmark/add$END")

    /** Shares the current content. */
    @JvmField
    val SHARE: Pattern = Pattern.compile("^purple://content/share$END")

    /** Shares the opened issue. */
    @JvmField
    val SHARE_ISSUE: Pattern = Pattern.compile("^purple://content/issue/share$END")

    /** Shares a page; group 1 is the page alias, `.` for the current page. */
    @JvmField
    val SHARE_PAGE: Pattern = Pattern.compile("^purple://content/page/alias/([^/?#]+)/share$END")

    /** Opens the table of contents. */
    @JvmField
    val TOC: Pattern = Pattern.compile("^purple://content/toc/open$END")

    /**
     * Jumps to an element (the URL's fragment) of a page: group 1 is the bundle (`current`, `alias/<id>` or a
     * bundle alias), group 2 the page (`current`, `<id>`, `alias/<alias>` or `index/<index>`).
     */
    @JvmField
    val JUMP_TO_PAGE_ELEMENT: Pattern =
        Pattern.compile("^purple://content/bundle/((?:alias/)?[^/?#]+)/page/((?:alias/|index/)?[^/?#]+)/jump$END")

    /** Jumps to an element (the URL's fragment) of a bundle; group 1 is the bundle as in [JUMP_TO_PAGE_ELEMENT]. */
    @JvmField
    val JUMP_TO_ELEMENT: Pattern = Pattern.compile("^purple://content/bundle/((?:alias/)?[^/?#]+)/jump$END")

    /** A selector by alias; group 1 is the alias. */
    @JvmField
    val ALIAS_SELECTOR: Pattern = Pattern.compile("^alias/(.+)$")

    /** A selector by page index; group 1 is the index. */
    @JvmField
    val PAGE_INDEX_SELECTOR: Pattern = Pattern.compile("^index/(\\d+)$")
}
