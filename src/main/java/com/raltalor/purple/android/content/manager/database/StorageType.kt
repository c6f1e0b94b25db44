package com.raltalor.purple.android.content.manager.database

/**
 * Kind of a storage volume: the device's internal storage or a removable one (e.g. an SD card).
 */
enum class StorageType {
    INTERNAL,
    EXTERNAL
}
