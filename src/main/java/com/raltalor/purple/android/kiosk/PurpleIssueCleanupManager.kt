package com.raltalor.purple.android.kiosk

import javax.inject.Inject
import javax.inject.Singleton
import com.raltalor.purple.android.dispatchers.DispatcherProvider
import mu.KLogging
import persistence.PersistentDataService
import issues.DownloadableIssueService
import contentstate.ContentState
import contentstate.IssueStateListener
import kioskconfig.KioskConfigurationManager
import com.raltalor.purple.android.bookmarks.BookmarkRepository
import com.raltalor.purple.android.commons.ktx.createScope
import com.raltalor.purple.android.config.SettingsStore
import com.raltalor.purple.android.content.IssueInstallState
import issues.ContentIds
import issues.Issue
import com.raltalor.purple.android.lifecycle.AppLifecycleService
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import com.raltalor.purple.android.R

@Singleton
class PurpleIssueCleanupManager @Inject constructor(
    private val persistentDataService: PersistentDataService,
    private val issueContentManager: IssueContentManager,
    private val kioskConfigurationManager: KioskConfigurationManager,
    private val settingsManager: SettingsStore,
    private val bookmarkManager: BookmarkRepository,
    private val kioskManager: KioskManager,
    private val downloadableIssueService: DownloadableIssueService,
    dispatcherProvider: DispatcherProvider,
    appLifecycleService: AppLifecycleService
) : IssueCleanupManager, IssueStateListener {

    private val openIssueIds = mutableSetOf<String>()

    private val dispatcher: CoroutineDispatcher = dispatcherProvider.newDispatcher("CleanupManagerThread")

    private val scope: CoroutineScope = createScope(SupervisorJob(), dispatcher)

    init {
        issueContentManager.addIssueStateListener(this)
        // Runs the cleanup for each lifecycle state that passes the filter
        PurpleIssueCleanupManagerSpecialInlinedFilterClosure(appLifecycleService.lifecycleState)
            .onEach {
                if (isEnabled && mode != IssueCleanupManager.Mode.OFF) {
                    startIssueCleanup()
                }
            }
            .catch(PurpleIssueCleanupManagerClosure3())
            .launchIn(scope)
    }

    override val amount: Int
        get() = settingsManager.getIntRes(
            R.string.pref_kiosk_issue_cleanup_amount,
            kioskConfigurationManager.defaultAmount()
        )

    override val timeLimit: Int
        get() = settingsManager.getStringRes(
            R.string.pref_kiosk_issue_cleanup_time_limit,
            ""
        ).toIntOrNull() ?: kioskConfigurationManager.defaultTimeLimit()

    override val isEnabled: Boolean
        get() = kioskConfigurationManager.isDefaultEnabled

    override fun deleteIssue(issueId: String) {
        logger.debug(PurpleIssueCleanupManagerOnIssueCloseClosure(issueId))
        openIssueIds.remove(issueId)
        logger.info(PurpleIssueCleanupManagerOnIssueCloseClosure2(issueId, this))
    }

    override val mode: IssueCleanupManager.Mode
        get() {
            val rawMode = settingsManager.getStringRes(R.string.pref_kiosk_issue_cleanup_mode, "").ifEmpty { null }

            return if (rawMode != null) {
                IssueCleanupManager.Mode.parse(rawMode)
            } else {
                when (settingsManager.getBooleanOrNull("PREF_KIOSK_ISSUE_CLEANUP_ENABLED")) {
                    true -> IssueCleanupManager.Mode.AMOUNT
                    false -> IssueCleanupManager.Mode.OFF
                    null -> IssueCleanupManager.Mode.parse(kioskConfigurationManager.defaultMode())
                }
            }
        }


    override fun onContentStateChanged(
        contentId: String,
        oldState: ContentState,
        newState: ContentState
    ) {
        when (newState.installState) {
            IssueInstallState.NOT_INSTALLED -> {
                val issueId: String = ContentIds.from(contentId)
                openIssueIds.remove(issueId)
                removeIssueAccessTimestamp(issueId)
            }

            IssueInstallState.INDEXING -> {
                updateIssueAccessTimestamp(ContentIds.from(contentId))
            }

            else -> {
                // empty
            }
        }
    }

    fun getIssueAccessTimestamp(issue: Issue): Long {
        val defaultValue = issue.getFallbackTimestamp()
        val issueAccessTimestamp =
            persistentDataService.getLong(getAccessTimestampKey(issue.id), defaultValue)
        logger.trace(PurpleIssueCleanupManagerGetIssueAccessTimestampClosure(issue, issueAccessTimestamp))
        return issueAccessTimestamp
    }

    override fun protectIssue(issueId: String) {
        logger.debug(PurpleIssueCleanupManagerOnIssueOpenClosure(issueId))
        openIssueIds.add(issueId)
        updateIssueAccessTimestamp(issueId)
    }


    override fun getIssueAge(issue: Issue): Long =
        (System.currentTimeMillis() - getIssueAccessTimestamp(issue)).toDuration(DurationUnit.MILLISECONDS).inWholeDays

    fun updateIssueAccessTimestamp(issueId: String) {
        logger.trace(PurpleIssueCleanupManagerUpdateIssueAccessTimestampClosure(issueId))
        persistentDataService.putLong(getAccessTimestampKey(issueId), System.currentTimeMillis())
    }

    override fun isIssueProtected(issueId: String): Boolean {
        return openIssueIds.contains(issueId)
    }

    private fun getAccessTimestampKey(issueId: String): String {
        return ContentIds.from(issueId) + ISSUE_ID_SUFFIX_ACCESS_TIMESTAMP
    }

    private fun removeIssueAccessTimestamp(issueId: String) {
        logger.trace(PurpleIssueCleanupManagerRemoveIssueAccessTimestampClosure(issueId))
        persistentDataService.remove(getAccessTimestampKey(issueId))
    }

    private suspend fun issueCleanupIssues(): List<Issue> {
        val installIssues = issueContentManager.getIssueList()

        return issueContentManager.getStorages()
            .filter { storage ->
                issueContentManager.isStorageValid(storage)
            }
            .flatMap { storage ->
                issueContentManager.getPackagesInStorage(storage)
            }
            .mapNotNull { contentPackage ->
                downloadableIssueService.getIssue(ContentIds.from(contentPackage.id))
            }
            .filterNot { it.isLocked }
            .filterNot { issue -> installIssues.any { it.packageId == issue.getPackageId() } }
            .filter { issue -> bookmarkManager.getBookmarksForIssue(issue.id).isEmpty() }
            .sortedWith(IssueComparator(this))
            .toList()
    }

    private fun filterIssuesByMode(issues: Iterable<Issue>): List<Issue> {
        val currentMode = mode
        return when (currentMode) {
            IssueCleanupManager.Mode.OFF -> emptyList()
            IssueCleanupManager.Mode.AMOUNT -> issues.drop(amount)
            IssueCleanupManager.Mode.TIME -> issues.filter {
                val age = System.currentTimeMillis() - getIssueAccessTimestamp(it)
                age > timeLimit.toDuration(DurationUnit.DAYS).inWholeMilliseconds
            }
        }
    }

    private suspend fun startIssueCleanup() {
        logger.debug { "startIssueCleanup, openIssues: $openIssueIds" }
        try {
            val issuesCandidates = issueCleanupIssues()
            val issues = filterIssuesByMode(issuesCandidates)

            issues.filterNot { openIssueIds.contains(it.id) }
                .forEach { issue ->
                    logger.debug(PurpleIssueCleanupManagerStartIssueCleanupClosure4x1(issue))
                    kioskManager.deleteIssue(issue)
                }
        } catch (e: Exception) {
            logger.error(e, PurpleIssueCleanupManagerStartIssueCleanupClosure5(e))
        }
    }

    companion object : KLogging()
}

private const val ISSUE_ID_SUFFIX_ACCESS_TIMESTAMP = "_access"
