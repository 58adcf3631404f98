/*
 * Moves an overlay window in a straight line while a ValueAnimator runs. Each update reads the
 * animated value as a fraction, places params.x and params.y between the start and target points,
 * and pushes the params to the layout's own windowManager. kind chooses whether the stored layout
 * is cast to AlertLayout (0) or to WechatRecordLayout (any other value).
 */
package overlay;

import android.animation.ValueAnimator;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obvevia.callrecord.ui.window.AlertLayout;
import com.obvevia.callrecord.ui.window.WechatRecordLayout;

public final class WindowAnimListener implements ValueAnimator.AnimatorUpdateListener {

    // 0: AlertLayout，其余: WechatRecordLayout
    public final int kind;
    public final Object layout;

    public final float targetX;
    public final int startX;
    public final float targetY;
    public final int startY;
    public final WindowManager.LayoutParams params;

    /**
     * The layout passed must be an instance of the class that kind selects, or the cast in
     * onAnimationUpdate throws ClassCastException.
     */
    public WindowAnimListener(LinearLayout layout, float targetX, int startX, float targetY, int startY, WindowManager.LayoutParams params, int kind) {
        this.kind = kind;
        this.targetX = targetX;
        this.layout = layout;
        this.startX = startX;
        this.targetY = targetY;
        this.startY = startY;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 0: {
                AlertLayout alertLayout = (AlertLayout) this.layout;
                // The animator must produce Float values: fraction 0 gives the start point and 1
                // the target.
                float fraction = (Float) animation.getAnimatedValue();
                float fromX = startX;
                float fromY = startY;
                // 按动画进度从起点移动到目标位置
                params.x = (int) ((targetX - fromX) * fraction + fromX);
                params.y = (int) ((targetY - fromY) * fraction + fromY);
                alertLayout.windowManager.updateViewLayout(alertLayout, params);
                return;
            }
            default: {
                // Same interpolation as case 0, applied through the WechatRecordLayout's
                // windowManager.
                WechatRecordLayout recordLayout = (WechatRecordLayout) this.layout;
                float fraction = (Float) animation.getAnimatedValue();
                float fromX = startX;
                float fromY = startY;
                params.x = (int) ((targetX - fromX) * fraction + fromX);
                params.y = (int) ((targetY - fromY) * fraction + fromY);
                recordLayout.windowManager.updateViewLayout(recordLayout, params);
                return;
            }
        }
    }
}
