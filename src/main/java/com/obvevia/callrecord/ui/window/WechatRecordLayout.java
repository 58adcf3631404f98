/*
 * Makes a draggable floating overlay that moves its own window under the finger and, one second
 * after release, glides to a screen edge. dispatchTouchEvent runs before the children. DOWN
 * cancels a pending snap and stores the raw point; MOVE adds the raw delta to the
 * WindowManager.LayoutParams x/y, clamped to the screen; UP posts SnapRunnable. SnapRunnable
 * animates toward getEdgePosition's target through WindowAnimListener, passing it the flag 1 where
 * AlertLayout passes 0. Its layout params must be WindowManager.LayoutParams.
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

public class WechatRecordLayout extends LinearLayout {
    public static final int DEFAULT_EDGE = 0;
    /**
     * getEdgePosition reads this as 1 left, 2 top, 3 right, 4 bottom, 5 nearer side keeping y, or
     * 6 nearer of top and bottom keeping x; other values give -1 for both axes.
     */
    public int attachDirection;
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Becomes true once a single MOVE step reaches 2 px and false again on DOWN; while true,
     * onTouchEvent consumes events instead of letting this layout handle them.
     */
    public boolean dragging = false;

    public int screenWidth = 0;
    public int usableHeight = 0;
    /**
     * Approximated as ceil(25 × density), e.g. 75 px at density 3; usableHeight subtracts it from
     * the display height.
     */
    public int statusBarHeight = 0;
    public boolean active = true;
    /**
     * Initializers run after the super constructor, so getContext is usable here.
     */
    public WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    public boolean snapEnabled;
    /**
     * The no-argument Handler posts to the looper of the thread that builds the view.
     */
    public Handler handler;
    public SnapRunnable snapRunnable;
    public WechatRecordLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int statusBarHeight = getStatusBarHeight();
        this.usableHeight = dm.heightPixels - statusBarHeight;
        this.screenWidth = dm.widthPixels;
        this.statusBarHeight = statusBarHeight;

        // Starts out snapping to the nearer of left and right while keeping the current y.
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
        // Each DOWN re-enables tracking, whatever active was before.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            active = true;
        }

        // Actions are compared without masking, so only plain DOWN, MOVE and UP are acted on;
        // every event is still passed on at the end.
        if (active && snapEnabled) {
            float newTouchX = ev.getRawX();
            float newTouchY = ev.getRawY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Touching again before the one-second delay ends cancels the snap.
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
                    // Out-of-area moves are skipped without updating lastTouch, so the next
                    // accepted delta spans from the last accepted point.
                    float dy = newTouchY - lastTouchY;

                    // Each step is measured from the previous accepted event; e.g. dx=1, dy=1
                    // gives about 1.41 and starts no drag, though the window still moves.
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
                    // E.g. with usableHeight 2000 and a 300 px tall view, newY 1800 is clamped to
                    // 1700.
                    float maxY = usableHeight - this.getHeight();
                    if (newX < 0) newX = 0;
                    else if (newX > maxX) newX = maxX;
                    if (newY < 0) newY = 0;
                    else if (newY > maxY) newY = maxY;

                    // Set the new position of the widget accordingly.
                    int roundedNewX = (int) newX;
                    int roundedNewY = (int) newY;
                    // Truncation to int drops a fractional delta rather than carrying it forward.
                    layoutParams.x = roundedNewX;
                    layoutParams.y = roundedNewY;
                    windowManager.updateViewLayout(this, layoutParams);

                    // Record where the touch was last seen (to compare in later MOVE events).
                    lastTouchX = newTouchX;
                    lastTouchY = newTouchY;
                    break;

                case MotionEvent.ACTION_UP:

                    // The snap is posted only while active and snapEnabled are both true.
                    handler.postDelayed(snapRunnable,1000);//毫秒
                    break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private float[] getEdgePosition() {
        float[] edgePosition = new float[]{-1, -1};

        float topAttachment = 0;
        // The bottom and right targets are the furthest positions that keep the view fully on
        // screen.
        float bottomAttachment = usableHeight - getHeight();
        float leftAttachment = 0;
        float rightAttachment = screenWidth - getWidth();
        // Integer division happens before widening, e.g. usableHeight 1999 gives 999.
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
                // E.g. on a 1080 px screen, x 541 goes to the right target and x 540 goes to 0.
                edgePosition[0] = currX > centerXAttachment ? rightAttachment : leftAttachment;
                edgePosition[1] = currY;
                break;
            case 6:
                edgePosition[0] = currX;
                edgePosition[1] = currY > centerYAttachment ? bottomAttachment : topAttachment;
                break;
        }

        // In cases 1–4 the other axis stays -1 and reaches WindowAnimListener unchanged.
        return edgePosition;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        if (layoutParams != null) {
            // measure(0, 0) uses UNSPECIFIED specs, so a view that is not yet laid out still has a
            // width for placing it flush right.
            if (this.getMeasuredWidth() == 0) measure(0, 0);
            layoutParams.x = screenWidth - this.getMeasuredWidth();
            // Starts 30 dp from the top, e.g. 60 px at density 2.
            layoutParams.y = (int) (30 * getResources().getDisplayMetrics().density);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void setCustomAttachDirect(int attachDirection) {
        this.attachDirection = attachDirection;
    }

    private int getStatusBarHeight() {
        return (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
    }

    public class SnapRunnable implements Runnable {
        @Override
        public void run() {
            // The window may have been removed while the one-second delay ran.
            if (!isAttachedToWindow())return;
            float[] edgePosition = getEdgePosition();
            if (edgePosition == null || edgePosition.length < 2)
                return;
            float targetX = edgePosition[0];
            float targetY = edgePosition[1];

            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
            int currX = layoutParams.x;
            int currY = layoutParams.y;

            // A linear 0-to-1 fraction over 200 ms; WindowAnimListener gets the view, the target
            // and start positions, the shared layoutParams, and the flag 1.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            valueAnimator.setDuration(200);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(
                    new WindowAnimListener(WechatRecordLayout.this, targetX, currX, targetY, currY, layoutParams, 1)
            );
            valueAnimator.start();
        }
    }
}
