package com.raltalor.purple.android.content.manager.database

/**
 * Algorithm of the checksum stored for a package file.
 */
enum class ChecksumType {
    MD5,
    SHA1,
    SHA256,
    NONE
}
