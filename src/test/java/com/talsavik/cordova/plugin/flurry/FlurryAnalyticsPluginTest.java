/*
 * Tests that drive the FlurryAnalytics Cordova plugin through execute, as JavaScript calls would,
 * and check what reaches FlurryAgent by reading its log lines from Robolectric's ShadowLog. Each
 * test starts a fresh MainActivity in startApp and takes the plugin from that activity's plugin
 * manager. The callback context puts every result into a blocking queue, so run can wait for a
 * result that arrives after execute returns. Expected report lists are compared in call order.
 */
package com.talsavik.cordova.plugin.flurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrolia.acmfr.MainActivityTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryAnalyticsPluginTest {

    private CordovaPlugin plugin;
    /**
     * A blocking queue lets run wait with a timeout for a result the plugin may send after execute
     * has returned.
     */
    private final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
    /**
     * Overriding sendPluginResult captures every result instead of handing it to the null web view
     * given to the constructor.
     */
    private final CallbackContext callback = new CallbackContext("1", null) {
        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }
    };

    @Before
    public void startApp() {
        // The plugin is looked up by its registered service name; if nothing is registered under
        // it, plugin stays null and every test fails on execute.
        plugin = MainActivityTest.webView(MainActivityTest.start(null))
                .getCordovaWebView().getPluginManager().getPlugin("FlurryAnalytics");
    }

    private void run(String action, String args) throws Exception {
        assertTrue(plugin.execute(action, new JSONArray(args), callback));
        // poll returns null after 5 seconds without a result, so the next line fails with a
        // NullPointerException rather than hanging.
        PluginResult result = results.poll(5, TimeUnit.SECONDS);
        // getStatus returns an int, hence the comparison against the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
    }

    private static List<String> reports() {
        List<String> reports = new ArrayList<>();
        // Only entries tagged FlurryAgent are kept, in logging order; a report made before init
        // would also show up here as a warning line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) reports.add(item.msg);
        return reports;
    }

    @Test
    public void sessionIsInitializedStartedAndEnded() throws Exception {
        run("initialize", "[\"KEY\"]");
        run("startSession", "[]");
        run("endSession", "[]");
        assertEquals(List.of("init KEY", "session start", "session end"), reports());
    }

    @Test
    public void eventsPageViewsAndErrorsReachFlurry() throws Exception {
        run("initialize", "[\"KEY\"]");
        run("logEvent", "[\"search\", {\"term\": \"jazz\"}, true]");
        run("logEvent", "[\"open\"]");
        run("endTimedEvent", "[\"search\", {\"hits\": 3}]");
        run("logPageView", "[]");
        run("logError", "[\"E1\", \"boom\", \"TypeError\"]");
        // The JSON object reaches Flurry as a map whose toString gives {term=jazz}; logEvent with
        // only a name reports null params and no " timed" suffix.
        assertEquals(List.of("init KEY", "event search {term=jazz} timed", "event open null",
                "end timed event search {hits=3}", "page view", "error E1 boom TypeError"), reports());
    }

    @Test
    public void userDetailsReachFlurry() throws Exception {
        run("initialize", "[\"KEY\"]");
        run("setUserId", "[\"u7\"]");
        run("setAge", "[42]");
        run("setGender", "[\"M\"]");
        run("setGender", "[\"f\"]");
        run("setGender", "[\"x\"]");
        run("setLocation", "[48.5, -2.25]");
        // Gender letters ignore case: "M" gives MALE (1), "f" gives FEMALE (0), and any other
        // letter gives UNKNOWN (-1). 48.5 and -2.25 are exact in float, so they print unchanged.
        assertEquals(List.of("init KEY", "user id u7", "age 42", "gender 1", "gender 0", "gender -1",
                "location 48.5,-2.25"), reports());
    }

    @Test
    public void unknownActionAndMissingArgumentFail() throws Exception {
        // An unknown action returns false but still sends its error result before returning, so
        // poll needs no wait here.
        assertFalse(plugin.execute("track", new JSONArray(), callback));
        assertEquals("Invalid Action: track", results.poll().getStrMessage());
        // A missing argument still returns true; the JSON read fails inside the plugin and comes
        // back as an ERROR result.
        assertTrue(plugin.execute("setAge", new JSONArray(), callback));
        PluginResult result = results.poll(5, TimeUnit.SECONDS);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertTrue(result.getStrMessage().startsWith("flurry json exception: "));
    }
}
