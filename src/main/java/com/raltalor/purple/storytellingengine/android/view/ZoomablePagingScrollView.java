/*
 * Hosts one content view that can be pinch-zoomed and scrolled, and can optionally snap to a grid
 * of pages whose size grows with the zoom. Zoom is set as scaleX/scaleY on the child around a
 * top-left pivot, while scrolling moves this view's own scroll offset, so every range calculation
 * multiplies the child's layout size by its scale. Touches first pass through
 * onInterceptTouchEvent, which decides whether a child, the parent or this view takes the gesture.
 * onTouchEvent then feeds a ScaleGestureDetector and a GestureDetector, whose onScale, onScroll
 * and onFling callbacks zoom or move the content. Flings and page changes run on an OverScroller
 * that computeScroll advances on every frame, and on release snapToNearestPage animates to a page
 * boundary. PagingState holds the current column and row and which of that page's edges are
 * visible.
 */
package com.raltalor.purple.storytellingengine.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ScaleGestureDetectorCompat;
import androidx.core.view.ViewCompat;

import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZoomablePagingScrollView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener {

    private static final Logger logger = LoggerFactory.getLogger(ZoomablePagingScrollView.class);

    /**
     * The minimum scale factor for zooming the stage
     */
    protected float minScaleFactor = 1.0f;

    /**
     * The maximum scale factor for zooming the stage
     */
    protected float maxScaleFactor = 4.0f;

    /**
     * When false, onTouchEvent never feeds the scale detector, and multi-pointer touches are
     * released to the parent instead of being intercepted.
     */
    protected boolean scaleEnabled;

    /**
     * Set once onInterceptTouchEvent claims a drag; while true, every later event of the gesture
     * is intercepted. Cleared on UP or CANCEL.
     */
    protected boolean dragging;
    /**
     * Limits onScroll to one axis once a gesture clearly goes along the only enabled axis; reset
     * to NONE when the gesture ends.
     */
    protected ScrollLock scrollLock;
    /**
     * Mirrors the last requestDisallowInterceptTouchEvent call made on this view, so
     * onInterceptTouchEvent can stay out while a child owns the gesture.
     */
    private boolean disallowIntercept;
    /**
     * Set when a scrollable descendant was found for the current gesture; later moves are then
     * left to that child until UP or CANCEL.
     */
    private boolean childHandledTouch;
    /**
     * Touch position used as the origin for slop checks in onInterceptTouchEvent; moved forward
     * whenever a child takes the gesture.
     */
    protected float touchDownX;
    protected float touchDownY;
    protected int scrollStartX;
    protected int scrollStartY;
    /**
     * Scaled system touch slop; a move must exceed it on the dominant axis before a drag or a
     * scroll lock starts.
     */
    protected int touchSlop;
    /**
     * Ten times the system minimum fling velocity, so only fast flings count in onFling.
     */
    protected int minFlingVelocity;
    /**
     * Set on every down; onScroll uses it to reject a first scroll whose pointer id differs from
     * the down pointer's.
     */
    private boolean firstScrollAfterDown;
    /**
     * Drives flings, page changes and animated scrolls; computeScroll reads its current position
     * on every frame.
     */
    private OverScroller scroller;

    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;

    protected StorytellingEngine engine;

    protected boolean horizontalScrollingEnabled;
    protected boolean verticalScrollingEnabled;

    /**
     * One-shot flag read by the content layout listener: while set, a size change keeps the scroll
     * position instead of scaling it. Cleared after every layout callback.
     */
    private boolean resetScaleOnLayout;
    /**
     * Polls the scroll position every 100 ms once settling begins, and reports onSettled when two
     * samples match.
     */
    private Runnable settleRunnable;
    private ScrollStateListener scrollStateListener;
    /**
     * Scroll position from the previous settle poll, compared with the current one to detect that
     * motion stopped.
     */
    private int lastScrollX;
    private int lastScrollY;
    /**
     * Set by an orientation change so that the next content size change rescales the scroll
     * position by scroll range instead of by width.
     */
    protected boolean pendingStageRescale;
    /**
     * Scroll ranges captured before an orientation change; rescaleStageContent divides the new
     * ranges by them.
     */
    private int savedScrollRangeX;
    private int savedScrollRangeY;
    protected StageController stageController;
    protected boolean paginationEnabled;
    /**
     * Direction of the current drag, taken from finger positions; snapToNearestPage reads it.
     */
    private SwipeTracker touchSwipeTracker;
    /**
     * Direction of the last fling, taken from its velocity; the canMove checks and scrollToPage
     * read it.
     */
    private SwipeTracker flingSwipeTracker;
    /**
     * The current page (or tile) width. This size is the exact pixel distance
     * between 2 successive pages in the horizontal direction.
     */
    protected int pageWidth;
    /**
     * The current page (or tile) height. This size is the exact pixel distance
     * between 2 successive pages in the vertical direction.
     */
    protected int pageHeight;
    /**
     * The original page width which was set once. This size is used as a base
     * in order to manually scale {@link #pageWidth} and {@link #pageHeight}.
     */
    protected int basePageWidth;
    /**
     * The original page height which was set once. This size is used as a base
     * in order to manually scale {@link #pageWidth} and {@link #pageHeight}.
     */
    protected int basePageHeight;
    /**
     * Current page column and row plus edge visibility. Created in init, so it exists for the
     * whole life of the view.
     */
    protected PagingState pagingState;
    /**
     * Last known orientation, for handling configuration changes
     */
    private int orientation;

    /**
     * Names the direction the scroll offset moves, not the finger: RIGHT means scrollX grows,
     * which happens when the finger moves left.
     */
    private enum Direction {
        LEFT, RIGHT, BOTTOM, TOP
    }

    /**
     * NONE lets both axes move; HORIZONTAL or VERTICAL pins the other axis for the rest of the
     * gesture.
     */
    private enum ScrollLock {
        NONE, HORIZONTAL, VERTICAL
    }

    /**
     * Chains to the three-argument constructor, which runs init.
     */
    public ZoomablePagingScrollView(Context context) {
        this(context, null);
    }

    public ZoomablePagingScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomablePagingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs the same init as the other constructors and also marks this view as a scroll container.
     */
    public ZoomablePagingScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
        setScrollContainer(true);
    }

    /**
     * Scroll to whole tile position
     */
    private void scrollToCurrentPage() {
        // Without pagination there is no page grid to align to.
        if (!paginationEnabled) {
            return;
        }
        // Target is the page's top-left corner; e.g. column 2, row 1 with 1000x800 pages gives
        // (2000, 800). animateScrollTo clamps it to the scroll range.
        int dx = pagingState.column * pageWidth;
        int dy = pagingState.row * pageHeight;
        animateScrollTo(dx, dy);
    }

    /**
     * Snap to the nearest possible page based on the user touch and release position.
     */
    private void snapToNearestPage() {
        // Decides per axis whether to change page, stay, or pull back inside the current page,
        // then animates once to the resulting position.
        if (!paginationEnabled) {
            return;
        }
        int originalX = getScrollX();
        { // horizontal snap

            int viewWidth = getWidth();
            // Scroll offsets at which the view's left edge is at the page's left edge (min) and
            // the view's right edge at the page's right edge (max).
            int minScrollX = pagingState.column * pageWidth;
            int maxScrollX = (pagingState.column + 1) * pageWidth - viewWidth;
            // A page change needs the scroll to pass a page boundary by more than half the view.
            // With page 1000, view 400 and column 1 the range is 1000..1600, so a left swipe must
            // end below 800 and a right swipe above 1800.
            int startEdgeOffset = viewWidth / 2;
            boolean scrollLeft = originalX < (minScrollX - startEdgeOffset);
            boolean scrollRight = originalX > (maxScrollX + startEdgeOffset);
            boolean snapX = true;
            if (touchSwipeTracker.isLeft() && scrollLeft) {
                // scroll page left
                pagingState.column--;
            } else if (touchSwipeTracker.isRight() && scrollRight) {
                // scroll page right
                pagingState.column++;
            } else if (originalX >= minScrollX && originalX <= maxScrollX) {
                // already within the current page
                snapX = false;
            }
            if (snapX) {
                minScrollX = pagingState.column * pageWidth;
                maxScrollX = (pagingState.column + 1) * pageWidth - viewWidth;
                // Picks the closer of the two page boundaries; e.g. scrollX 1700 against
                // 1000..1600 gives distances 700 and 100, so it snaps to 1600.
                if (Math.abs(originalX - minScrollX) < Math.abs(maxScrollX - originalX)) {
                    originalX = minScrollX;
                } else {
                    originalX = maxScrollX;
                }
            }
        }
        { // vertical snap
            // Same rule as the horizontal snap, using rows, pageHeight and the view height.
            int originalY = getScrollY();
            int viewHeight = getHeight();
            int minScrollY = pagingState.row * pageHeight;
            int maxScrollY = (pagingState.row + 1) * pageHeight - viewHeight;
            int edgeOffset = viewHeight / 2;
            boolean scrollUp = originalY < (minScrollY - edgeOffset);
            boolean scrollDown = originalY > (maxScrollY + edgeOffset);
            boolean snapY = true;

            if (touchSwipeTracker.isTop() && scrollUp) {
                // scroll page up
                pagingState.row--;
            } else if (touchSwipeTracker.isBottom() && scrollDown) {
                // scroll page down
                pagingState.row++;
            } else if (originalY >= minScrollY && originalY <= maxScrollY) {
                // already within the current page
                snapY = false;
            }
            if (snapY) {
                minScrollY = pagingState.row * pageHeight;
                maxScrollY = (pagingState.row + 1) * pageHeight - viewHeight;
                if (Math.abs(originalY - minScrollY) < Math.abs(maxScrollY - originalY)) {
                    originalY = minScrollY;
                } else {
                    originalY = maxScrollY;
                }
            }
            // The single animation carries both axes, including the horizontal result from the
            // block above.
            animateScrollTo(originalX, originalY);
        }
    }

    /**
     * True only when neither axis of the fling runs into a visible edge of the current page.
     */
    private boolean canFlingFreely() {
        return canMoveHorizontally() && canMoveVertically();
    }

    private int getColumnCount() {
        // Pages needed to cover the scaled content, rounded up; e.g. content 2500 wide with 1000
        // pages gives 3 columns.
        return (int) Math.ceil((double) getContentViewWidth() / (double) pageWidth);
    }

    private int getRowCount() {
        return (int) Math.ceil((double) getContentViewHeight() / (double) pageHeight);
    }

    /**
     * Moving toward a side whose page edge is already on screen would leave the page, so that
     * counts as not movable.
     */
    private boolean canMoveHorizontally() {
        if (flingSwipeTracker.isLeft()) {
            return !pagingState.leftEdgeVisible;
        } else if (flingSwipeTracker.isRight()) {
            return !pagingState.rightEdgeVisible;
        }
        return true;
    }

    private boolean canMoveVertically() {
        if (flingSwipeTracker.isTop()) {
            return !pagingState.topEdgeVisible;
        } else if (flingSwipeTracker.isBottom()) {
            return !pagingState.bottomEdgeVisible;
        }
        return true;
    }

    /**
     * Starts the settle polling first, so page edges are refreshed once the fling stops.
     */
    private void flingPaged(float velocityX, float velocityY) {
        beginSettling();
        OverScroller scroller = this.scroller;
        final int startX = getScrollX();
        final int startY = getScrollY();
        // Bounds keep the fling inside the current page; e.g. column 1, page 1000, view 400 limits
        // scrollX to 1000..1600.
        int maxScrollX = pagingState.column * pageWidth + pageWidth - getWidth();
        int maxScrollY = pagingState.row * pageHeight + pageHeight - getHeight();
        // Velocities are negated because scroll offset moves opposite to the finger.
        scroller.fling(startX, startY, -(int) velocityX, -(int) velocityY,
                       pagingState.column * pageWidth, maxScrollX,
                       pagingState.row * pageHeight, maxScrollY,
                       0, 0);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void init(Context context) {
        // Lets onDraw run, which clips drawing to the visible area.
        setWillNotDraw(false);

        scaleDetector = new ScaleGestureDetector(context, this);
        // Quick scale (double-tap and drag) is turned off, so only two-finger pinches zoom.
        ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, false);
        gestureDetector = new GestureDetectorCompat(context, this);
        // Long presses are turned off so a held finger still yields scroll events.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new OverScroller(context);
        pagingState = new PagingState();
        touchSwipeTracker = new SwipeTracker();
        flingSwipeTracker = new SwipeTracker();
        // Stored so onConfigurationChanged can tell a real orientation change from other
        // configuration changes.
        orientation = getResources().getConfiguration().orientation;
        final ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity() * 10;

        settleRunnable = () -> {
            int x = getScrollX();
            int y = getScrollY();
            // Stops once no movement happened since the previous sample; otherwise stores the
            // sample and checks again 100 ms later.
            if (lastScrollX - x == 0 && lastScrollY - y == 0) {
                scrollStateListener.onSettled();
                removeCallbacks(settleRunnable);
            } else {
                lastScrollX = x;
                lastScrollY = y;
                postDelayed(settleRunnable, 100);
            }
        };

        scrollStateListener = new ScrollStateListener() {

            @Override
            public void onSettled() {
                // Edges are refreshed only after motion stops, so paging decisions use the final
                // position.
                pagingState.updatePageEdges();
            }

            @Override
            public void onStart() {
                // no op
            }
        };
    }

    private void observeContentLayout(final View contentView) {
        // Throws if a child is already present; this runs from addView before the child is
        // actually added, so the count excludes the new child.
        checkSingleChild();
        // A top-left pivot keeps the child's scaled left and top at its layout position, which the
        // getContentView* methods rely on.
        setPivotToTopLeft(contentView);
        contentView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int width = right - left;
            int oldWidth = oldRight - oldLeft;

            int height = bottom - top;
            int oldHeight = oldBottom - oldTop;
            // Skips the first layout, where the old size is zero, and any layout that did not
            // change the size.
            boolean hasChangedLayout = oldWidth != 0 && oldHeight != 0;
            hasChangedLayout &= oldWidth != width || oldHeight != height;
            if (hasChangedLayout) {
                // After an orientation change the scroll is rescaled by scroll range and then
                // snapped to the current page.
                if (pendingStageRescale) {
                    pendingStageRescale = false;
                    rescaleStageContent();
                } else {
                    float scale;
                    if (resetScaleOnLayout) {
                        // Scale is reset, so the scroll position is kept unchanged
                        scale = 1.0f;
                    } else {
                        // Keeps the same relative position; e.g. width 800 growing to 1200 gives
                        // 1.5, so scrollX 400 becomes 600.
                        scale = (float) width / oldWidth;
                    }
                    scaleScrollPosition(scale);
                }
            }
            // Cleared on every callback, so a reset request affects only the next layout.
            resetScaleOnLayout = false;
        });
    }

    /**
     * Keeps the page size between base times minScaleFactor and base times maxScaleFactor; e.g.
     * base 1000, limits 1 and 4, pageWidth 4500 becomes 4000.
     */
    private void clampPageSize() {
        if (pageWidth < basePageWidth * getMinScaleFactor()) {
            pageWidth = Math.round(basePageWidth * getMinScaleFactor());
        }

        if (pageHeight < basePageHeight * getMinScaleFactor()) {
            pageHeight = Math.round(basePageHeight * getMinScaleFactor());
        }

        if (pageWidth > basePageWidth * getMaxScaleFactor()) {
            pageWidth = Math.round(basePageWidth * getMaxScaleFactor());
        }

        if (pageHeight > basePageHeight * getMaxScaleFactor()) {
            pageHeight = Math.round(basePageHeight * getMaxScaleFactor());
        }
    }

    private void beginSettling() {
        // The listener is assigned in init, so settling always starts for this view.
        if (scrollStateListener != null) {
            scrollStateListener.onStart();
            post(settleRunnable);
        }
    }

    /**
     * Page size follows the zoom: it is computed from the base size and the requested scale, then
     * clamped to the same limits as the view's scale.
     */
    private void applyScale(float scaleFactor) {
        scalePageSize(scaleFactor);
        clampPageSize();
    }

    private void setPivotToTopLeft(View view) {
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
    }

    /**
     * Moves exactly one page in the given direction by changing column or row and animating the
     * scroll. At the first or last page it changes nothing, though settling has already started.
     */
    private void scrollToPage(Direction currentDirection) {
        // Cancels any running fling so the page change starts from the current position.
        scroller.forceFinished(true);
        beginSettling();
        switch (currentDirection) {
            case LEFT:
                if (pagingState.column <= 0) {
                    break;
                }
                pagingState.column--;
                // Brings the new page's right edge to the view's right edge; e.g. page 1000, view
                // 400, scrollX 2000, column 2 to 1 gives target 1600 and dx -400.
                scroller.startScroll(getScrollX(), getScrollY(), (pagingState.column + 1) * pageWidth - getScrollX() - getWidth(), 0);
                break;
            case RIGHT:
                if (pagingState.column >= getColumnCount() - 1) {
                    break;
                }
                pagingState.column++;
                // Brings the new column's left edge to the view's left edge.
                scroller.startScroll(getScrollX(), getScrollY(), (pagingState.column * pageWidth) - getScrollX(), 0);
                break;
            case BOTTOM:
                if (pagingState.row >= getRowCount() - 1) {
                    break;
                }
                pagingState.row++;
                // Brings the new row's top edge to the view's top edge.
                scroller.startScroll(getScrollX(), getScrollY(), 0, pagingState.row * pageHeight - getScrollY());
                break;
            case TOP:
                if (pagingState.row <= 0) {
                    break;
                }
                pagingState.row--;
                // Brings the new row's bottom edge to the view's bottom edge.
                scroller.startScroll(getScrollX(), getScrollY(), 0, (pagingState.row + 1) * pageHeight - getScrollY() - getHeight());
                break;
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * A negative velocity means the finger moves left or up, which raises the scroll offset, hence
     * RIGHT and BOTTOM. Zero velocity counts as LEFT or TOP.
     */
    private void updateFlingDirection(float vX, float vY) {
        if (vX < 0.0f) {
            flingSwipeTracker.setHorizontalDirection(Direction.RIGHT);
        } else {
            flingSwipeTracker.setHorizontalDirection(Direction.LEFT);
        }

        if (vY < 0.0f) {
            flingSwipeTracker.setVerticalDirection(Direction.BOTTOM);
        } else {
            flingSwipeTracker.setVerticalDirection(Direction.TOP);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads route through this one, so every added child is
        // checked and observed before it is attached.
        observeContentLayout(child);
        super.addView(child, index, params);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // With the config flag set, direction values from -5 to 5, including 0, report no
        // horizontal scroll; larger values fall through to the normal check.
        final boolean clipInnerFrustum = StorytellingConfig.clipInnerFrustum;
        final int edgeRange = 5;
        if (clipInnerFrustum && (direction >= -edgeRange && direction <= edgeRange)) {
            return false;
        }
        // The View implementation compares the scroll offset with computeHorizontalScrollRange,
        // which here is the scaled content width.
        return horizontalScrollingEnabled && super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return this.verticalScrollingEnabled && super.canScrollVertically(direction);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // With no child, the range is just the padded inner width.
        if (getChildCount() == 0) {
            return getWidth() - getPaddingRight() - getPaddingLeft();
        }
        return getContentViewWidth();
    }

    @Override
    public void computeScroll() {
        // Runs once per frame while the scroller is active; each step is clamped to the scroll
        // range and asks for another frame until the scroller finishes.
        super.computeScroll();
        if (getContentView() == null) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            // getMinScrollRangeX returns the negated lowest offset, so negating it again gives the
            // lower bound.
            final int memorySafeXMin = -getMinScrollRangeX();
            final int memorySafeYMin = -getMinScrollRangeY();
            final int scrollRangeX = getScrollRangeX();
            final int scrollRangeY = getScrollRangeY();
            int x = Math.max(memorySafeXMin, Math.min(scroller.getCurrX(), scrollRangeX));
            int y = Math.max(memorySafeYMin, Math.min(scroller.getCurrY(), scrollRangeY));
            scrollTo(x, y);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        // With no child, the range is just the padded inner height.
        if (getChildCount() == 0) {
            return getHeight() - getPaddingBottom() - getPaddingTop();
        }
        return getContentViewHeight();
    }

    /**
     * Hit-tests down the tree from descendant and reports whether a visible view under (x, y) can
     * scroll horizontally by dx. The coordinates are in descendant's space and are shifted into
     * each child's space using its scroll and left/top. checkV is false for the top call, so this
     * view's own scrollability is not counted.
     */
    protected boolean canScrollDescendantsHorizontally(View descendant, boolean checkV, int dx, int x, int y) {
        if (descendant.getVisibility() != VISIBLE) {
            return false;
        }
        if (descendant instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) descendant;
            final int scrollX = descendant.getScrollX();
            final int scrollY = descendant.getScrollY();
            final int count = group.getChildCount();
            // Count backwards - let topmost views consume scroll distance first.
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight() && y + scrollY >= child.getTop() && y + scrollY < child
                        .getBottom() &&
                        canScrollDescendantsHorizontally(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // Reached when no child under the point can scroll; the view itself then counts only when
        // checkV is true.
        return checkV && ViewCompat.canScrollHorizontally(descendant, dx);
    }

    /**
     * Vertical counterpart of canScrollDescendantsHorizontally, with the same hit-testing and
     * coordinate shifting.
     */
    protected boolean canScrollDescendantsVertically(View descendant, boolean checkV, int dy, int x, int y) {
        if (descendant.getVisibility() != VISIBLE) {
            return false;
        }
        if (descendant instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) descendant;
            final int scrollX = descendant.getScrollX();
            final int scrollY = descendant.getScrollY();
            final int count = group.getChildCount();
            // Count backwards - let topmost views consume scroll distance first.
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight() && y + scrollY >= child.getTop() && y + scrollY < child
                        .getBottom() &&
                        canScrollDescendantsVertically(child, true, dy, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && ViewCompat.canScrollVertically(descendant, dy);
    }

    /**
     * Returns null when there is no child; the getContentView* helpers below read it without a
     * check, so they need a child.
     */
    public View getContentView() {
        return getChildAt(0);
    }

    protected int getContentViewBottom() {
        View contentView = getContentView();
        // Layout position times the scale is the on-screen position, since the pivot is top-left.
        return (int) (contentView.getBottom() * contentView.getScaleY());
    }

    protected int getContentViewGravity() {
        View view = getContentView();
        // Only FrameLayout parameters carry a gravity; any other parameters are treated as
        // left-aligned.
        if (view.getLayoutParams() instanceof LayoutParams) {
            return ((LayoutParams) view.getLayoutParams()).gravity;
        } else {
            return Gravity.LEFT;
        }
    }

    public int getContentViewHeight() {
        View contentView = getContentView();
        return (int) (contentView.getHeight() * contentView.getScaleY());
    }

    protected int getContentViewLeft() {
        View contentView = getContentView();
        return (int) (contentView.getLeft() * contentView.getScaleX());
    }

    protected int getContentViewRight() {
        View contentView = getContentView();
        return (int) (contentView.getRight() * contentView.getScaleX());
    }

    protected int getContentViewTop() {
        View contentView = getContentView();
        return (int) (contentView.getTop() * contentView.getScaleY());
    }

    public int getContentViewWidth() {
        View contentView = getContentView();
        return (int) (contentView.getWidth() * contentView.getScaleX());
    }

    public StorytellingEngine getEngine() {
        return this.engine;
    }

    public float getMaxScaleFactor() {
        return maxScaleFactor;
    }

    public float getMinScaleFactor() {
        return minScaleFactor;
    }

    /**
     * Returns the negated lowest horizontal scroll offset. Left gravity gives 0. Centred content
     * narrower than the view yields an offset that centres it; e.g. view 1000, scaled width 900,
     * layout left 200 gives -(200 - 50) = -150, so the lowest scroll is 150. Wider centred content
     * yields -left, so the lowest scroll aligns the content's left edge.
     */
    protected int getMinScrollRangeX() {
        int gravity = getContentViewGravity();
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                return 0;
            case Gravity.CENTER_HORIZONTAL:
                int contentWidth = getContentViewWidth();
                final int parentWidth = getWidth();
                // take layout offset into account
                int contentLeft = getContentView().getLeft();
                if (contentWidth < parentWidth) {
                    return 0 - (int) (contentLeft - (parentWidth - contentWidth) / 2.0f);
                } else {
                    return 0 - contentLeft;
                }
        }
        return 0;
    }

    /**
     * Vertical counterpart of getMinScrollRangeX, using top gravity, scaled height and the layout
     * top.
     */
    protected int getMinScrollRangeY() {
        int gravity = getContentViewGravity();
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                return 0;
            case Gravity.CENTER_VERTICAL:
                int contentHeight = getContentViewHeight();
                final int parentHeight = getHeight();
                // take layout offset into account
                int contentTop = getContentView().getTop();
                if (contentHeight < parentHeight) {
                    return 0 - (int) (contentTop - (parentHeight - contentHeight) / 2.0f);
                } else {
                    return 0 - contentTop;
                }
        }
        return 0;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    /**
     * @return the current tile index for the horizontal direction.
     */
    public int getPagingColumn() {
        // Column index, starting at 0, of the page the paging logic is on.
        return pagingState.column;
    }

    /**
     * @return the current tile index for the vertical direction.
     */
    public int getPagingRow() {
        return pagingState.row;
    }

    /**
     * Highest horizontal scroll offset. It is 0 when neither scrolling nor scaling is enabled, so
     * the content cannot move.
     */
    protected int getScrollRangeX() {
        if (!horizontalScrollingEnabled && !scaleEnabled) {
            return 0;
        }
        if (paginationEnabled) {
            // Paginated: scaled content width minus the view width, capped at the full page grid
            // and floored at 0; e.g. content 2500, view 400, page 1000 gives min(3000, 2100) =
            // 2100.
            int maxAllowedScrollWidth = getContentViewWidth();
            int maxScrollY = getColumnCount() * pageWidth;
            return Math.max(0, Math.min(maxScrollY, maxAllowedScrollWidth - getWidth()));
        } else {
            // Free scrolling starts from the part of the scaled content beyond the view, floored
            // at 0, then adjusts for centring.
            int result = Math.max(0, getContentViewWidth() - getWidth());
            final int gravity = getContentViewGravity();
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.RIGHT:
                    // nothing
                    break;
                case Gravity.CENTER_HORIZONTAL:
                    int w = getContentViewWidth();
                    final int maxScrollWidth = getWidth();
                    // take layout offset into account
                    int left = getContentView().getLeft();
                    // Narrower centred content returns the distance between the layout left and
                    // the centred left, negated; e.g. left 200, scaled width 900, view 1000 gives
                    // 0 - (200 - 50) = -150.
                    if (w < maxScrollWidth) {
                        return result - (int) (left - (maxScrollWidth - w) / 2.0f);
                    } else {
                        // Wider centred content is shifted by its layout left; e.g. width 1500 in
                        // a 1000 view at left -250 gives 500 - 250 = 250.
                        result += left;
                    }
                    break;
            }
            return result;
        }
    }

    /**
     * Vertical counterpart of getScrollRangeX, using rows, page height, scaled content height and
     * the layout top.
     */
    protected int getScrollRangeY() {
        if (!verticalScrollingEnabled && !scaleEnabled) {
            return 0;
        }
        if (paginationEnabled) {
            int maxAllowedScrollY = getContentViewHeight();
            int maxScrollY = getRowCount() * pageHeight;
            return Math.max(0, Math.min(maxScrollY, maxAllowedScrollY - getHeight()));
        } else {
            int result = Math.max(0, getContentViewHeight() - getHeight());
            final int gravity = getContentViewGravity();
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.BOTTOM:
                    // nothing
                    break;
                case Gravity.CENTER_VERTICAL:
                    int h = getContentViewHeight();
                    final int maxScrollHeight = getHeight();
                    // take layout offset into account
                    int top = getContentView().getTop();
                    if (h < maxScrollHeight) {
                        return result - (int) (top - (maxScrollHeight - h) / 2.0f);
                    } else {
                        result += top;
                    }
                    break;
            }
            return result;
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Delays children's pressed state briefly so a touch that turns into a scroll does not
        // flash a press.
        return true;
    }

    /**
     * Enforces the single-child rule that every content calculation relies on.
     */
    protected void checkSingleChild() {
        if (getChildCount() > 0) {
            throw new IllegalStateException("ZoomablePagingScrollView can host only one direct child");
        }
    }

    /**
     * Consumed by the next content layout change, which then leaves the scroll position alone.
     */
    protected void requestScaleReset() {
        resetScaleOnLayout = true;
    }

    /**
     * Called when a pointer goes up or the gesture is cancelled. Updates the page edges
     * and snaps to the nearest page on {@link MotionEvent#ACTION_UP}.
     */
    protected void onPointerUp(MotionEvent ev) {
        // Records the release point so the drag direction reflects the whole gesture before
        // snapping.
        touchSwipeTracker.trackMove(ev.getX(), ev.getY());
        // Edges are refreshed on CANCEL as well, but only UP snaps to a page.
        pagingState.updatePageEdges();
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_UP:
                snapToNearestPage();
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only orientation changes are handled. Scroll ranges are saved before the new layout, so
        // the layout listener can rescale by new range over old.
        if (orientation != newConfig.orientation) {
            pendingStageRescale = true;
            savedScrollRangeX = getScrollRangeX();
            savedScrollRangeY = getScrollRangeY();
            orientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Any fling or page animation stops as soon as a finger lands, so the touch takes over
        // from the current position.
        scroller.forceFinished(true);
        ViewCompat.postInvalidateOnAnimation(this);
        firstScrollAfterDown = true;
        // Returning true makes the gesture detector go on to report scrolls and flings for this
        // gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int sx = getScrollX();
        final int sy = getScrollY();
        // The clip rectangle is in scrolled coordinates, so it covers exactly what is on screen.
        canvas.clipRect(sx, sy, sx + getWidth(), sy + getHeight());
        super.onDraw(canvas);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        float absX = Math.abs(vX);
        float absY = Math.abs(vY);
        // Both axes must be below ten times the system minimum to be ignored; the event is still
        // reported as consumed.
        if (absX < minFlingVelocity && absY < minFlingVelocity) {
            // too slow to count as a fling
            return true;
        }
        if (paginationEnabled) {
            updateFlingDirection(vX, vY);
            // If the fling can stay inside the current page on both axes, it is bounded to that
            // page. Otherwise the dominant axis decides whether to fling within the page or move
            // to the next one.
            if (canFlingFreely()) {
                // both directions can still move within the current page
                flingPaged(vX, vY);
            } else if (absX > absY) {
                // Is the trend of the fling horizontal?
                if (canMoveHorizontally()) {
                    flingPaged(vX, 0.0f);
                } else {
                    // overshooting
                    scrollToPage(flingSwipeTracker.horizontalDirection);
                }
            } else {
                if (canMoveVertically()) {
                    flingPaged(0.0f, vY);
                } else {
                    // overshooting
                    scrollToPage(flingSwipeTracker.verticalDirection);
                }
            }
        } else {
            // Without pagination the fling is limited only by the content scroll bounds.
            scroller.forceFinished(true);
            scroller.fling(getScrollX(), getScrollY(), (int) -vX, (int) -vY, getMinScrollRangeX(), getScrollRangeX(), getMinScrollRangeY(),
                    getScrollRangeY(), 0, 0);
            ViewCompat.postInvalidateOnAnimation(this);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            // End of gesture: every per-gesture flag resets and the parent may intercept again.
            // False lets children receive the UP.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                childHandledTouch = false;
                scrollLock = ScrollLock.NONE;
                disallowIntercept = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                onPointerUp(event);
                return false;

            default:
                // Once a drag is claimed every further event is intercepted; once a child has
                // claimed the gesture, none are.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (dragging) {
                        return true;
                    }
                    if (childHandledTouch) {
                        // a child is already handling this gesture
                        return false;
                    }
                }

                // A child asked this view not to intercept; the flag stays until UP or CANCEL.
                if (disallowIntercept) {
                    return false;
                }

                if (action == MotionEvent.ACTION_DOWN) {
                    touchDownY = event.getY();
                    touchDownX = event.getX();
                    scrollStartX = getScrollX();
                    scrollStartY = getScrollY();
                    childHandledTouch = false;
                    // The DOWN is passed to onTouchEvent directly, so the detectors and the swipe
                    // tracker see it even if this view intercepts later.
                    onTouchEvent(event);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (event.getPointerCount() > 1) {
                        // A second finger either starts a pinch, which this view intercepts, or is
                        // left to the parent when scaling is disabled.
                        if (!scaleEnabled) {
                            // Let the parent scroll even if > 1 pointer is down.
                            getParent().requestDisallowInterceptTouchEvent(false);
                            dragging = false;
                            scrollLock = ScrollLock.NONE;
                            return false;
                        } else {
                            return true;
                        }
                    }
                    final float x = event.getX();
                    final float y = event.getY();
                    // Deltas are positive when the finger moves left or up, matching the sign of
                    // the scroll change; e.g. down at 300, now at 260, gives dX 40.
                    final int dX = (int) (touchDownX - x);
                    final int dY = (int) (touchDownY - y);
                    final float absDx = Math.abs(dX);
                    final float absDy = Math.abs(dY);
                    if (absDx > absDy && absDx > touchSlop) {
                        // A scrollable child under the finger wins. The origin moves to the
                        // current point, and later moves of this gesture stay with the child.
                        if (canScrollDescendantsHorizontally(this, false, dX, (int) x, (int) y)) {
                            touchDownX = x;
                            touchDownY = y;
                            childHandledTouch = true;
                            return false;
                        }
                        // Only when this view can scroll that way does it take the drag and stop
                        // the parent from intercepting.
                        if (canScrollHorizontally(dX)) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            dragging = true;
                            touchSwipeTracker.setStartPosition(x, y);
                            return true;
                        }
                    } else if (absDy > touchSlop) {
                        if (canScrollDescendantsVertically(this, false, dY, (int) x, (int) y)) {
                            touchDownX = x;
                            touchDownY = y;
                            childHandledTouch = true;
                            return false;
                        }
                        if (canScrollVertically(dY)) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            dragging = true;
                            touchSwipeTracker.setStartPosition(x, y);
                            return true;
                        }
                    }
                }
                break;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Focus is in view coordinates; scaleAroundFocus keeps the content under it in place.
        final float fX = detector.getFocusX();
        final float fY = detector.getFocusY();
        this.scaleAroundFocus(detector.getScaleFactor(), fX, fY);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Accepting the begin lets the detector report onScale for the pinch.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // no op
    }

    @Override
    public boolean onScroll(MotionEvent downEv, MotionEvent currentEv, float distanceX, float distanceY) {
        // Multi-pointer moves belong to the scale detector, so they are consumed without
        // scrolling.
        if (currentEv.getPointerCount() > 1) {
            // ignore scrolls with more than one pointer
            logger.debug("skip onScroll with more than one pointer");
            return true;
        }

        final int downId = downEv.getPointerId(MotionEventCompat.getActionIndex(downEv));
        final int currentId = currentEv.getPointerId(MotionEventCompat.getActionIndex(currentEv));
        // the first scroll after onDown has to come from the same pointer
        if (firstScrollAfterDown && downId != currentId) {
            firstScrollAfterDown = false;
            logger.debug("skip onScroll because first call after onDown has to be a move between the same pointer id");
            return true;
        }

        final int startX = getScrollX();
        final int startY = getScrollY();

        // The gesture detector reports distance as previous minus current position, so adding it
        // moves the content with the finger.
        int newX = (int) (startX + distanceX);
        int newY = (int) (startY + distanceY);

        int xMin = getMinScrollRangeX();
        int yMin = getMinScrollRangeY();

        int xMax = getScrollRangeX();
        int yMax = getScrollRangeY();

        // Clamp to [-min, max]; the min value is negated here, so it becomes the lowest offset.
        int clampedX = Math.max(-xMin, Math.min(xMax, newX));
        int clampedY = Math.max(-yMin, Math.min(yMax, newY));

        float dX = Math.abs(distanceX);
        float dY = Math.abs(distanceY);

        boolean scrollLockChanged = false;
        // A lock is only chosen when exactly one axis is enabled, and only once the move on that
        // axis dominates and exceeds the slop.
        if (verticalScrollingEnabled != horizontalScrollingEnabled && scrollLock == ScrollLock.NONE) {
            if (verticalScrollingEnabled && !horizontalScrollingEnabled && dY > dX && dY > touchSlop) {
                scrollLock = ScrollLock.VERTICAL;
                scrollLockChanged = true;
            } else if (horizontalScrollingEnabled && !verticalScrollingEnabled && dX > dY && dX > touchSlop) {
                scrollLock = ScrollLock.HORIZONTAL;
                scrollLockChanged = true;
            }
        }

        if (scrollLock == ScrollLock.HORIZONTAL) {
            // prevent vertical scrolling if only horizontal scrolling is allowed
            clampedY = startY;
        } else if (scrollLock == ScrollLock.VERTICAL) {
            // prevent horizontal scrolling if only vertical scrolling is allowed
            clampedX = startX;
        }

        boolean horizontalLockJustSet = scrollLock == ScrollLock.HORIZONTAL && scrollLockChanged;
        boolean verticalLockJustSet = scrollLock == ScrollLock.VERTICAL && scrollLockChanged;

        // hand the gesture over to the parent when scrolling beyond the content
        if ((scrollLock == ScrollLock.NONE || horizontalLockJustSet) && dX > dY && (newX > clampedX || newX < 0)) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        } else if ((scrollLock == ScrollLock.NONE || verticalLockJustSet) && dY > dX && (newY > clampedY || newY < 0)) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }
        scrollTo(clampedX, clampedY);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);

        // Without scaling, multi-touch is left to the parent.
        if (event.getPointerCount() > 1 && !scaleEnabled) {
            // Let the parent scroll even if > 1 pointer is down.
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Starts the drag direction tracking at the first touch.
                touchSwipeTracker.setStartPosition(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                scrollLock = ScrollLock.NONE;
                break;
        }

        boolean handled = false;
        if (scaleEnabled) {
            // The scale detector sees every event; scrolling is skipped while a pinch is in
            // progress.
            scaleDetector.onTouchEvent(event);
            handled = scaleDetector.isInProgress();
        } else if (event.getPointerCount() > 1) {
            // Let the parent scroll even if > 1 pointer is down.
            getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        }

        if (!handled && (horizontalScrollingEnabled || verticalScrollingEnabled)) {
            // The gesture detector runs only when at least one scroll axis is enabled, so with
            // both off only a pinch can move the content.
            handled = gestureDetector.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP) {
            // Releasing the finger refreshes the page edges and snaps to a page.
            onPointerUp(event);
        }
        // If nothing consumed the event, FrameLayout's default handling decides.
        return handled || super.onTouchEvent(event);
    }

    /**
     * Zooms by pivotCorrection around (focusX, focusY) and moves the scroll so the content point
     * under the focus stays put. The new scale is clamped to the min/max factors, and nothing is
     * rescaled when it is already at the limit. Needs setStageController first, because the layout
     * gravity is read through it.
     */
    protected void scaleAroundFocus(float pivotCorrection, float focusX, float focusY) {
        View v = getContentView();

        // Page size is updated before the view's scale, since scalePageSize multiplies the current
        // scale by the factor.
        applyScale(pivotCorrection);

        float scale = v.getScaleX() * pivotCorrection;
        scale = Math.max(getMinScaleFactor(), Math.min(getMaxScaleFactor(), scale));

        if (Float.compare(scale, v.getScaleX()) == 0) {
            // scale did not change
        } else {
            // change the scale
            v.setScaleX(scale);
            v.setScaleY(scale);

            // correct the scroll position so the content stays in place around the focus point

            final int memorySafeXMin = getMinScrollRangeX();
            final int memorySafeYMin = getMinScrollRangeY();
            final int memorySafeXMax = getScrollRangeX();
            final int memorySafeYMax = getScrollRangeY();

            // Vertical and horizontal alignment has to be accounted for
            int gravity = stageController.getEngine().getConfiguration().getLayoutSettings().getGravity(stageController);
            int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int verticalAlignment = gravity & Gravity.VERTICAL_GRAVITY_MASK;

            int contentViewWidth = getContentViewWidth();
            int left = getContentView().getLeft();
            int parentWidth = getWidth();
            float newScrollX = 0f;
            if (contentViewWidth > parentWidth) {
                // The content point under the focus, (scroll + focus - left), is scaled and
                // brought back under the focus; e.g. scroll 0, focus 200, left 0, factor 1.5 gives
                // 300 - 200 = 100.
                newScrollX = left + Math.max(memorySafeXMin, Math.min((getScrollX() + focusX - left) * pivotCorrection - focusX - memorySafeXMin,
                        memorySafeXMax + left));
            } else if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
                // Narrower centred content is placed in the middle; e.g. left 200, width 900, view
                // 1000 gives 200 - 50 = 150.
                newScrollX = (left - (parentWidth - contentViewWidth) / 2f);
            } else {
                newScrollX = Math.max(memorySafeXMin, Math.min((getScrollX() + focusX - left) * pivotCorrection - focusX - memorySafeXMin,
                        memorySafeXMax + left));
            }


            int top = getContentView().getTop();
            int contentViewHeight = getContentViewHeight();
            int parentHeight = getHeight();
            float newScrollY = 0f;
            // Same focus-keeping rule vertically, with centring for shorter content that has
            // vertical centre gravity.
            if (contentViewHeight > parentHeight) {
                newScrollY = top + Math.max(memorySafeYMin, Math.min((getScrollY() + focusY - top) * pivotCorrection - focusY - memorySafeYMin,
                        memorySafeYMax + top));
            } else if (verticalAlignment == Gravity.CENTER_VERTICAL) {
                newScrollY = (top - (parentHeight - contentViewHeight) / 2f);
            } else {
                newScrollY = Math.max(memorySafeYMin, Math.min((getScrollY() + focusY - top) * pivotCorrection - focusY - memorySafeYMin, memorySafeYMax + top));
            }

            scrollTo((int) newScrollX, (int) newScrollY);
        }

        ViewCompat.postInvalidateOnAnimation(this);
        // Edges are refreshed on every call, even when the scale did not change.
        pagingState.updatePageEdges();
    }

    private void scalePageSize(float scaleFactor) {
        // E.g. base 1000, current scale 2 and factor 1.1 give a page width of 2200 before
        // clamping.
        float scale = getContentView().getScaleX() * scaleFactor;
        pageWidth = Math.round(basePageWidth * scale);
        pageHeight = Math.round(basePageHeight * scale);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Forwards to the parent and records the flag; onInterceptTouchEvent reads it, and it is
        // cleared when the gesture ends.
        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        this.disallowIntercept = disallowIntercept;
    }

    public void setEngine(StorytellingEngine engine) {
        this.engine = engine;
    }

    public void setHorizontalScrollingEnabled(boolean horizontalScrollingEnabled) {
        this.horizontalScrollingEnabled = horizontalScrollingEnabled;
    }

    public void setMaxScaleFactor(float maxScaleFactor) {
        this.maxScaleFactor = maxScaleFactor;
    }

    public void setMinScaleFactor(float minScaleFactor) {
        this.minScaleFactor = minScaleFactor;
    }

    /**
     * Sets both the base and the current height, so it discards any page scaling from zoom.
     */
    public void setPageHeight(int height) {
        this.basePageHeight = height;
        this.pageHeight = height;
    }

    /**
     * Sets both the base and the current width, so it discards any page scaling from zoom.
     */
    public void setPageWidth(int width) {
        this.basePageWidth = width;
        this.pageWidth = width;
    }

    public void setPaginationEnabled(boolean paginationEnabled) {
        this.paginationEnabled = paginationEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setStageController(StageController stageController) {
        this.stageController = stageController;
    }

    public void setVerticalScrollingEnabled(boolean verticalScrollingEnabled) {
        this.verticalScrollingEnabled = verticalScrollingEnabled;
    }

    /**
     * Changes only the paging state; it does not scroll. Use animateScrollTo or a snap to move
     * there.
     */
    public void setPagingPosition(int column, int row) {
        pagingState.column = column;
        pagingState.row = row;
        pagingState.updatePageEdges();
    }

    /**
     * Animates a scroll to the given numbers.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public void animateScrollTo(int x, int y) {
        // Animates over 1000 ms after clamping the target to the scroll bounds; a target equal to
        // the current position starts nothing.
        if (getChildCount() <= 0) {
            // nothing to scroll
            return;
        }
        final int memorySafeXMax = getScrollRangeX();
        final int memorySafeYMax = getScrollRangeY();

        final int memorySafeXMin = getMinScrollRangeX();
        final int memorySafeYMin = getMinScrollRangeY();

        // The bounds are -min to max + min, using the raw getMinScrollRange values.
        x = Math.max(-memorySafeXMin, Math.min(memorySafeXMax + memorySafeXMin, x));
        y = Math.max(-memorySafeYMin, Math.min(memorySafeYMax + memorySafeYMin, y));

        if (x == getScrollX() && y == getScrollY()) {
            return;
        }

        // Stops any fling so the new animation starts from the current offset.
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), 1000);
        ViewCompat.postInvalidateOnAnimation(this);
        // Edges reflect the scroll position before the animation runs; the settle runnable
        // refreshes them only after settling is started.
        pagingState.updatePageEdges();
    }

    /**
     * Keeps the scroll position at the same share of the scroll range after an orientation change,
     * then snaps to the current page when pagination is enabled. Only StageView content is
     * handled.
     */
    protected void rescaleStageContent() {
        View contentView = getContentView();
        if (contentView instanceof StageView) {
            final int memorySafeXMin = -getMinScrollRangeX();
            final int memorySafeYMin = -getMinScrollRangeY();
            final int memorySafeXMax = getScrollRangeX();
            final int memorySafeYMax = getScrollRangeY();

            int scrollX = getScrollX();
            int scrollY = getScrollY();
            // E.g. a saved range of 2000 and a new range of 1000 give 0.5, so scrollX 1200 becomes
            // 600 before clamping.
            float proportionX = (float) memorySafeXMax / (float) savedScrollRangeX;
            float proportionY = (float) memorySafeYMax / (float) savedScrollRangeY;

            scrollX = Math.max(memorySafeXMin, Math.min((int) (scrollX * proportionX), memorySafeXMax));
            scrollY = Math.max(memorySafeYMin, Math.min((int) (scrollY * proportionY), memorySafeYMax));

            pagingState.updatePageEdges();
            scrollTo(scrollX, scrollY);
            scrollToCurrentPage();
        }
    }

    /**
     * Multiplies the scroll position by scaleFactor and clamps it to the current bounds; e.g.
     * factor 1.5 turns scrollX 400 into 600.
     */
    protected void scaleScrollPosition(float scaleFactor) {
        final int memorySafeXMin = -getMinScrollRangeX();
        final int memorySafeYMin = -getMinScrollRangeY();
        final int memorySafeXMax = getScrollRangeX();
        final int memorySafeYMax = getScrollRangeY();

        int scrollX = (int) (getScrollX() * scaleFactor);
        int scrollY = (int) (getScrollY() * scaleFactor);

        scrollX = Math.max(memorySafeXMin, Math.min(scrollX, memorySafeXMax));
        scrollY = Math.max(memorySafeYMin, Math.min(scrollY, memorySafeYMax));

        pagingState.updatePageEdges();
        scrollTo(scrollX, scrollY);
    }

    /**
     * onStart is called when settling begins and onSettled once the scroll position stops
     * changing.
     */
    public interface ScrollStateListener {

        void onSettled();

        void onStart();
    }

    private class PagingState {

        /**
         * Paging position in x (horizontal) direction
         */
        public int column = 0;
        /**
         * Paging position in y (vertical) direction
         */
        public int row = 0;
        /**
         * True when that edge of the current page lies inside the visible area; the fling logic
         * uses these to decide whether to move to the next page.
         */
        public boolean leftEdgeVisible;
        public boolean rightEdgeVisible;
        public boolean topEdgeVisible;
        public boolean bottomEdgeVisible;

        PagingState() {
            // One-shot listener on the scroll view: the first layout fills in the edges, then it
            // removes itself.
            addOnLayoutChangeListener(new OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int
                        oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    updatePageEdges();
                }
            });
        }

        public void updatePageEdges() {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            int height = getHeight();
            int width = getWidth();
            // E.g. column 1, page 1000, scrollX 1000 and view 400: the left edge is visible (1000
            // >= 1000), but the right edge at 2000 is beyond 1400.
            leftEdgeVisible = column * pageWidth >= scrollX;
            rightEdgeVisible = (column + 1) * pageWidth <= (scrollX + width);
            topEdgeVisible = row * pageHeight >= scrollY;
            bottomEdgeVisible = (row + 1) * pageHeight <= (scrollY + height);
        }

        @Override
        public String toString() {
            return "[col=" + column + ", row=" + row + ", l=" + leftEdgeVisible + ", r=" + rightEdgeVisible + ", t=" + topEdgeVisible + ", b=" +
                    bottomEdgeVisible + ", pageW=" + pageWidth + ", pageH=" +
                    pageHeight + "]";
        }
    }

    /**
     * Remembers a gesture's start point and the resulting scroll direction per axis; a direction
     * stays null until first set.
     */
    private static class SwipeTracker {

        private float startX;
        private float startY;
        private float currentX;
        private float currentY;

        Direction horizontalDirection;
        Direction verticalDirection;

        public boolean isBottom() {
            return verticalDirection == Direction.BOTTOM;
        }

        public boolean isLeft() {
            return horizontalDirection == Direction.LEFT;
        }

        public boolean isRight() {
            return horizontalDirection == Direction.RIGHT;
        }

        public boolean isTop() {
            return verticalDirection == Direction.TOP;
        }

        public void trackMove(float x1, float y1) {
            currentX = x1;
            currentY = y1;
            // Directions use the scroll sense: a finger moving left means RIGHT and moving up
            // means BOTTOM; an unchanged coordinate keeps the previous direction.
            if (startX > x1) {
                setHorizontalDirection(Direction.RIGHT);
            } else if (startX < x1) {
                setHorizontalDirection(Direction.LEFT);
            }
            if (startY > y1) {
                setVerticalDirection(Direction.BOTTOM);
            } else if (startY < y1) {
                setVerticalDirection(Direction.TOP);
            }
        }

        public void setHorizontalDirection(Direction horizontalDirection) {
            this.horizontalDirection = horizontalDirection;
        }

        public void setStartPosition(float x, float y) {
            startX = x;
            startY = y;
        }

        public void setVerticalDirection(Direction verticalDirection) {
            this.verticalDirection = verticalDirection;
        }
    }
}
