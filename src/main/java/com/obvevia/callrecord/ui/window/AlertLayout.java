/*
 * Makes a floating overlay that the user drags by moving its window, and that glides to an edge
 * one second after release. dispatchTouchEvent sees each touch before the children. DOWN cancels
 * any pending snap and records the raw point; MOVE shifts the WindowManager.LayoutParams x/y by
 * the raw delta, kept on screen; UP posts SnapRunnable. SnapRunnable takes its target from
 * getEdgePosition and animates there through WindowAnimListener. The view must sit in a window
 * added through WindowManager, because its layout params are cast to WindowManager.LayoutParams.
 */
package com.obvevia.callrecord.ui.window;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import overlay.WindowAnimListener;

public class AlertLayout extends LinearLayout {
    public static final int DEFAULT_EDGE = 0;
    /**
     * Selects the snap target in getEdgePosition: 1 left, 2 top, 3 right, 4 bottom, 5 nearer of
     * left/right keeping y, 6 nearer of top/bottom keeping x; any other value leaves both targets
     * at -1.
     */
    public int attachDirection;
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Set once a MOVE covers 2 px or more and cleared on the next DOWN; while it is set,
     * onTouchEvent consumes events so this layout's own click handling is skipped.
     */
    public boolean dragging = false;

    public int screenWidth = 0;
    public int usableHeight = 0;
    /**
     * An estimate of ceil(25 × density) rather than a measured value, e.g. density 2.75 gives 69
     * px; usableHeight is the display height minus it.
     */
    public int statusBarHeight = 0;
    public boolean active = true;
    /**
     * Field initializers run after the super constructor, so getContext already works here.
     */
    public WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

    public boolean snapEnabled;
    /**
     * Created without a Looper argument, so snaps are posted to the constructing thread's looper,
     * which must exist.
     */
    public Handler handler;
    public SnapRunnable snapRunnable;

    public void setCustomAttachDirect(int attachDirection) {
        this.attachDirection = attachDirection;
    }

    public AlertLayout(Context context, @Nullable AttributeSet attrs){
        super(context, attrs, 0);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int statusBarHeight = getStatusBarHeight();
        this.usableHeight = dm.heightPixels - statusBarHeight;
        this.screenWidth = dm.widthPixels;
        this.statusBarHeight = statusBarHeight;

        // Default 5 snaps horizontally to whichever side is nearer and keeps the current height.
        attachDirection = 5;
        snapEnabled = true;
        handler = new Handler();
        snapRunnable = new SnapRunnable();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging) {
            // Consume the event while dragging.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each DOWN turns tracking back on, whatever active was before.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            active = true;
        }

        // getAction is compared unmasked, so only plain DOWN, MOVE and UP are handled; every event
        // still reaches the children through the super call at the end.
        if (active && snapEnabled) {
            float newTouchX = ev.getRawX();
            float newTouchY = ev.getRawY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch within the one-second delay cancels the pending snap.
                    handler.removeCallbacks(snapRunnable);
                    dragging = false;

                    // Record where the touch was down (to compare in MOVE events).
                    lastTouchX = newTouchX;
                    lastTouchY = newTouchY;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Ignore touches outside the usable screen area.
                    if (newTouchX < 0 || newTouchX > screenWidth || newTouchY < statusBarHeight || newTouchY > statusBarHeight + usableHeight)
                        break;

                    // Calculate its delta from when the touch as seen before (ACTION_DOWN or ACTION_MOVE).
                    float dx = newTouchX - lastTouchX;
                    // A MOVE ignored above leaves lastTouch unchanged, so the next accepted MOVE
                    // measures its delta from the last accepted point.
                    float dy = newTouchY - lastTouchY;

                    // The threshold uses the delta since the previous accepted event, not since
                    // DOWN; e.g. dx=1, dy=1 gives 1.41 and starts no drag, yet the window still
                    // moves by that delta.
                    if (!dragging)
                        dragging = !(Math.sqrt(dx * dx + dy * dy) < 2.0f);

                    // Get the position of the widget.
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.getLayoutParams();
                    float currX = layoutParams.x;
                    float currY = layoutParams.y;
                    float newX = currX + dx;
                    float newY = currY + dy;

                    // Don't allow it to go off the screen.
                    float maxX = screenWidth - this.getWidth();
                    // E.g. on a 1080 px screen a 200 px wide view has maxX 880, so newX 950
                    // becomes 880.
                    float maxY = usableHeight - this.getHeight();
                    if (newX < 0) newX = 0;
                    else if (newX > maxX) newX = maxX;
                    if (newY < 0) newY = 0;
                    else if (newY > maxY) newY = maxY;

                    // Set the new position of the widget accordingly.
                    int roundedNewX = (int) newX;
                    int roundedNewY = (int) newY;
                    // The casts truncate toward zero, so a fractional part of the delta is not
                    // carried into the next MOVE.
                    layoutParams.x = roundedNewX;
                    layoutParams.y = roundedNewY;
                    windowManager.updateViewLayout(this, layoutParams);

                    // Record where the touch was last seen (to compare in later MOVE events).
                    lastTouchX = newTouchX;
                    lastTouchY = newTouchY;
                    break;

                case MotionEvent.ACTION_UP:

                    // The snap is posted only while active and snapEnabled hold.
                    handler.postDelayed(snapRunnable,1000);//毫秒
                    break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private float[] getEdgePosition() {
        float[] edgePosition = new float[]{-1, -1};

        float topAttachment = 0;
        // The right and bottom targets are the largest x and y that keep the whole view on screen.
        float bottomAttachment = usableHeight - getHeight();
        float leftAttachment = 0;
        float rightAttachment = screenWidth - getWidth();
        // The division is done on ints before widening, e.g. 1081 gives 540.
        float centerXAttachment = screenWidth / 2;
        float centerYAttachment = usableHeight / 2;

        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        int currX = layoutParams.x;
        int currY = layoutParams.y;

        switch (attachDirection) {
            case 1:
                edgePosition[0] = leftAttachment;
                break;
            case 2:
                edgePosition[1] = topAttachment;
                break;
            case 3:
                edgePosition[0] = rightAttachment;
                break;
            case 4:
                edgePosition[1] = bottomAttachment;
                break;
            case 5:
                // E.g. with centre 540, x 600 snaps to screenWidth minus the width, and x 540
                // snaps to 0.
                edgePosition[0] = currX > centerXAttachment ? rightAttachment : leftAttachment;
                edgePosition[1] = currY;
                break;
            case 6:
                edgePosition[0] = currX;
                edgePosition[1] = currY > centerYAttachment ? bottomAttachment : topAttachment;
                break;
        }

        // In cases 1–4 the unchosen axis is returned as -1 and passed to WindowAnimListener as it
        // is.
        return edgePosition;
    }

    private int getStatusBarHeight() {
        return (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        if (layoutParams != null) {
            // measure(0, 0) passes UNSPECIFIED specs, so a view not yet laid out gets a width and
            // can be placed flush right.
            if (this.getMeasuredWidth() == 0) measure(0, 0);
            layoutParams.x = screenWidth - this.getMeasuredWidth();
            // Starts 30 dp below the window origin, e.g. 90 px at density 3.
            layoutParams.y = (int) (30 * getResources().getDisplayMetrics().density);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public class SnapRunnable implements Runnable {
        @Override
        public void run() {
            // The window may have been removed during the one-second delay.
            if (!isAttachedToWindow())return;
            float[] edgePosition = getEdgePosition();
            if (edgePosition == null || edgePosition.length < 2)
                return;
            float targetX = edgePosition[0];
            float targetY = edgePosition[1];

            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
            int currX = layoutParams.x;
            int currY = layoutParams.y;

            // A linear 0-to-1 fraction over 200 ms; WindowAnimListener receives the view, the
            // target and start positions, the shared layoutParams, and the flag 0.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            valueAnimator.setDuration(200);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(
                    new WindowAnimListener(AlertLayout.this, targetX, currX, targetY, currY, layoutParams, 0)
            );
            valueAnimator.start();
        }
    }

}
