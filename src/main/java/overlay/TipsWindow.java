/*
 * Shows a floating tip overlay that starts and stops call recording by tap. show() inflates the
 * tip layout and adds it as a non-focusable overlay at (100,100). It then starts RecordService.
 * Each tap flips isRecording, updates the icon and text, and sends RecordService a start_record or
 * stop_record intent. Stopping also removes the window through hide(), so recording again needs
 * another show(). isShowing guards show and hide against a double add or remove.
 */
package overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvevia.callrecord.R;
import com.obvevia.callrecord.service.AnyCallListenerService;
import com.obvevia.callrecord.service.RecordService;

import java.util.concurrent.atomic.AtomicBoolean;

import util.Logger;

public class TipsWindow {
    /**
     * Set true only after addView returns and cleared only by hide, so show returns early while it
     * is true.
     */
    public AtomicBoolean isShowing = new AtomicBoolean(false);// 默认没有添加到 Window 中
    /**
     * Decides which branch a tap takes; it starts false on each new instance and is only changed
     * by the click handler.
     */
    public AtomicBoolean isRecording = new AtomicBoolean(false);// 是否正在通话录音
    public WindowManager windowManager;
    /**
     * Starts as an empty LinearLayout and is replaced by a fresh inflated layout on every show;
     * hide removes whichever view is current.
     */
    public View view;
    public WindowManager.LayoutParams layoutParams;
    public static volatile TipsWindow instance; // 宣告一个靜態的类变数instance

    /**
     * 单例模式
     */
    public static TipsWindow getInstance() {
        if (instance == null) {
            synchronized (TipsWindow.class) {
                if (instance == null) {
                    instance = new TipsWindow();
                }
            }
        }
        return instance;
    }

    public TipsWindow() {
        this.windowManager = (WindowManager) AnyCallListenerService.getContext().getSystemService(Context.WINDOW_SERVICE);// 获取窗口管理器
        view = new LinearLayout(AnyCallListenerService.getContext());

        // Reused across shows; show overwrites every field it relies on each time.
        this.layoutParams = new WindowManager.LayoutParams();
    }

    /**
     * Synchronized so two concurrent calls cannot both pass the isShowing check and add the window
     * twice.
     */
    public synchronized void show() {
        Context context = AnyCallListenerService.getContext();
        if (isShowing.get()) {
            Logger.debug("", "Tips Windows 已添加，无需重复添加");
            return;
        }
        // Without overlay permission nothing is added and no service is started, so isShowing
        // stays false.
        if (!Settings.canDrawOverlays(context)) { // 判断是否有悬浮窗权限
            Logger.debug("", "Tips Windows 添加失败，无 SYSTEM_ALERT_WINDO 权限");
            return;
        }

        // Inflated with no parent because the WindowManager becomes its parent; showIdleState must
        // run after this because it looks up state_iv and title_tv in this layout.
        view = LayoutInflater.from(context).inflate(R.layout.view_connect_details_tips, null);
        showIdleState();

        layoutParams.format = PixelFormat.RGBA_8888;
        // Without focus the window gets no key input, which goes to the window behind, while
        // touches still reach it so the click works.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on; earlier releases use
        // TYPE_PHONE.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;// 设置layoutParams的对齐方式为左上角
        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, so the window
        // sits 100 px right of and 100 px below that corner.
        layoutParams.x = 100;
        layoutParams.y = 100;
        // 调用windowManager的addView方法，将根布局添加到windowManager中
        windowManager.addView(view, layoutParams);
        // If addView throws, this line is not reached and the flag stays false.
        isShowing.set(true);
        Logger.debug("", "Tips Windows 添加成功");

        // 启动服务
        Context appContext = AnyCallListenerService.getContext();// 获取服务的context
        Intent intent = new Intent(appContext, RecordService.class);
        // This first intent has no action; the same O split is used for start_record and
        // stop_record.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(intent);
        }
        else {
            appContext.startService(intent);
        }


        // 添加点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果是录音中，则停止录音
                // 如果不是录音中，则开始录音
                if (isRecording.get()) {
                    // After stopping, the window is removed, so another recording needs show
                    // again.
                    isRecording.set(false);
                    // Idle text is restored on the current view before stopRecord and hide.
                    showIdleState();

                    stopRecord();
                    // 提示录音已结束
                    Toast.makeText(v.getContext(), "录音结束，可返回通话录音Pro查看", Toast.LENGTH_SHORT).show();
                    hide();
                }
                else {
                    // Set before the start intent so a quick second tap takes the stop branch.
                    isRecording.set(true);
                    ((AppCompatImageView) view.findViewById(R.id.state_iv)).setImageResource(R.drawable.icon_centercircle_recording);
                    TextView titleTv = view.findViewById(R.id.title_tv);
                    titleTv.setText("录音中,点击停止");
                    titleTv.setTextColor(Color.parseColor("#6C6CEA"));
                    Context context = AnyCallListenerService.getContext();// 获取服务的context
                    Intent intent = new Intent(context, RecordService.class);
                    intent.setAction("start_record");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    }
                    else {
                        context.startService(intent);
                    }
                }
            }
        });
    }

    /**
     * Removes only while isShowing is true; if removeView throws, the exception is printed and
     * swallowed and isShowing stays true.
     */
    public void hide() {
        try {
            if (isShowing.get()) {
                windowManager.removeView(view);
                isShowing.set(false);
                Logger.debug("", "Tips Windows 移除成功");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only valid once show has inflated the tip layout, since it looks up state_iv and title_tv in
     * view.
     */
    public final void showIdleState() {
        ((AppCompatImageView) view.findViewById(R.id.state_iv)).setImageResource(R.drawable.icon_centercircle);
        TextView titleTv = view.findViewById(R.id.title_tv);
        titleTv.setText("点击开始录音");
        titleTv.setTextColor(Color.parseColor("#515151"));
    }

    /**
     * Sends stop_record only; the click handler resets isRecording and removes the window.
     */
    public final void stopRecord() {
        Context context = AnyCallListenerService.getContext();// 获取服务的context
        Intent intent = new Intent(context, RecordService.class);
        intent.setAction("stop_record");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }

}
