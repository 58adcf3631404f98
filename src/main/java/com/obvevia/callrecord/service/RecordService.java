package com.obvevia.callrecord.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.obvevia.callrecord.R;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.recorder.AudioConfig;
import app.recorder.AudioFileHelper;
import app.recorder.Recorder;
import app.recorder.RecorderCore;
import json.serializer.AdUtils;
import util.Logger;
import util.PrefsHelper;

/**
 * Foreground service that records a call through app.recorder.Recorder: "start_record" starts a
 * recording into the voice directory in the "record_format" format, "stop_record" stops it and
 * the file is saved. Started with no action it only goes to the foreground.
 */
public class RecordService extends Service {
    public static final String CHANNEL_ID = "record";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start may come from startForegroundService, so each one calls startForeground.
        startForeground(1, buildNotification());
        String action = intent == null ? null : intent.getAction();
        if ("start_record".equals(action)) {
            startRecord();
        } else if ("stop_record".equals(action)) {
            Recorder recorder = Recorder.InstanceHolder.instance;
            if (recorder.recorderCore != null) {
                recorder.recorderCore.running = false;
            }
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "通话录音",
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.icon_record)
                .setContentTitle("通话录音")
                .setContentText("录音服务运行中")
                .build();
    }

    public void startRecord() {
        Recorder recorder = Recorder.InstanceHolder.instance;
        // started stays set until the record thread has saved the file.
        if (recorder.started.get()) {
            Logger.debug("RecordService", "already recording");
            return;
        }
        recorder.context = getApplicationContext();
        // A failed start or read drops the partial file (Recorder.onError).
        recorder.saveEnabled = true;
        if (recorder.recordConfig == null) {
            recorder.recordConfig = new AudioConfig();
        }
        if (recorder.recorderCore == null) {
            recorder.recorderCore = new RecorderCore(recorder);
        }
        if (recorder.listener == null) {
            recorder.listener = new AdUtils(null);
        }
        AudioFileHelper helper = recorder.fileHelper;
        helper.recordConfig = recorder.recordConfig;
        // Any stored value other than ".pcm" or ".mp3" records as WAV.
        String suffix = PrefsHelper.getInstance(this).getString("record_format", ".wav");
        if (TextUtils.equals(suffix, ".mp3")) {
            helper.fileType = RecordConfig.RecordFormat.MP3;
        } else if (TextUtils.equals(suffix, ".pcm")) {
            helper.fileType = RecordConfig.RecordFormat.PCM;
        } else {
            suffix = ".wav";
            helper.fileType = RecordConfig.RecordFormat.WAV;
        }
        String name = "通话录音-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + suffix;
        helper.startRecording(AdUtils.getVoiceDir() + "/" + name);
        recorder.start();
    }
}
