/*
 * Defines what widgets and hosts can ask of an engine: its state, config, view, root stage, log,
 * executors and signal dispatch, plus loading an STXML asset with a state. Most of the interface
 * is default methods that forward to a few abstract getters such as getDelegate, getWidgets,
 * getSettings, getHost and getView, so an implementation supplies only those, and each alias
 * answers exactly as its target does.
 */
package com.raltalor.purple.storytellingengine.android;

import android.view.View;

import com.raltalor.purple.storytellingengine.android.view.StorytellingView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.SignalDispatcher;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.TransitionController;

/**
 * One storytelling engine: loads one STXML asset into a root stage and runs it.
 */
public interface StorytellingEngine {

    StorytellingState getState();

    boolean isReady();

    void registerWidgetController(AbstractWidgetController<? extends BaseWidget, ? extends View> controller);

    void destroy();

    SignalDispatcher getWidgets();

    void setPlayWhenReady(boolean play);

    IssueContentExecutors getSettings();

    EngineFactory getHost();

    StorytellingView getView();

    boolean isDestroyed();

    StageController getRootStage();

    <T> T getService(String id);

    String getFilename();

    StorytellingLog getLog();

    EngineConfig getDelegate();

    void load(String stxmlAssetName, StorytellingState storytellingState);

    TransitionController getTransitions();

    /**
     * Not cached: each call builds a new EngineSession around this engine, and that session reads
     * the config on each query.
     */
    default EngineSession getSession() {
        return new EngineSession(this);
    }

    default StageController getStage() {
        return getRootStage();
    }

    /**
     * Returns whatever getState returns; no copy is made here.
     */
    default StorytellingState saveState() {
        return getState();
    }

    /**
     * This and the next four methods all return getDelegate.
     */
    default EngineConfig getEngineConfig() {
        return getDelegate();
    }

    default EngineConfig getConfiguration() {
        return getDelegate();
    }

    default EngineConfig getComponents() {
        return getDelegate();
    }

    default EngineConfig getConfig() {
        return getDelegate();
    }

    default EngineConfig getExtensions() {
        return getDelegate();
    }

    default SignalDispatcher getSignalDispatcher() {
        return getWidgets();
    }

    default StorytellingLog getStorytellingLog() {
        return getLog();
    }

    /**
     * Both executor getters return what getSettings returns.
     */
    default IssueContentExecutors getExecutors() {
        return getSettings();
    }

    default IssueContentExecutors getAppExecutors() {
        return getSettings();
    }

    default TransitionController getTransitionFactory() {
        return getTransitions();
    }

    default StorytellingView getRootView() {
        return getView();
    }

    default EngineFactory getEnvironment() {
        return getHost();
    }
}
