/*
 * Robolectric tests that start MainActivity, take the Cordova web view as the first child of the
 * content view, and check its settings, its start page, the start-in-background extra and back-key
 * handling. The public static helpers start and webView are reused by the Flurry plugin tests.
 * press loads about:blank before each key, so any other last loaded URL afterwards can only come
 * from onKeyDown.
 */
package com.solrolia.acmfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so the Cordova view exists and
     * has loaded its start page before a test inspects it.
     */
    public static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static SystemWebView webView(MainActivity activity) {
        // This relies on the web view being the content view's first child; any other child makes
        // the cast throw ClassCastException.
        return (SystemWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startLoadsIndexWithFileAndContentAccess() {
        SystemWebView view = webView(start(null));
        WebSettings settings = view.getSettings();
        assertTrue(settings.getAllowFileAccess());
        assertTrue(settings.getAllowContentAccess());
        assertEquals("file:///android_asset/www/index.html", Shadows.shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void startInBackgroundMovesTaskToBack() {
        Intent intent = new Intent().putExtra("cdvStartInBackground", true);
        assertTrue(Shadows.shadowOf(start(intent)).isTaskMovedToBack());
        // An intent without the extra, here one carrying an unrelated key, must leave the task in
        // front.
        assertFalse(Shadows.shadowOf(start(new Intent().putExtra("other", 1))).isTaskMovedToBack());
    }

    static boolean press(MainActivity activity, int keyCode, long time) {
        webView(activity).loadUrl("about:blank");
        // Down and event time are both set to the given time. In the test below, the first back
        // press at 1000 runs the script, the press at 1300 is consumed but loads nothing, and the
        // one at 1450 runs it again because 450 ms have passed since the last run.
        return activity.onKeyDown(keyCode, new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0));
    }

    static String loaded(MainActivity activity) {
        return Shadows.shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void backKeyRunsNavigationScriptAtMostOncePer400Ms() {
        MainActivity activity = start(null);
        assertTrue(press(activity, KeyEvent.KEYCODE_BACK, 1000));
        assertTrue(loaded(activity).startsWith("javascript:console.log(MyApp.app.currentNavigation"));
        assertTrue(press(activity, KeyEvent.KEYCODE_BACK, 1300));
        assertEquals("about:blank", loaded(activity));
        assertTrue(press(activity, KeyEvent.KEYCODE_BACK, 1450));
        assertTrue(loaded(activity).startsWith("javascript:"));
        assertFalse(press(activity, KeyEvent.KEYCODE_VOLUME_UP, 2000));
        assertEquals("about:blank", loaded(activity));
    }
}
