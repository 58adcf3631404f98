/*
 * Keeps one shared set of overlay-window objects: a WindowManager obtained from App.instance, an
 * empty LinearLayout as placeholder view, blank LayoutParams and an isAdded flag that starts
 * false. Nothing here adds the view, so callers set the params and the flag themselves.
 */
package overlay;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obvevia.callrecord.App;

import java.util.concurrent.atomic.AtomicBoolean;

public class FloatWindowHolder {

    public AtomicBoolean isAdded = new AtomicBoolean(false);// 默认没有添加到 Window 中
    public WindowManager windowManager;
    public View view;
    public WindowManager.LayoutParams layoutParams;
    public static volatile FloatWindowHolder instance; // 宣告一个靜態的类变数instance



    /**
     * 单例模式
     */
    public static FloatWindowHolder getInstance() {
        if (instance == null) {
            synchronized (FloatWindowHolder.class) {
                // The second check under the class lock stops two threads that both saw null from
                // each building an instance.
                if (instance == null) {

                    instance = new FloatWindowHolder();
                }
            }
        }
        return instance;
    }

    public FloatWindowHolder() {
        this.windowManager = (WindowManager) App.instance.getSystemService(Context.WINDOW_SERVICE);// 获取窗口管理器
        view = new LinearLayout(App.instance);

        this.layoutParams = new WindowManager.LayoutParams();

    }

}
