package com.raltalor.purple.android.content.manager

import com.raltalor.purple.android.content.manager.database.Storage

/**
 * Interface that exposes the existing [Storage] volumes of the device.
 */
public interface StorageProvider {

    /**
     * Returns all detected [Storage] volumes available on this device.
     */
    public fun getStorages(): List<Storage>
}
