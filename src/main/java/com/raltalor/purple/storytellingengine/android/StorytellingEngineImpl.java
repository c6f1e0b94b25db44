/*
 * Loads one story asset and moves it through UNLOADED, LOADING, READY and DESTROYED, reporting
 * each change to the config's engine listener. load() stores the filename and any saved state,
 * then runs LoadPageTask on a host executor. The task builds the services, parses the asset into a
 * Stage, applies the config's strategy, and creates and preloads the root StageController.
 * onRootStageLoaded then attaches that controller's view to the StorytellingView and starts its
 * load, and the completion callback marks the engine READY. destroy() tears everything down, and
 * load() accepts only the UNLOADED state, so a destroyed engine cannot be reloaded.
 */
package com.raltalor.purple.storytellingengine.android;

import android.content.Context;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.graphics.BitmapLoadingService;
import com.raltalor.purple.storytellingengine.android.view.StorytellingView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.SignalDispatcher;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.TransitionController;
import com.raltalor.purple.storytellingengine.android.widget.webview.JavascriptManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import resource.AssetLoader;
import resource.ResourceProvider;
import resource.StylesheetRuleService;

import util.Checks;
import util.SafeAsyncTask;
import util.ThreadChecker;

public final class StorytellingEngineImpl implements StorytellingEngine, EngineLifecycle {

    private static final Logger logger = LoggerFactory.getLogger(StorytellingEngineImpl.class);

    private final StorytellingView view;

    private final EngineFactory engineHost;

    private final EngineConfig delegate;

    private final TransitionController transitions;

    private final StorytellingLog log;

    private final SignalDispatcher widgetManager = new SignalDispatcher();

    /**
     * Widget controllers keyed by their widget's id; registering a second controller with the same
     * id replaces the first.
     */
    private final Map<String, AbstractWidgetController<? extends BaseWidget, ? extends View>>
            controllers;

    /**
     * Filled once by initServices and emptied by destroy; getService looks entries up by their
     * string key.
     */
    private final Map<String, Object> services = new HashMap<>();

    private StageController rootStage;

    /**
     * Set by load and cleared again when loading fails, so it is null before any load and after a
     * failed one.
     */
    private String storytellingFilename;

    /**
     * Saved state to restore into the root stage; null means the stage loads from scratch.
     */
    private StorytellingState storytellingState;

    /**
     * Kept so that a stage arriving after setPlayWhenReady still gets the flag in
     * onRootStageLoaded.
     */
    private boolean playWhenReady;

    private EngineState state = EngineState.UNLOADED;

    /**
     * Non-null only while a load is running; success, failure and destroy each reset it.
     */
    private LoadPageTask loadTask;

    StorytellingEngineImpl(EngineFactory engineHost, EngineConfig delegate) {
        this.engineHost = engineHost;
        this.delegate = delegate;
        transitions = new TransitionController();
        log = new StorytellingLog();
        view = new StorytellingView(engineHost.getContext(), this);
        this.controllers = new HashMap<>();
    }

    @Override
    public StorytellingState getState() {
        // Builds a new snapshot on each call by having the root stage save into an empty state;
        // returns null until a root stage has been loaded.
        if (rootStage != null) {
            final StorytellingState storytellingState = new StorytellingState();
            rootStage.saveState(storytellingState);
            return storytellingState;
        } else {
            return null;
        }
    }

    @Override
    public boolean isReady() {
        return state == EngineState.READY;
    }

    @Override
    public void onWidgetStartPlaying() {
        logger.info("[{}] onWidgetStartPlaying", storytellingFilename);
        // setState fires onEngineLoaded only when leaving LOADING, so a repeated start from READY
        // notifies just onEngineReady.
        setState(EngineState.READY);
        EngineListener listener = delegate.getEngineListener();
        if (listener != null) {
            listener.onEngineReady(this);
        }
    }

    @Override
    public void registerWidgetController(AbstractWidgetController<? extends BaseWidget, ? extends View> controller) {
        controllers.put(controller.getWidget().getId(), controller);
    }

    @Override
    public void destroy() {
        // Teardown order: stop the host's executors for this engine's id, cancel any pending load,
        // reset and detach the root stage, drop views, release the id from the host, clear
        // services, and finally fire onEngineDestroyed through setState.
        ThreadChecker.assertMainThread();

        logger.trace("[{}] destroy", storytellingFilename);

        if (engineHost != null) {
            engineHost.getExecutors().shutdown(getDelegate().getId());
        }

        if (loadTask != null) {
            // doWork checks isCancelled only before it begins, so this cancel can skip a load that
            // has not started yet.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (rootStage != null) {
            rootStage.reset();
            rootStage.destroy();
            rootStage.removeListener(this);
        }
        if (view != null) {
            view.removeAllViews();
        }
        if (delegate != null) {
            String id = getDelegate().getId();
            if (engineHost != null) {
                engineHost.releaseEngine(id);
            }
        }
        services.clear();
        setState(EngineState.DESTROYED);
    }

    @Override
    public SignalDispatcher getWidgets() {
        return widgetManager;
    }

    @Override
    public void setPlayWhenReady(boolean play) {
        ThreadChecker.assertMainThread();
        logger.trace("[{}] setPlayWhenReady {} -> {}", storytellingFilename, playWhenReady, play);
        // Stored even without a stage, so a stage that loads later still receives it.
        playWhenReady = play;
        if (rootStage != null) {
            rootStage.setPlaying(play);
        }
    }

    @Override
    public IssueContentExecutors getSettings() {
        return engineHost.getExecutors();
    }

    @Override
    public EngineFactory getHost() {
        return engineHost;
    }

    @Override
    public StorytellingView getView() {
        return view;
    }

    @Override
    public boolean isDestroyed() {
        return state == EngineState.DESTROYED;
    }

    @Override
    public void onWidgetStopPlaying() {
        logger.info("[{}] onWidgetStopPlaying", storytellingFilename);
        EngineListener listener = delegate.getEngineListener();
        if (listener != null) {
            listener.onEngineStopped(this);
        }
    }

    @Override
    public StageController getRootStage() {
        return rootStage;
    }

    @Override
    public <T> T getService(String id) {
        // An unknown id yields null. The cast is unchecked, so asking for the wrong type fails
        // with a ClassCastException at the caller's assignment.
        if (!services.containsKey(id)) {
            return null;
        }

        @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
        T svc = (T) services.get(id);
        return svc;
    }

    @Override
    public String getFilename() {
        return storytellingFilename;
    }

    @Override
    public StorytellingLog getLog() {
        return log;
    }

    @Override
    public EngineConfig getDelegate() {
        return delegate;
    }

    /**
     * Start loading a new STXML asset.
     *
     * @param stxmlAssetName The STXML asset name to load.
     */
    @Override
    public void load(String stxmlAssetName, StorytellingState storytellingState) {
        ThreadChecker.assertMainThread();

        // A failed load returns to UNLOADED and may be retried; calling this while LOADING, READY
        // or DESTROYED throws.
        if (state != EngineState.UNLOADED) {
            throw new IllegalStateException("Cannot load engine with state: " + state);
        }
        // The filename must be set before setState, because the LOADING branch passes it to
        // onLoadingStarted.
        storytellingFilename = stxmlAssetName;
        this.storytellingState = storytellingState;
        setState(EngineState.LOADING);
        loadTask = new LoadPageTask(this, stxmlAssetName);
        loadTask.executeOnExecutor(getSettings().getExecutor("LoadPageExecutorThread"), new Void[0]);
    }

    @Override
    public TransitionController getTransitions() {
        return transitions;
    }

    /**
     * Returns true only when a listener was present and received the action.
     */
    public boolean notifyActionListener(BaseAction action) {
        ActionListener listener = delegate.getActionListener();
        if (listener != null) {
            listener.onAction(action);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on the load task's background thread. The isEmpty guard builds the five services only
     * once per engine, under the keys that getService callers use, for example
     * "storytellingLoader" in LoadPageTask.
     */
    void initServices() {
        if (services.isEmpty()) {
            Context context = engineHost.getContext();
            EngineConfig engineDelegate = getDelegate();
            BitmapLoadingService bitmapLoadingService =
                    new BitmapLoadingService(engineHost.getBitmapCache(), this);
            services.put("bitmapLoadingService", bitmapLoadingService);
            services.put("storytellingLoader", new StorytellingLoader(this));
            StylesheetRuleService stylesheetRuleService = new StylesheetRuleService(engineHost.getStylesheets(),
                    engineDelegate, engineDelegate.getContentProvider());
            services.put("stylesheetRuleService", stylesheetRuleService);
            services.put("resourceProvider", new ResourceProvider(this, engineHost.getTypefaceCache(),
                    new AssetLoader(context.getAssets())));
            services.put("javascriptManager", new JavascriptManager(engineHost.getContext()));
        }
    }

    @Override
    public String toString() {
        return String.format("StorytellingEngineImpl{mStorytellingFilename='%s'}",
                storytellingFilename);
    }

    /**
     * Called when an error occurred while loading a STXML asset.
     *
     * @param filename The filename of the STXML asset that failed to load
     * @param e        The error that occurred
     */
    void onLoadFailed(final String filename, final Exception e) {
        // Resetting to UNLOADED is what lets load() be called again; the listener gets the
        // filename parameter, because the field has already been cleared.
        storytellingFilename = null;
        loadTask = null;
        setState(EngineState.UNLOADED);
        EngineListener listener = delegate.getEngineListener();
        if (listener != null) {
            listener.onEngineError(filename, e);
        }
    }

    /**
     * The state is assigned before the listener runs, so callbacks see the new state. UNLOADED
     * notifies nothing. For example, LOADING to READY fires onEngineLoaded, while READY to READY
     * fires nothing here.
     */
    void setState(EngineState newState) {
        EngineState oldState = state;
        state = newState;

        EngineListener listener = delegate.getEngineListener();
        if (listener != null) {
            switch (state) {
                case LOADING: {
                    listener.onLoadingStarted(storytellingFilename, this);
                    break;
                }
                case READY: {
                    if (oldState == EngineState.LOADING) {
                        listener.onEngineLoaded(this);
                    }
                    break;
                }
                case DESTROYED: {
                    listener.onEngineDestroyed(this);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private enum EngineState {
        UNLOADED,
        LOADING,
        READY,
        DESTROYED
    }

    /**
     * AsyncTask that loads the STXML asset on a background thread.
     */
    private static class LoadPageTask extends SafeAsyncTask<Void, Void, StageController> {

        private static final Logger logger = LoggerFactory.getLogger(LoadPageTask.class);

        private final StorytellingEngineImpl engine;

        private final String filename;

        LoadPageTask(StorytellingEngineImpl engine, String filename) {
            super();
            this.engine = engine;
            this.filename = filename;
        }

        @Override
        public StageController doWork(Void... voids) throws IOException {
            // A cancelled task returns null, which onSuccess ignores.
            if (isCancelled()) {
                logger.debug("Loading of {} cancelled", filename);
                return null;
            }

            engine.initServices();

            StorytellingLoader loader = engine.getService("storytellingLoader");
            if (loader == null) {
                throw new IllegalStateException("No StorytellingLoader available");
            }

            Stage stage = loader.load(filename);
            Checks.verify(stage);

            EngineConfig delegate = engine.getDelegate();
            // The strategy is applied to the parsed stage before any controller is built from it.
            delegate.getStrategy().apply(stage);

            // The viewport builds the root controller with no parent, and a null result is turned
            // into a parser exception.
            StageController controller = (StageController) delegate.getViewport()
                    .createController(engine, stage, null);
            if (controller == null) {
                throw new StorytellingParserException("No root stage");
            }
            // Preloading runs on this background thread so the result comes back ready to attach.
            controller.preload();
            return controller;
        }


        @Override
        protected void onSuccess(StageController stageController) {
            if (stageController != null) {
                engine.onRootStageLoaded(stageController);
            }
        }

        @Override
        protected void onError(Exception e) {
            logger.error("Error loading stxml {}: {}", filename, e.getMessage());
            // Hands the failure to the engine, which resets to UNLOADED and reports onEngineError.
            engine.onLoadFailed(filename, e);
        }

        @Override
        protected void onInterrupted(Exception e) {
            // Only logged; the engine's state is not changed here.
            logger.info("onInterrupted");
        }
    }

    void onRootStageLoaded(final StageController stageController) {
        // Empties the signal dispatcher before the new root stage is attached.
        widgetManager.clear();

        rootStage = stageController;
        // Registers the engine for the stage's play callbacks; destroy removes the registration.
        rootStage.addListener(this);
        View rootView = stageController.createView(view);
        view.addView(rootView);
        // READY is reached only when the stage reports its load done; the state is still LOADING
        // then, so onEngineLoaded fires.
        AbstractWidgetController.LoadListener loadListener = () -> setState(EngineState.READY);
        if (storytellingState != null) {
            stageController.load(storytellingState, loadListener);
        } else {
            stageController.load(loadListener);
        }
        // Applies the play flag recorded by setPlayWhenReady before the stage existed.
        stageController.setPlaying(playWhenReady);
        loadTask = null;
    }
}
