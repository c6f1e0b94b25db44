/*
 * An internal exception whose data-class equality and toString cover both needed and free space.
 */
package com.raltalor.purple.android.content

internal data class NotEnoughFreeSpaceException(val neededSpace: Long, val freeSpace: Long) :
    Exception()
