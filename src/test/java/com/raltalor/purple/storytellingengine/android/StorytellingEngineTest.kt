/*
 * Drives the storytelling engine through a Robolectric activity. Each load builds a config whose
 * content provider serves files from a lambda and whose listener records either the loaded engine
 * or the error, then idles the main looper until one of them arrives. The tests read a page of the
 * issue package, feed in truncated and non-stage XML, register a custom widget factory, and
 * round-trip a reading state through bytes.
 */
package com.raltalor.purple.storytellingengine.android

import android.app.Activity
import android.os.Looper
import actions.JumpToNextSceneAction
import com.raltalor.purple.storytellingengine.android.widget.STWidget
import org.w3c.dom.Node
import rect.RectWidget
import org.robolectric.Robolectric
import content.ContentProvider
import image.ImageWidget
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stage.Stage
import text.widget.ParentWidget

/** The storytelling engine reads the pages of the stub server's issue package, and rejects malformed pages. */
@RunWith(RobolectricTestRunner::class)
class StorytellingEngineTest {

    /**
     * Page names passed to load are opened inside this directory.
     */
    private val issue = File("stubs/server/data/issues/issue-2026-12")

    /**
     * Every file is opened through the lambda, preloading does nothing, and a file's path is its
     * name unchanged.
     */
    private class Files(private val files: (String) -> InputStream) : ContentProvider {
        override fun open(filename: String): InputStream = files(filename)
        override fun preload(filename: String) = Unit
        override fun getFilePath(filename: String): String = filename
    }

    /**
     * Keeps only the last loaded engine and the last error, and ignores all other callbacks.
     */
    private class Listener : EngineListener {
        var loaded: StorytellingEngine? = null
        var error: Throwable? = null
        override fun onEngineCreated(engine: StorytellingEngine) = Unit
        override fun onEngineReady(engine: StorytellingEngine) = Unit
        override fun onLoadingStarted(filename: String, engine: StorytellingEngine) = Unit
        override fun onEngineLoaded(engine: StorytellingEngine) { loaded = engine }
        override fun onEngineDestroyed(engine: StorytellingEngine) = Unit
        override fun onEngineError(filename: String, throwable: Throwable) { error = throwable }
        override fun onEngineStopped(engine: StorytellingEngine) = Unit
    }

    private fun load(page: String, configure: (EngineConfig) -> Unit = {}, files: (String) -> InputStream): Listener {
        val listener = Listener()
        val config = EngineConfig.Builder().setContentProvider(Files(files)).setEngineListener(listener).build()
        // Runs after build, so it changes the built config itself before the engine is created
        // from it.
        configure(config)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val engine = EngineFactory.getInstance(activity).create(config)
        // As in the reader, the engine's view is in a window: widgets post their "loaded" steps on their views.
        activity.setContentView(engine.view)
        engine.load(page, null)
        // Up to 200 rounds of idling plus 20 ms sleeps, about 4 s in all; on timeout both fields
        // stay null and the caller's checks fail.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (listener.loaded != null || listener.error != null) return listener
            Thread.sleep(20)
        }
        return listener
    }

    @Test
    fun `a page of the package shows its text and image widgets`() {
        val listener = load("page1.xml") { File(issue, it).inputStream() }
        // The failure message carries the error's stack trace, since a failed load sets error and
        // not loaded.
        val stage = checkNotNull(listener.loaded) { "page1 not loaded: ${listener.error?.stackTraceToString()}" }.rootStage.widget as Stage
        val widgets = stage.scenes.single().widgets
        // The text keeps its paragraph markup.
        assertEquals("<p>Winter light over the harbour</p>", widgets.filterIsInstance<ParentWidget>().single().text)
        assertEquals("images/cover.png", widgets.filterIsInstance<ImageWidget>().single().source)
    }

    @Test
    fun `a malformed page is rejected`() {
        // Unclosed elements end the input early, and that must surface as an IOException.
        val broken = load("broken.xml") { ByteArrayInputStream("<stage><scene id=\"s\">".toByteArray()) }
        assertTrue("${broken.error}", broken.error is IOException && broken.loaded == null)
        // Well-formed XML whose root is not a stage only has to fail in some way.
        val notAStage = load("other.xml") { ByteArrayInputStream("<page id=\"p\"/>".toByteArray()) }
        assertTrue("${notAStage.error}", notAStage.error != null && notAStage.loaded == null)
    }

    @Test
    fun `a custom widget comes from its registered factory, a rect keeps its known activate actions`() {
        val page = """<stage id="st" width="100" height="100"><scene id="sc" width="100" height="100">
            <rect id="button" x="0" y="0" width="10" height="10"><activate><shake/><jumpToNextScene/></activate></rect>
            <custom id="note" type-identifier="note" x="0" y="20" width="10" height="10">
                <custom-configuration><color value="red"/></custom-configuration></custom></scene></stage>"""
        val configured = mutableListOf<String>()
        val factory = object : CustomWidgetParser.WidgetFactory {
            override fun create(): STWidget = RectWidget()
            override fun configure(widget: STWidget, node: Node) { configured += node.nodeName }
        }
        // The factory is registered for the type-identifier note before the engine parses the
        // page.
        val listener = load("custom.xml", { it.customWidgetParser.registerFactory("note", factory) }) {
            ByteArrayInputStream(page.toByteArray())
        }
        val stage = checkNotNull(listener.loaded) { "not loaded: ${listener.error?.stackTraceToString()}" }.rootStage.widget as Stage
        val widgets = stage.scenes.single().widgets.associateBy { it.id }
        val button = widgets.getValue("button") as RectWidget
        // Of the two activate children, only jumpToNextScene becomes an action, and it is a
        // selected one.
        assertEquals(listOf(JumpToNextSceneAction::class.java), button.selectedActions.map { it.javaClass })
        assertTrue(button.unselectedActions.isEmpty())
        assertTrue(widgets.getValue("note") is RectWidget)
        // configure ran once, with the color child of custom-configuration.
        assertEquals(listOf("color"), configured)
    }

    @Test
    fun `a reading state whose current scene has no id reads back`() {
        // A nested state with a null currentScene must survive toBytes and fromBytes and still
        // compare equal.
        val state = StorytellingState().apply {
            putState("stage", StorytellingState().apply { putString("currentScene", null) })
            putLong("position", 3)
        }
        assertEquals(state, StorytellingState.fromBytes(state.toBytes()))
    }
}
