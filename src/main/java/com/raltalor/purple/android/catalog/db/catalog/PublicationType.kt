/*
 * Kinds of publication the catalog distinguishes: kiosk or channel.
 */
package com.raltalor.purple.android.catalog.db.catalog

enum class PublicationType {
    KIOSK,
    CHANNEL
}
