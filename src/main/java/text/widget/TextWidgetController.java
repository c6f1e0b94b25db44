/*
 * Drives a text widget. It builds the text view, converts the widget's raw text on a background
 * handler thread, and shows the result on the main thread. It also saves and restores the scroll
 * position as a fraction of the laid-out content height. runLoad starts the conversion, creates
 * one ContentOffsetState per section and runs the load callback without waiting for the
 * conversion. Restoring depends on the measured layout height, so the widget's state is also kept
 * in pendingState and applied again in onFinish once a conversion has succeeded. applyLayout sets
 * up the document layout, an optional shadow and scrolling, and registers the listener that
 * destroy removes.
 */
package text.widget;

import resource.ResourceProvider;
import resource.StylesheetRuleService;
import style.TextStyle;
import tasks.Tasks;
import schedulers.Schedulers;
import subscriptions.Subscription;
import util.ColorParser;
import util.VersionHelper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.IDocumentLayout;
import com.raltalor.purple.storytellingengine.android.IssueContentExecutors;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingState;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.TapActionWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.Version;
import com.raltalor.purple.storytellingengine.android.widget.stage.ScrollingOptions;
import com.raltalor.purple.storytellingengine.android.widget.text.StorytellingTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextWidgetController extends TapActionWidgetController<ParentWidget, StorytellingTextView>
    implements DocumentView.ILayoutProgressListener {

  private static final Logger LOG = LoggerFactory.getLogger(TextWidgetController.class);

  /**
   * Filled in section order by runLoad and exposed read-only through getSectionStates.
   */
  @NonNull private final List<ContentOffsetState> sectionStates = new ArrayList<>();

  /**
   * Field initialisers run after the superclass constructor returns, so this relies on engine
   * already being assigned there.
   */
  @NonNull private final IssueContentExecutors threadPools = engine.getExecutors();

  /**
   * This widget's own state captured at load; onFinish applies it once after a successful
   * conversion and then clears it.
   */
  @Nullable private StorytellingState pendingState;
  /**
   * Handle to the conversion in flight; doFinally clears it when the conversion ends, and onReset
   * disposes of it early.
   */
  @Nullable private Subscription conversionTask;

  /**
   * Set only by the conversion result handlers; onFinish restores pendingState only while this is
   * true.
   */
  private boolean contentReady;
  /**
   * True only while onRestoreState pushes saved scroll and offset values into the view, and
   * readable through isRestoring.
   */
  private boolean restoring;

  public TextWidgetController(
      @NonNull final StorytellingEngine storytellingEngine,
      @NonNull final ParentWidget widget,
      @Nullable final AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
    super(storytellingEngine, widget, parent);
  }

  @NonNull
  @Override
  protected StorytellingTextView createWidgetView(@NonNull final ViewGroup container) {
    final Context context = engine.getHost().getContext();
    return new StorytellingTextView(context, this);
  }

  /**
   * Collections.unmodifiableList returns a read-only view, so callers see sections added later but
   * cannot modify the list.
   */
  @SuppressWarnings("WeakerAccess")
  @NonNull
  public List<ContentOffsetState> getSectionStates() {
    return Collections.unmodifiableList(sectionStates);
  }

  @SuppressWarnings("WeakerAccess")
  public boolean isRestoring() {
    return restoring;
  }

  public void setRestoring(final boolean restoring) {
    this.restoring = restoring;
  }

  @Override
  protected void runLoad(
      @Nullable final StorytellingState state,
      @NonNull final AbstractWidgetController.LoadTask callback) {
    // Takes only this widget's entry from the supplied state; it is null when no state is given.
    pendingState = state != null ? state.getState(getWidget().getId()) : null;

    // All of the following work, including running the load callback, happens only when the view
    // exists.
    if (view != null) {
      conversionTask =
          Tasks.supply(
              () -> {
                // The engine can be destroyed while the task waits on the handler thread; in that
                // case the task returns an empty string instead of converting.
                if (engine.isDestroyed()) {
                  LOG.debug("mStorytellingEngine is destroyed");
                  return "";
                }
                final StylesheetRuleService stylesheetRuleService =
                    (StylesheetRuleService) engine.getService("stylesheetRuleService");
                final ResourceProvider resourceProvider =
                    (ResourceProvider) engine.getService("resourceProvider");
                final EngineConfig config = engine.getConfig();
                final TextConverter textConverter =
                    new TextConverter(engine, resourceProvider, stylesheetRuleService, config);
                final String text = widget.getText();
                // Removes every match of TextPatterns.NEWLINE_PATTERN, treated as a regular
                // expression, before the text is converted.
                return textConverter.convert(text.replaceAll(TextPatterns.NEWLINE_PATTERN, ""));
              })
              .on(threadPools.getHandler("TextConversionHandlerThread"))
              .observeOn(Schedulers.mainThread())
              .doFinally(() -> conversionTask = null)
              .subscribe(
                  result -> {
                    ((StorytellingTextView) view).setText(result);
                    // Lets onFinish apply pendingState now that the view holds converted text.
                    contentReady = true;
                  },
                  error -> {
                    LOG.warn("Could not convert text: {}", error.getMessage(), error);
                    // A failed conversion leaves the view's text unchanged and stops onFinish from
                    // restoring state.
                    contentReady = false;
                  });

      // Runs right after the conversion is started, not after it completes.
      for (TextSection section : ((ParentWidget) widget).getSections()) {
        sectionStates.add(new ContentOffsetState(section));
      }

      if (state != null) {
        // Restores immediately as well; if the layout has no measured height yet, the scroll
        // target computes to 0, which is one reason onFinish restores pendingState a second time.
        final StorytellingState mixinState = state.getState(widget.getId());
        if (mixinState != null) {
          onRestoreState(mixinState);
        }
      }

      // Signals that loading is done even though the asynchronous conversion may still be running.
      callback.run();
    }
  }

  @Override
  protected void preloadContent() {
    final EngineConfig config = engine.getConfig();
    config.getContentProvider().preload(getStory().getContent().getContentUrl());
  }

  @Override
  protected void onStartPlaying() {
  }

  @Override
  protected void onStopPlaying() {
  }

  @Override
  protected void onReady() {
  }

  @Override
  protected void onReset() {
    if (conversionTask != null) {
      conversionTask.dispose();
      conversionTask = null;
    }

    if (view != null) {
      ((StorytellingTextView) view).reset();
    }
  }

  @Override
  public void onRestoreState(@NonNull final StorytellingState storytellingState) {
    super.onRestoreState(storytellingState);

    if (view != null) {
      // Brackets the scroll and offset updates below so that isRestoring reports true while they
      // run.
      restoring = true;

      final IDocumentLayout documentLayout = ((StorytellingTextView) view).getLayout();
      final int contentHeight = documentLayout.getMeasuredHeight();
      final float scrollY = storytellingState.getFloat("SCROLL_Y", 0f);
      // The saved value is a fraction of the content height: 0.25 with a 2000-pixel layout scrolls
      // to 500, and the cast truncates, so 0.3333 of 1000 gives 333.
      final int absScrollPosition = (int) (scrollY * contentHeight);

      view.scrollTo(0, absScrollPosition);

      // A missing output id is passed on as null, and a missing offset further down as 0.
      final String currentTextScrollingOutputId =
          storytellingState.getString("TextScrollytellingOutputId", null);
      ((StorytellingTextView) view).setCurrentTextScrollingOutputId(currentTextScrollingOutputId);

      final float offsetCurrent = storytellingState.getFloat("ContentOffsetRel", 0f);
      ((StorytellingTextView) view).setCurrentContentOffsetRel(offsetCurrent);

      restoring = false;
    }
  }

  @Override
  public void onSaveState(@NonNull final StorytellingState storytellingState) {
    super.onSaveState(storytellingState);

    if (view != null) {
      final int contentHeight = ((StorytellingTextView) view).getLayout().getMeasuredHeight();
      // With nothing laid out, no key is written, which also avoids dividing by a zero height.
      if (contentHeight > 0) {
        final float currentY = (float) view.getScrollY();
        // Stores scroll as a fraction, e.g. scrollY 500 over height 2000 stores 0.25, so restore
        // can map it onto whatever height the layout then has.
        storytellingState.putFloat("SCROLL_Y", currentY / (float) contentHeight);
        final String currentTextScrollingOutputId =
            ((StorytellingTextView) view).getCurrentTextScrollingOutputId();
        // The content offset is saved only together with an output id; without an id, neither key
        // is written.
        if (currentTextScrollingOutputId != null) {
          storytellingState.putString("TextScrollytellingOutputId", currentTextScrollingOutputId);

          final float offsetCurrent = ((StorytellingTextView) view).getCurrentContentOffsetRel();
          storytellingState.putFloat("ContentOffsetRel", offsetCurrent);
        }
      }
    }
  }

  @Override
  public void onStart() {
    // not used
  }

  @Override
  public void onFinish() {
    // Applies pending state only after a successful conversion, and only once, because it is
    // cleared afterwards.
    if (contentReady && view != null) {
      if (pendingState != null) {
        onRestoreState(pendingState);
        pendingState = null;
      }
    }
  }

  @Override
  public void onProgressUpdate(final float percentComplete) {
    // not used
  }

  @Override
  public void onCancelled() {
    // not used
  }

  @Override
  public void destroy() {
    // Removes the listener registered in applyLayout before the superclass tears down.
    if (view != null) {
      ((StorytellingTextView) view).setOnLayoutProgressListener(null);
    }
    super.destroy();
  }

  @Override
  public void setScale(final float scale) {
    super.setScale(scale);

    if (view != null) {
      TextStyle style = widget.getTextStyle();
      if (style != null) {
        // Style padding is scaled and truncated: 10 at scale 1.5 becomes 15, and 5 at 1.5 becomes
        // 7.
        int left = (int) (style.getPaddingLeft() * scale);
        int top = (int) (style.getPaddingTop() * scale);
        int right = (int) (style.getPaddingRight() * scale);
        int bottom = (int) (style.getPaddingBottom() * scale);
        view.setPadding(left, top, right, bottom);
      }
    }
  }

  @Override
  protected void applyLayout(@NonNull final View view, @Nullable final ViewGroup container) {
    super.applyLayout(view, container);

    final StorytellingTextView textView = (StorytellingTextView) view;

    textView.setMeasureTaskExecutor(threadPools.getExecutor("TextMeasureThread"));

    final Version version = VersionHelper.getVersion(widget);

    final IDocumentLayout.LayoutParams docLayoutParams = textView.getDocumentLayoutParams();
    docLayoutParams.setAntialias(true);
    docLayoutParams.setTextSubPixel(true);
    docLayoutParams.setWordSpacingMultiplier(0.3f);
    docLayoutParams.setHyphenated(widget.isHyphenated());

    final TextStyle style = widget.getTextStyle();
    if (style != null) {
      final String backgroundColor = style.getBackgroundColor();
      // TextUtils.isEmpty also treats null as empty, so a missing background counts as 0, whose
      // alpha is 0, and the shadow branch can still apply.
      final int backgroundColorParsed =
          TextUtils.isEmpty(backgroundColor) ? 0 : ColorParser.parseColor(backgroundColor);

      // a text shadow is only drawn on a fully transparent background
      if (Color.alpha(backgroundColorParsed) == 0 && style.hasShadow()) {
        view.setBackground(null);

        final float radius = style.getShadowRadius();
        final float dx = style.getShadowDx();
        final float dy = style.getShadowDy();
        // Shadow alpha is treated as a fraction scaled to 0–255 and truncated: 0.5 gives 127.
        final int alpha = (int) (style.getShadowAlpha() * 255);
        final int shadowColor =
            ColorUtils.setAlphaComponent(ColorParser.parseColor(style.getShadowColor()), alpha);
        // A radius of 0 or less is passed as 1.
        docLayoutParams.setShadowLayer(Math.max(1f, radius), dx, dy, shadowColor);
      }
    }

    textView.setOnLayoutProgressListener(this);
    textView.setCacheConfig(DocumentView.CacheConfig.NO_CACHE);
    textView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    textView.setVerticalFadingEdgeEnabled(widget.isVerticalFadingEdgeEnabled());

    final ScrollingOptions scrollingOptions = widget.getScrollingOptions();
    final boolean hasScrollingOptions = scrollingOptions != null;

    // Without scrolling options, only versions below 1.2.0 scroll, e.g. 1.1.9 scrolls and 1.2.0
    // does not.
    final boolean legacyScrollingEnabled =
        !hasScrollingOptions && version.compareVersion("1.2.0") < 0;

    // With scrolling options, only direction Y turns scrolling on; any other direction leaves the
    // view's default.
    final boolean verticalScrollingEnabled =
        hasScrollingOptions
            && ScrollingOptions.ScrollingDirection.Y == scrollingOptions.getDirection();

    // Scrolling is only ever switched on here, never off.
    if (legacyScrollingEnabled || verticalScrollingEnabled) {
      textView.setScrollingEnabled(true);
    }
  }
}
