/*
 * Drives a recording screen. It sets the shared recorder's output format and folder, draws live
 * volume in an AudioView, and counts elapsed seconds on one background thread. The record and
 * pause buttons pass their clicks to ActionClickListener. The recorder helper reports state,
 * volume and the finished file through callbacks installed in initOthers. The volatile flags
 * isRecording and isStarted are shared by the UI thread, the ticker thread and stopRecording,
 * which sends action 2 to RecordService and clears both flags; onDestroy stops the ticker and
 * detaches all four callbacks.
 */
package com.obvevia.callrecord.ui;

import json.serializer.AdUtils;

import record.RecordManager;

import callback.DataCallback;
import callback.ErrorCallback;
import callback.StateCallback;

import app.log.LogUtil;

import app.ad.RewardHolder;
import app.ad.AdManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.RecordService;
import com.obvevia.callrecord.App;
import com.obvevia.callrecord.R;
import com.obvevia.callrecord.base.activity.BaseActivity;
import com.obvevia.callrecord.ui.view.AudioView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import util.PrefsHelper;
import util.Logger;

import app.ui.listener.ActionClickListener;
import app.ui.listener.DeleteFileClickListener;
import app.ui.listener.RenameFileClickListener;

public class CommonRecordActivity extends BaseActivity {

    /**
     * Each entry is matched by name against the AudioView.Style constants in initViews; index 3,
     * "STYLE_HOLLOW_LUMP", is the one used for the upper style.
     */
    public static final String[] STYLE_NAMES = {"STYLE_ALL", "STYLE_NOTHING", "STYLE_WAVE", "STYLE_HOLLOW_LUMP"};

    /**
     * The one RecordManager shared through its static instance field.
     */
    public RecordManager recorder;

    public ImageButton recordButton;
    public ImageButton pauseButton;
    public AudioView audioView;
    public AppCompatTextView timeText;
    /**
     * Written by the ticker thread and read inside the UI runnable it posts, so it is atomic
     * rather than a plain int.
     */
    public AtomicInteger seconds = new AtomicInteger(0);

    /**
     * Volatile so the ticker thread sees changes made from other threads; isRecording means audio
     * is being captured, isStarted that a recording is open, paused or not.
     */
    public volatile boolean isRecording = false;
    public volatile boolean isStarted = false;
    /**
     * A single thread, so the ticker is the only task; shutdownNow in onDestroy interrupts it.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Picks the recorder format in initViews and is stripped from the finished file name in the
     * save dialog.
     */
    public String fileSuffix = ".wav";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Double-checked locking, so two threads arriving here together still create only one
        // RecordManager.
        if (RecordManager.instance == null) {
            synchronized (RecordManager.class) {
                if (RecordManager.instance == null) {
                    RecordManager.instance = new RecordManager();
                }
            }
        }
        recorder = RecordManager.instance;
        // The recorder gets the application object rather than this activity, so the shared
        // singleton does not hold on to a finished screen.
        recorder.context = App.instance;
        LogUtil.debugEnabled = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_common;
    }

    @Override
    public void initViews() {
        recordButton = findViewById(R.id.recordBtn);
        pauseButton = findViewById(R.id.pauseBtn);
        audioView = findViewById(R.id.audioView);
        timeText = findViewById(R.id.recordTimeText);

        String style = STYLE_NAMES[3];

        // If no constant name matches the chosen string, the upper style stays STYLE_NOTHING.
        AudioView.Style upStyle = AudioView.Style.STYLE_NOTHING;
        for (AudioView.Style temp : AudioView.Style.values()) {
            if (temp.name().equals(style)) {
                upStyle = temp;
                break;
            }
        }
        // The lower style is left as the view already has it and only written back.
        AudioView.Style downStyle = audioView.getDownStyle();
        audioView.upStyle = upStyle;
        audioView.downStyle = downStyle;
        // Only the hollow-lump and all styles get the custom colour: fill paint for the upper
        // style, stroke paint for the lower one.
        if( upStyle==AudioView.Style.STYLE_HOLLOW_LUMP || upStyle==AudioView.Style.STYLE_ALL ) audioView.fillPaint.setColor(Color.parseColor("#A4D3EE"));
        if( downStyle==AudioView.Style.STYLE_HOLLOW_LUMP || downStyle==AudioView.Style.STYLE_ALL ) audioView.strokePaint.setColor(Color.parseColor("#A4D3EE"));


        // Defaults to ".wav" when the preference is unset. Any value other than ".pcm" or ".mp3"
        // records as WAV, while fileSuffix keeps the stored text.
        fileSuffix = PrefsHelper.getInstance(this).getString("record_format", ".wav");
        if (TextUtils.equals(fileSuffix, ".pcm")) {
            recorder.setFormat(RecordConfig.RecordFormat.PCM);
        } else if (TextUtils.equals(fileSuffix, ".mp3")) {
            recorder.setFormat(RecordConfig.RecordFormat.MP3);
        } else {
            recorder.setFormat(RecordConfig.RecordFormat.WAV);
        }


        // Written to the static config that RecordService reads; the trailing slash lets a file
        // name be appended directly.
        RecordService.currentConfig.recordDir = AdUtils.getVoiceDir() + "/";
    }

    @Override
    public void initListeners() {
        // Ticker on the single background thread. Before the first start it polls every 10 ms.
        // While stopped after a start it polls every second. While recording it adds one second
        // per pass. It ends once onDestroy's shutdownNow has interrupted it: SystemClock.sleep
        // keeps the interrupt flag set.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    if( isRecording ) {
                        // On the first pass of a recording it waits a full second before the first
                        // increment, so the display moves to 1 after one second instead of at
                        // once.
                        if (seconds.get() == 0) {
                            SystemClock.sleep(1000);
                        }
                        // Checked again because a pause or stop can arrive during the sleep above,
                        // and that second must then not be counted.
                        if (isRecording) {
                            seconds.incrementAndGet();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Views may only be touched on the UI thread; seconds is read
                                    // when the runnable runs, so it can show a newer count.
                                    timeText.setText(LogUtil.formatDuration(seconds.get()));
                                }
                            });
                        }
                        SystemClock.sleep(1000);
                    } else {
                        SystemClock.sleep( isStarted? 1000:10 );
                    }
                }
            }
        });


        FrameLayout adFrame = findViewById(R.id.adTopLayout);

        // A banner is built only when both ad flags are true; otherwise the error is logged and
        // the frame is left as it is.
        if (!AdManager.initialized) {
            Logger.error("ADManager", "AD Manager Not Init");
        } else if (!RewardHolder.sdkInitialized) {
            Logger.error("GDTADManager", "GDT AD ADK Init Fail");
        } else {
            UnifiedBannerView bv = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", new LogUtil(adFrame));
            Point sPoint = new Point();
            getWindowManager().getDefaultDisplay().getSize(sPoint);
            int w = sPoint.x;
            // The banner keeps a 6.4:1 ratio to the screen width; for example, 1080 px gives 1080
            // / 6.4 = 168.75, rounded to 169 px.
            int h = Math.round(w / 6.4f);
            // Cleared first, so the frame holds only this banner.
            adFrame.removeAllViews();
            adFrame.addView(bv, new FrameLayout.LayoutParams(w, h));

            bv.loadAD();
        }
    }

    @Override
    public void initOthers() {
        // Codes 0 and 1 tell the shared listener class which button was pressed.
        recordButton.setOnClickListener(new ActionClickListener(this, 0));
        pauseButton.setOnClickListener(new ActionClickListener(this, 1));
        // 设置录音回调状态
        RecordHelper.getInstance().stateCallback = new StateCallback() {

            @Override
            public void onStateChanged(int state) {
                // 0 is not a valid state
                if (state == 0) {
                    throw new NullPointerException();
                }
                // States are shifted down by one. State 5 (case 4) shows the record icon on the
                // pause background, states 2 and 4 the play background, states 1 and 3 the pause
                // background; any other state leaves the button unchanged.
                switch (state - 1) {
                    case 1:
                    case 3:
                        recordButton.setBackgroundResource(R.drawable.selector_play_btn);
                        break;
                    case 4:
                        recordButton.setImageResource(R.drawable.icon_record);
                        recordButton.setBackgroundResource(R.drawable.selector_pause_btn);
                        break;
                    case 0:
                    case 2:
                        recordButton.setBackgroundResource(R.drawable.selector_pause_btn);
                        break;
                }
            }
        };

        // 设置音量大小回调
        RecordHelper.getInstance().dataCallback = new DataCallback() {

            @Override
            public void onDbUpdate(int db) {
                // Each volume level goes straight to the view, which draws the wave.
                audioView.update(db);
            }

            @Override
            public void onBufferUpdate(byte[] buffer) {
            }

        };

        RecordHelper.getInstance().errorCallback = new ErrorCallback() {
            @Override
            public void onError(String error) {

            }
        };

        // The finished file is offered for naming (saved under the typed name) or discarding.
        RecordHelper.getInstance().resultCallback = new RecordHelper.ResultCallback() {
            @Override
            public void onResult(File file) {
                EditText nameInput = new EditText(CommonRecordActivity.this);
                // Prefills the name without the extension: "rec_01.wav" with suffix ".wav" shows
                // "rec_01".
                nameInput.setText(file.getName().replace(fileSuffix, ""));
                // The save button passes the typed name and the file to RenameFileClickListener;
                // the delete button passes the file to DeleteFileClickListener.
                new AlertDialog.Builder(CommonRecordActivity.this).setTitle("保存录音").setView(nameInput)
                        .setPositiveButton("保存", new RenameFileClickListener(CommonRecordActivity.this, nameInput, file))
                        .setNegativeButton("删除", new DeleteFileClickListener(CommonRecordActivity.this, file))
                        .create().show();
            }
        };

    }

    @Override
    public void onBackPressed() {
        // While a recording is open (recording or paused), back stops it instead of leaving. A
        // second back then closes the screen.
        if (isRecording || isStarted) {
            stopRecording();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts the ticker; its interrupt-flag check ends the loop.
        executor.shutdownNow();
        // The recorder helper lives for the whole process: a destroyed screen takes its callbacks
        // back, so later events neither keep it in memory nor touch its views.
        RecordHelper.getInstance().stateCallback = null;
        RecordHelper.getInstance().dataCallback = null;
        RecordHelper.getInstance().errorCallback = null;
        RecordHelper.getInstance().resultCallback = null;
    }

    /**
     * Asks RecordService to stop through action_type 2. With no context on the recorder, no intent
     * is sent, but both flags are still cleared.
     */
    public final void stopRecording() {
        Context context = recorder.context;
        if (context != null) {
            Intent intent = new Intent(context, RecordService.class);
            intent.putExtra("action_type", 2);
            context.startService(intent);
        }
        isStarted = false;
        isRecording = false;
    }
}
