/*
 * Reads one content.xml into a ContentBundle twice and checks that both reads, and a copy sent
 * through a Parcel, are equal, so equals and the Parcelable round trip cover the fields the XML
 * fills.
 */
package com.raltalor.purple.android.commons.bundle

import android.os.Parcel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.simpleframework.xml.core.Persister

/** The content.xml of the stub server's issue package, read as the reader's content bundle loader reads it. */
@RunWith(RobolectricTestRunner::class)
class ContentBundleTest {

    private fun read() = Persister().read(ContentBundle::class.java, File("stubs/server/data/issues/issue-2026-12/content.xml"), false)
        .also { ContentBundleUtils.linkNavigationNodes(it) }

    @Test
    fun `a bundle equals the same content read again and its parcel copy`() {
        val bundle = read()
        assertEquals(bundle, read())
        val parcel = Parcel.obtain()
        parcel.writeParcelable(bundle, 0)
        // Rewinds the parcel, since reading from the write end would find no data.
        parcel.setDataPosition(0)
        assertEquals(bundle, parcel.readParcelable<ContentBundle>(ContentBundle::class.java.classLoader))
    }
}
