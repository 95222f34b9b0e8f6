package py.com.linco.abitapp.loadmore;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import py.com.linco.abitapp.R;

/**
 * Pull-to-refresh around one scrollable child (a list, or a container holding lists). A pull down
 * while the list under the finger is at its top reports TOP; a pull up while it is at its end
 * reports BOTTOM. Which edges react comes from app:srl_direction (top, bottom or both; top when
 * absent).
 *
 * A pull of at least 64dp starts refreshing: a spinner shows at that edge and the listener is called.
 * The spinner stays until the caller sets isRefreshing = false; no pull is taken meanwhile.
 */
public class SwipyRefreshLayout extends FrameLayout {

    /** Told which edge was pulled (TOP or BOTTOM). */
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private static final int INVALID_POINTER = -1;
    /** The child follows the finger at half speed while it is pulled. */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final float triggerDistance;
    private final ProgressBar progress;
    private final SwipyRefreshLayoutDirection direction;
    /** The edge of the current or last pull; the spinner is shown there. */
    private SwipyRefreshLayoutDirection pullDirection;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialDownX;
    private float initialDownY;
    private int activePointerId = INVALID_POINTER;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        triggerDistance = 64 * density;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipyRefreshLayout);
        direction = SwipyRefreshLayoutDirection.values()[a.getInt(R.styleable.SwipyRefreshLayout_srl_direction, 0)];
        a.recycle();
        pullDirection = direction == SwipyRefreshLayoutDirection.BOTTOM
                ? SwipyRefreshLayoutDirection.BOTTOM : SwipyRefreshLayoutDirection.TOP;

        // Added before the inflated child; its elevation draws it above that child.
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        int size = (int) (36 * density);
        progress.setLayoutParams(new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        progress.setTranslationZ(8 * density);
        progress.setVisibility(GONE);
        addView(progress);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows or hides the spinner; never calls the listener. */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) return;
        this.refreshing = refreshing;
        if (refreshing) {
            LayoutParams lp = (LayoutParams) progress.getLayoutParams();
            lp.gravity = Gravity.CENTER_HORIZONTAL
                    | (pullDirection == SwipyRefreshLayoutDirection.BOTTOM ? Gravity.BOTTOM : Gravity.TOP);
            progress.setLayoutParams(lp);
            progress.setVisibility(VISIBLE);
        } else {
            progress.setVisibility(GONE);
        }
    }

    private void startGesture(MotionEvent ev) {
        activePointerId = ev.getPointerId(0);
        initialDownX = ev.getX();
        initialDownY = ev.getY();
        beingDragged = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!isEnabled() || refreshing || target == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) return false;
                startDragIfPulled(target, ev.getY(index));
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                activePointerId = INVALID_POINTER;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!isEnabled() || refreshing || target == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; keep the gesture to see a pull.
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) return false;
                float y = ev.getY(index);
                if (!beingDragged) startDragIfPulled(target, y);
                if (beingDragged) {
                    float offset = (y - initialDownY) * DRAG_RATE;
                    target.setTranslationY(Math.max(-triggerDistance, Math.min(triggerDistance, offset)));
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP: {
                int index = ev.findPointerIndex(activePointerId);
                activePointerId = INVALID_POINTER;
                if (beingDragged) {
                    beingDragged = false;
                    float pulled = index < 0 ? 0 : Math.abs(ev.getY(index) - initialDownY);
                    finishPull(target, pulled >= triggerDistance);
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER;
                if (beingDragged) {
                    beingDragged = false;
                    finishPull(target, false);
                }
                return false;
        }
        return true;
    }

    /** The wrapped child: the first one that is not the spinner. */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != progress) return child;
        }
        return null;
    }

    /**
     * A pull past the touch slop towards an enabled edge starts a drag, unless a view under the
     * finger can still scroll that way.
     */
    private void startDragIfPulled(View target, float y) {
        float dy = y - initialDownY;
        float x = initialDownX - target.getLeft();
        float downY = initialDownY - target.getTop();
        if (dy > touchSlop && allows(SwipyRefreshLayoutDirection.TOP) && !canScroll(target, x, downY, -1)) {
            pullDirection = SwipyRefreshLayoutDirection.TOP;
            beingDragged = true;
        } else if (dy < -touchSlop && allows(SwipyRefreshLayoutDirection.BOTTOM) && !canScroll(target, x, downY, 1)) {
            pullDirection = SwipyRefreshLayoutDirection.BOTTOM;
            beingDragged = true;
        }
    }

    private boolean allows(SwipyRefreshLayoutDirection edge) {
        return direction == SwipyRefreshLayoutDirection.BOTH || direction == edge;
    }

    /**
     * Whether the view, or a visible view inside it at (x, y) in its coordinates, can still scroll
     * that way (-1 up, 1 down).
     */
    private static boolean canScroll(View view, float x, float y, int verticalDirection) {
        if (view.getVisibility() != VISIBLE) return false;
        if (view.canScrollVertically(verticalDirection)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float groupX = x + group.getScrollX();
            float groupY = y + group.getScrollY();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (groupX >= child.getLeft() && groupX < child.getRight()
                        && groupY >= child.getTop() && groupY < child.getBottom()
                        && canScroll(child, groupX - child.getLeft(), groupY - child.getTop(), verticalDirection)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void finishPull(View target, boolean trigger) {
        target.animate().translationY(0).setDuration(200).start();
        if (trigger) {
            setRefreshing(true);
            if (listener != null) listener.onRefresh(pullDirection);
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int index = ev.getActionIndex();
        if (ev.getPointerId(index) == activePointerId) {
            // Another finger takes over; the pull keeps its distance.
            int newIndex = index == 0 ? 1 : 0;
            int oldIndex = ev.findPointerIndex(activePointerId);
            initialDownY += ev.getY(newIndex) - ev.getY(oldIndex);
            activePointerId = ev.getPointerId(newIndex);
        }
    }
}
