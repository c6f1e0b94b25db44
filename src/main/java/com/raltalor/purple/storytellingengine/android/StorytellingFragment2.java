/*
 * Hosts a storytelling engine inside a Fragment and ties the engine to the fragment lifecycle.
 * onActivityCreated restores any saved engine state and calls createEngine. createEngine takes the
 * subclass's config, gives it a fresh id, this fragment as engine and action listener, and the
 * fragment's result launcher, then loads the engine and adds its view. onResume and onPause switch
 * play-when-ready, and the flag is remembered so an engine created later starts in the same state.
 * onDestroyView saves and destroys the engine, and onSaveInstanceState writes that state together
 * with the subclass's custom state. Jumps requested before the engine is ready are parked and run
 * from onEngineReady.
 */
package com.raltalor.purple.storytellingengine.android;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.JumpToElementAlignment;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

import java.util.UUID;

import androidx.activity.result.contract.ActivityResultContracts;
import io.reactivex.disposables.CompositeDisposable;
import util.ThreadChecker;
import android.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A is the settings type, built lazily from the fragment arguments by getSettings.
 */
public abstract class StorytellingFragment2<A extends StorytellingFragment2.Settings2> extends Fragment
        implements EngineListener, ActionListener {

    /**
     * The base settings ignore the saved bundle and save nothing; subclasses add their own values.
     */
    public static class Settings2 {

        public Settings2() {
        }

        public Settings2(Bundle savedState) {
        }

        public Bundle createBundle() {
            return new Bundle();
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(StorytellingFragment2.class);

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Filled on the first getSettings call, not at construction, so arguments set after
     * construction are still read.
     */
    private A settings_;
    protected FrameLayout container;
    protected StorytellingEngine engine;
    protected ProgressBar progressBar;

    // Jump requested before the engine was ready; executed once it is.
    private Pair<String, JumpToElementAlignment> pendingJump;

    protected StorytellingFragment2() {
        super();
    }

    protected abstract EngineConfig createEngineConfig();

    /**
     * The default casts a plain Settings2 to A. A subclass whose A is a subclass of Settings2 must
     * override this.
     */
    protected A createSettings(Bundle arguments) {
        return (A) new Settings2(arguments);
    }

    /**
     * Custom state captured in onDestroyView when the view goes away but the fragment stays.
     * onSaveInstanceState can then write it even though no view exists. A new view clears it.
     */
    private Bundle savedBundle;
    /**
     * Engine state to hand to the next engine: read from the instance state, or saved by
     * destroyEngine.
     */
    private StorytellingState savedState;

    private boolean playWhenReady;

    protected abstract String getEngineName();

    protected abstract boolean shouldShowProgress();

    /**
     * Stores the flag even without an engine, so createEngine can pass it on.
     */
    private void setPlayWhenReady(boolean shouldPlay) {
        ThreadChecker.assertMainThread();
        LOGGER.debug("[{}] setPlayWhenReady: {} -> {}", getEngineName(), playWhenReady, shouldPlay);
        playWhenReady = shouldPlay;
        if (engine != null) {
            engine.setPlayWhenReady(shouldPlay);
        }
    }

    @Override
    public void onEngineCreated(StorytellingEngine engine) {

    }

    @Override
    public void onEngineReady(StorytellingEngine engine) {
        // Runs the parked jump once, then clears it so a later ready event does not repeat it.
        if (pendingJump != null) {
            jumpToElement(pendingJump.first, pendingJump.second);
            pendingJump = null;
        }
    }

    @Override
    public void onAction(BaseAction action) {

    }

    @Override
    public void onLoadingStarted(String filename, StorytellingEngine engine) {
        showProgress();
    }

    @Override
    public void onEngineLoaded(StorytellingEngine engine) {
        hideProgress();
    }

    @Override
    public void onEngineDestroyed(StorytellingEngine engine) {
        // Drops the reference, so later calls such as setVisibleRect and jumpToElement see no
        // engine.
        this.engine = null;
    }

    private final ActivityResultContracts.StartActivityForResult resultRegistry = new ActivityResultContracts.StartActivityForResult();

    /**
     * Registered in a field initializer so registration happens while the fragment is being
     * constructed. Results go to the engine's stage, if an engine exists.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
        resultRegistry,
        result -> {
            final int resultCode = result.getResultCode();
            final Intent data = result.getData();
            if (engine != null) {
                final StageController stage = engine.getStage();
                if (stage != null) {
                    stage.onActivityResult(resultCode, data);
                }
            }
        }
    );

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onBeforeEngineCreate();
        if (savedInstanceState != null && savedInstanceState.containsKey("STATE_ENGINE")) {
            savedState = savedInstanceState.getParcelable("STATE_ENGINE");
        }
        createEngine();
    }

    protected void onBeforeEngineCreate() {

    }

    protected A getSettings() {
        if (settings_ == null) {
            final Bundle bundle;
            bundle = getArguments();
            settings_ = createSettings(bundle);
        }
        return settings_;
    }

    /**
     * Does nothing while an engine exists. The id becomes the engine name, an underscore and a
     * random UUID, so each engine instance gets a distinct id. The view is added only when the
     * fragment's root view is a ViewGroup.
     */
    protected void createEngine() {
        if (engine == null) {
            final String engineName = getEngineName();
            EngineConfig config = createEngineConfig()
                    .toBuilder()
                    .setId(String.format("%s_%s", engineName, UUID.randomUUID().toString()))
                    .setEngineListener(this)
                    .setResultLauncher(resultLauncher)
                    .setActionListener(this)
                    .build();
            final StorytellingEngine newEngine = EngineFactory.getInstance(requireActivity()).create(config);
            newEngine.load(engineName, savedState);
            newEngine.setPlayWhenReady(playWhenReady);
            if (getView() instanceof ViewGroup) {
                ((ViewGroup) getView()).addView(newEngine.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            engine = newEngine;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view makes earlier captured custom state stale, so onSaveInstanceState asks
        // saveCustomState again.
        savedBundle = null;
        progressBar = view.findViewById(ViewIds.progressBarId);
        container = view.findViewById(ViewIds.frameLayoutId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (engine != null && engine.getStage() != null) {
            engine.getStage().onActivityResult(resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A live engine supplies fresh state; otherwise the last saved state is written again, so
        // it survives repeated saves while no engine exists.
        if (engine != null) {
            outState.putParcelable("STATE_ENGINE", engine.saveState());
        } else if (savedState != null) {
            outState.putParcelable("STATE_ENGINE", savedState);
        }
        // Uses the state captured when the view was destroyed, because saveCustomState may need
        // views that no longer exist.
        if (savedBundle != null) {
            outState.putAll(savedBundle);
        } else {
            Bundle custom = new Bundle();
            saveCustomState(custom);
            outState.putAll(custom);
        }
    }

    protected void clearViews() {
        progressBar = null;
        container = null;
    }

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void showProgress() {
        // Shown only when the subclass allows it and a view exists.
        if (progressBar != null && shouldShowProgress()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEngineError(String alert, Throwable throwable) {
        handleError(alert, throwable);
    }

    /**
     * The default only hides the progress bar; subclasses override this to report the error.
     */
    protected void handleError(String alert, Throwable throwable) {
        hideProgress();
    }

    abstract protected void saveCustomState(Bundle bundle);

    protected void destroyEngine() {
        if (engine != null) {
            // State is saved before destroy, so the next createEngine resumes where this engine
            // stopped.
            savedState = engine.saveState();
            engine.destroy();
            engine = null;
        }
    }

    public void jumpToElement(String elementId, JumpToElementAlignment alignment) {
        // Only the latest early request is kept; a second call before readiness replaces the
        // first.
        if (engine != null && engine.isReady()) {
            engine.getStage().jumpToElement(elementId, alignment);
        } else {
            pendingJump = new Pair<>(elementId, alignment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setPlayWhenReady(true);
    }

    @Override
    public void onPause() {
        setPlayWhenReady(false);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Custom state is captured only when the view goes away while the fragment stays, with
        // neither a configuration change nor removal. Views are cleared last, after the engine is
        // gone.
        disposables.dispose();
        destroyEngine();
        if (!requireActivity().isChangingConfigurations() && !isRemoving()) {
            Bundle bundle = new Bundle();
            saveCustomState(bundle);
            savedBundle = bundle;
        }
        clearViews();
        super.onDestroyView();
    }

    /**
     * Ignored when there is no engine or no stage.
     */
    public void setVisibleRect(final Rect rect) {
        if (engine != null) {
            final StageController stage = engine.getStage();
            if (stage != null) {
                stage.setVisibleRect(rect);
            }
        }
    }


}
