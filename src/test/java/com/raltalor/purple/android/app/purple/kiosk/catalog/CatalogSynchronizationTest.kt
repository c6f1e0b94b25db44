/*
 * Checks the catalog synchronization that the app schedules when it starts. The test waits until
 * the unique work finishes, then compares the Room catalog database with the stub server's catalog
 * files. One case checks publications, issues and each issue's assets against publications.json
 * and issues.json. In the other case publications.json is missing from the served copy, so the
 * work must fail and store no publications.
 */
package com.raltalor.purple.android.app.purple.kiosk.catalog

import androidx.room.Room
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonParser
import com.raltalor.purple.android.MainActivity
import com.raltalor.purple.android.PurpleApplication
import com.raltalor.purple.android.StartTestBase
import com.raltalor.purple.android.catalog.CatalogModule
import com.raltalor.purple.android.catalog.db.catalog.CatalogDatabase
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The catalog synchronization the program starts with, against the stub server's catalog. */
abstract class CatalogSynchronizationTestBase : StartTestBase() {

    /**
     * The application of the running test, looked up on each access.
     */
    private val application get() = RuntimeEnvironment.getApplication() as PurpleApplication

    /**
     * Waits until the first WorkInfo of the unique work is finished (SUCCEEDED, FAILED or
     * CANCELLED). Until then takeIf gives null, including while no work is enqueued yet, so
     * polling goes on.
     */
    protected fun MainActivity.synchronization(): WorkInfo.State = waitFor("catalog synchronization") {
        // get() blocks on the ListenableFuture until the WorkManager query returns.
        WorkManager.getInstance(application).getWorkInfosForUniqueWork(CatalogSynchronizationScheduler.WORK_NAME).get()
            .firstOrNull()?.state?.takeIf { it.isFinished }
    }

    /**
     * Opens the database file the app writes by its name. Main-thread queries are allowed because
     * the test reads on the test thread. Each call builds a new database instance.
     */
    protected fun catalogDatabase(): CatalogDatabase =
        Room.databaseBuilder(application, CatalogDatabase::class.java, CatalogModule.DATABASE_NAME).allowMainThreadQueries().build()
}

@RunWith(RobolectricTestRunner::class)
class CatalogSynchronizationTest : CatalogSynchronizationTestBase() {

    @Test
    fun `the synchronization fills the catalog database with the publications and issues of the catalog`() {
        assertEquals(WorkInfo.State.SUCCEEDED, startApp().synchronization())
        val catalog = File("stubs/server/data/catalog")
        // The expected values come from the unedited stub data, the same files the server serves
        // for status available.
        val publications = JsonParser.parseString(File(catalog, "publications.json").readText()).asJsonArray.map { it.asJsonObject }
        val issues = JsonParser.parseString(File(catalog, "issues.json").readText()).asJsonArray.map { it.asJsonObject }
        val database = catalogDatabase()
        // Compared as sets, so row order and duplicates do not matter. Only id and name of each
        // publication are checked.
        assertEquals(
            publications.map { it["id"].asString to it["name"].asString }.toSet(),
            database.publicationDao().getAll().map { it.id to it.name }.toSet(),
        )
        assertEquals(
            issues.map { it["id"].asString to it["publicationId"].asString }.toSet(),
            database.issueDao().getAll().map { it.id to it.publicationId }.toSet(),
        )
        // One set of resource ids per issue, in the order of issues.json, against the asset ids
        // the database holds for the same issue. An issue without resources expects an empty set.
        assertEquals(
            issues.map { issue -> issue["resources"].asJsonArray.map { it.asJsonObject["id"].asString }.toSet() },
            issues.map { issue -> database.assetDao().getIssueAssets(issue["id"].asString).map { it.id }.toSet() },
        )
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available")
    }
}

@RunWith(RobolectricTestRunner::class)
class CatalogSynchronizationErrorTest : CatalogSynchronizationTestBase() {

    @Test
    fun `an error answer of the catalog fails the synchronization and leaves the database empty`() {
        assertEquals(WorkInfo.State.FAILED, startApp().synchronization())
        // A failed synchronization must leave no publications behind.
        assertEquals(emptyList<Any>(), catalogDatabase().publicationDao().getAll())
    }

    /**
     * Deletes publications.json only from the temporary copy that serve makes, so the shared stub
     * data stays intact for the other tests.
     */
    companion object {
        /** Serves the stub server's data less its publications: the catalog answers queries for them with an error. */
        @BeforeClass
        @JvmStatic
        fun startServer() = serve("available") { data ->
            File(data, "catalog/publications.json").delete()
        }
    }
}
