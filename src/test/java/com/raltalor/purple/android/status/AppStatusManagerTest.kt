/*
 * Checks what AppStatusManager.appStatus answers for each status the stub server reports.
 * appStatus copies the stub data folder to a temporary folder, rewrites the status in its
 * app_status.json, starts a StubServer on port 8097 over that copy and asks a newly built manager.
 * The server it started is kept in a field so that the @After method stops it. Each call starts a
 * server on the same port, so a test that calls appStatus twice stops the first server in between.
 */
package com.raltalor.purple.android.status

import android.content.Context
import com.raltalor.purple.android.catalog.graphql.GraphQLCatalogRepository
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl
import com.raltalor.purple.android.config.ResourceConfig
import com.raltalor.purple.android.dispatchers.DefaultDispatcherProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import locale.AppLocaleProvider
import metadata.MetadataManager
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.SharedPreferencesDataService
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AppStatusManagerTest {

    private val application = RuntimeEnvironment.getApplication()

    /**
     * Holds only the server of the last appStatus call, and stays null if no call got as far as
     * StubServer.start.
     */
    private var server: StubServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    /** The app status as the server at the app's manager base url answers it, from the data folder with [status]. */
    private fun appStatus(status: String): AppGuardResponse {
        // createTempFile gives a unique name. Deleting the empty file frees that name, since
        // copyRecursively throws when its target already exists.
        val data = File.createTempFile("data", "").apply { delete() }
        File("stubs/server/data").copyRecursively(data)
        val statusFile = File(data, "app_status.json")
        // Every quoted "available" in the copied file becomes the quoted status, so "locked"
        // yields a quoted locked, and the stubs on disk stay unchanged.
        statusFile.writeText(statusFile.readText().replace("\"available\"", "\"$status\""))
        server = StubServer.start(8097, data)
        // The same config goes to the manager and to the catalog repository, and it is the object
        // whose appConfig the OK check reads.
        val config = ResourceConfig(application, AppLocaleProvider(application), MetadataManager())
        val manager = AppStatusManager(
            application,
            config,
            ConnectivityServiceImpl(application),
            SharedPreferencesDataService(application.getSharedPreferences("test", Context.MODE_PRIVATE)),
            GraphQLCatalogRepository(OkHttpClient(), config, DefaultDispatcherProvider()),
            AppLocaleProvider(application),
        )
        // An OK answer must also have filled config.appConfig. Other codes are returned without
        // that check.
        return runBlocking { manager.appStatus() }.also { if (it.code == AppGuardResponseCode.OK) assertNotNull(config.appConfig) }
    }

    @Test
    fun `an available app is ok and gets its config`() {
        assertEquals(AppGuardResponseCode.OK, appStatus("available").code)
    }

    @Test
    fun `a locked app is forbidden and one that needs an update says so`() {
        assertEquals(AppGuardResponseCode.FORBIDDEN, appStatus("locked").code)
        // Without this stop the field would be overwritten by the next call, and stopServer would
        // then stop only the second server.
        server?.stop()
        assertEquals(AppGuardResponseCode.UPDATE_REQUIRED, appStatus("update_required").code)
    }
}
