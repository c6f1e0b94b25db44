/*
 * Two publication kinds used on the GraphQL side: KIOSK, CHANNEL.
 */
package com.raltalor.purple.android.catalog.graphql

enum class PublicationType {
    KIOSK,
    CHANNEL,
}
