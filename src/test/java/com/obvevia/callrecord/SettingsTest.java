/*
 * Robolectric tests for the settings tab, the agreement and About screens, and the update check.
 * setUp starts an HttpServer on a free local port and installs a ProxySelector that sends every
 * URI to it, so the app's version-check POST lands in the handler, which stores the body in posted
 * and answers with reply. tearDown restores the saved selector and stops the server. Tests that
 * need a given answer assign reply before triggering the check, while replyHandling skips the
 * network and feeds OkHttp responses straight into VersionCheckCallback.
 */
package com.obvevia.callrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvevia.callrecord.ui.AboutActivity;
import com.obvevia.callrecord.ui.Clause02Activity;
import com.obvevia.callrecord.ui.ClauseActivity;
import com.obvevia.callrecord.ui.CommonRecordActivity;
import com.obvevia.callrecord.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.ad.AdManager;
import app.ui.dialog.RecordSettingsFragment;
import app.ui.listener.VersionCheckCallback;
import json.JsonParser;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Issue 7: settings rows, agreement pages, About and the update check.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsTest {
    HttpServer server;
    /**
     * Captured when the test instance is built, before setUp replaces the default, so tearDown can
     * put it back.
     */
    ProxySelector systemProxy = ProxySelector.getDefault();
    /**
     * Volatile because the handler runs on the server's thread while the test thread reads and
     * assigns these.
     */
    volatile String posted;
    /**
     * The default answer carries code 0, which the startup check receives in tests that assign
     * nothing.
     */
    volatile String reply = "{\"code\":0}";

    @Before
    public void setUp() throws IOException {
        TestState.reset();
        // The update server on this machine: the app's requests reach it through a proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads the whole request body before replying; the declared length is the byte count of
        // the UTF-8 reply.
        server.createContext("/appsversion/version/check", exchange -> {
            posted = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(systemProxy);
        // A delay of 0 closes the server without waiting for exchanges.
        server.stop(0);
    }

    MainActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the settings item switches tabs, and the idle lets the fragment work run
        // before settingsFragment is read.
        main.bottomNavigation.setSelectedItemId(R.id.fragment_settings);
        ShadowLooper.idleMainLooper();
        return main;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogTitle(AlertDialog dialog) {
        // AlertDialog has no title getter, so the title is read by reflection from the private
        // mTitle field of its mAlert object.
        return org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(dialog, "mAlert"), "mTitle").toString();
    }

    @Test
    public void rowsOpenTheAgreementPagesAndAbout() {
        MainActivity main = openSettings();
        RecordSettingsFragment settings = main.settingsFragment;
        settings.clauseRow.performClick();
        Intent clause = shadowOf(main).getNextStartedActivity();
        assertEquals(ClauseActivity.class.getName(), clause.getComponent().getClassName());
        ClauseActivity agreement = Robolectric.buildActivity(ClauseActivity.class, clause).setup().get();
        // Each agreement screen loads its page into its web view; only the page file name at the
        // end of the URL is checked.
        assertTrue(shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("callrecord_yhxy.html"));

        settings.clause02Row.performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Clause02Activity.class.getName(), privacy.getComponent().getClassName());
        Clause02Activity policy = Robolectric.buildActivity(Clause02Activity.class, privacy).setup().get();
        assertTrue(shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("callrecord_yszc.html"));

        settings.aboutRow.performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void formatPickerStoresShowsAndIsUsedByTheNextRecording() {
        AdManager.initSdk(App.instance);
        MainActivity main = openSettings();
        RecordSettingsFragment settings = main.settingsFragment;
        // After SDK setup, the ad container holds one child.
        assertEquals(1, ((FrameLayout) settings.getView().findViewById(R.id.fl_ad_container)).getChildCount());
        // With nothing stored, the format shows as .wav.
        assertEquals(".wav", settings.formatText.getText().toString());
        settings.formatRow.performClick();
        AlertDialog picker = latestDialog();
        assertEquals("mp3", picker.getListView().getAdapter().getItem(1));
        // Position 1 is mp3. Choosing it updates the shown text and stores .mp3 under
        // record_format.
        picker.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(".mp3", settings.formatText.getText().toString());
        assertEquals(".mp3", util.PrefsHelper.getInstance(main).getString("record_format", ".wav"));

        // Opening a recording screen applies the stored format to the static
        // RecordService.currentConfig.
        Robolectric.buildActivity(CommonRecordActivity.class).setup();
        assertEquals(RecordConfig.RecordFormat.MP3, RecordService.currentConfig.format);
    }

    @Test
    public void startUpCheckPostsTheVersionAndOffersANewerOne() throws Exception {
        // A code 1000 reply for this package with versionCode 2, above the installed 1, so an
        // update is offered.
        reply = "{\"code\":1000,\"result\":{\"packageName\":\"com.obvevia.callrecord\",\"versionName\":\"2.0\","
                + "\"versionCode\":2,\"isForce\":0,\"address\":\"https://example.com/app.apk\",\"desc\":\"修复问题\"}}";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordListTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The posted JSON carries the installed package name, version name 1.0 and version code 1.
        Map<?, ?> body = (Map<?, ?>) JsonParser.parse(posted);
        assertEquals("com.obvevia.callrecord", body.get("packageName"));
        assertEquals("1.0", body.get("versionName"));
        assertEquals(1, body.get("versionCode"));
        AlertDialog dialog = latestDialog();
        // The title joins a fixed label with versionName, and the message is the desc text.
        assertEquals("新版本:2.0", dialogTitle(dialog));
        assertEquals("修复问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting opens the address with ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app.apk", view.getDataString());
    }

    /**
     * Builds a 200 JSON response with a dummy request, since OkHttp's Response builder refuses to
     * build without one.
     */
    static Response response(String json) {
        return new Response.Builder().request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    /**
     * Reply template with versionName 9 and desc d; only the package, the version code and the
     * address vary.
     */
    static String update(String packageName, int versionCode, String address) {
        return "{\"code\":1000,\"result\":{\"packageName\":\"" + packageName + "\",\"versionName\":\"9\",\"versionCode\":"
                + versionCode + ",\"isForce\":0,\"address\":\"" + address + "\",\"desc\":\"d\"}}";
    }

    @Test
    public void replyHandlingShowsOnlyANewerVersionOfThisPackage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        VersionCheckCallback callback = new VersionCheckCallback(main, main.getPackageName());
        // None of these may show a dialog: a code other than 1000, version code 1 equal to the
        // installed one, another package, and text that is not JSON.
        String[] ignored = {"{\"code\":1001}", update(main.getPackageName(), 1, "http://a"), update("other.app", 5, "http://a"), "not json"};
        for (String reply : ignored) {
            callback.onResponse(null, response(reply));
            ShadowLooper.idleMainLooper();
            // The reply is passed as the failure message, so it names the case that showed a
            // dialog.
            assertEquals(reply, null, ShadowDialog.getLatestDialog());
        }

        // A newer version with an ftp address: accepting cannot open it, shows the failure toast
        // and still dismisses the dialog.
        callback.onResponse(null, response(update(main.getPackageName(), 5, "ftp://a")));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = latestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("打开失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());

        callback.onResponse(null, response(update(main.getPackageName(), 5, "http://a")));
        ShadowLooper.idleMainLooper();
        AlertDialog second = latestDialog();
        // Declining dismisses the dialog without starting anything.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!second.isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheVersionAndItsCheckOffersANewerOne() throws Exception {
        AdManager.initSdk(App.instance);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The About screen shows the installed version name, and its check button posts version
        // code 1.
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().contains("1.0"));
        assertEquals(1, ((FrameLayout) about.findViewById(R.id.adTopLayout)).getChildCount());
        reply = update(about.getPackageName(), 3, "https://example.com/new.apk");
        about.findViewById(R.id.btn_check_update).performClick();
        RecordListTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, ((Map<?, ?>) JsonParser.parse(posted)).get("versionCode"));
        AlertDialog dialog = latestDialog();
        // The title takes versionName 9 from the update template.
        assertEquals("新版本:9", dialogTitle(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.com/new.apk", shadowOf(about).getNextStartedActivity().getDataString());
    }
}
