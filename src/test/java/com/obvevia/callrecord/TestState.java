package com.obvevia.callrecord;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.ad.AdManager;
import com.obvevia.callrecord.service.AnyCallListenerService;
import telephony.CallStateDispatcher;
import app.ad.RewardHolder;
import com.obvevia.callrecord.ui.MainActivity;
import overlay.TipsWindow;
import record.RecordManager;
import util.PrefsHelper;

/**
 * Clears the app's static state between tests: Robolectric gives each test a new Application but
 * keeps the classes loaded.
 */
public class TestState {

    public static void reset() {
        offline();
        PrefsHelper.instance = null;
        PrefsHelper.getInstance(App.instance);
        AdManager.initialized = false;
        RewardHolder.sdkInitialized = false;
        MainActivity.exitFlag = false;
        TipsWindow.instance = null;
        RecordManager.instance = null;
        CallStateDispatcher.instance = null;
        AnyCallListenerService.instance = null;
    }

    /**
     * Every HTTP request goes to a closed port on this machine, so no test reaches out (SettingsTest
     * points it at its own server).
     */
    public static void offline() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    public static void accepted() {
        PrefsHelper.preferences.edit().putBoolean("isFirst", false).commit();
    }

    /**
     * A microphone that answers in real time (16 kHz mono 16-bit) with a 440 Hz tone, counting the
     * bytes it gave.
     */
    public static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        public final AtomicLong delivered = new AtomicLong();

        public static Microphone install() {
            Microphone microphone = new Microphone();
            ShadowAudioRecord.setSource(microphone);
            return microphone;
        }

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            try {
                Thread.sleep(size * 1000L / 32000);
            } catch (InterruptedException e) {
                return 0;
            }
            long sample = delivered.get() / 2;
            for (int i = 0; i + 1 < size; i += 2, sample++) {
                short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
                buffer[offset + i] = (byte) value;
                buffer[offset + i + 1] = (byte) (value >> 8);
            }
            delivered.addAndGet(size);
            return size;
        }
    }

    /**
     * Installed for every test (robolectric.properties). SystemClock.sleep really sleeps off the
     * main thread, as on a phone: Robolectric's paused clock would only move its time, turning the
     * recording screen's ticker into a busy loop that also runs the clock of later tests.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.getMainLooper().isCurrentThread()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
