/*
 * Stand-in for the Flurry Analytics SDK's FlurryAgent: Maven Central serves no version with
 * onPageView and setLocation, and Flurry's service can't be reached from here. It keeps in
 * memory what the app reports and logs each report under the tag "FlurryAgent" where Flurry
 * would send it; nothing is sent anywhere. A report before init is not kept.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    static String apiKey;
    static boolean sessionOpen;
    static String userId;
    static int age;
    static byte gender = Constants.UNKNOWN;
    static float latitude;
    static float longitude;
    static int pageViews;
    static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();
    static final Map<String, Map<String, String>> timedEvents = new HashMap<>();
    static final List<String> errors = new ArrayList<>();

    /**
     * This stub ignores the context and only stores the key, whereas the real SDK uses the context
     * to set up its agent and storage.
     */
    public static synchronized void init(Context context, String key) {
        apiKey = key;
        Log.i(TAG, "init " + key);
    }

    private static boolean report(String report) {
        if (apiKey == null) {
            Log.w(TAG, "not initialized, not kept: " + report);
            return false;
        }
        Log.i(TAG, report);
        return true;
    }

    /**
     * The context is ignored here and in onEndSession, unlike the real SDK, which ties sessions to
     * the given context.
     */
    public static synchronized void onStartSession(Context context) {
        if (report("session start")) sessionOpen = true;
    }

    public static synchronized void onEndSession(Context context) {
        if (report("session end")) sessionOpen = false;
    }

    public static synchronized void logEvent(String name, Map<String, String> params, boolean timed) {
        if (report("event " + name + " " + params + (timed ? " timed" : ""))) {
            events.add(new AbstractMap.SimpleEntry<>(name, params));
            if (timed) timedEvents.put(name, params);
        }
    }

    public static synchronized void endTimedEvent(String name, Map<String, String> params) {
        if (report("end timed event " + name + " " + params)) timedEvents.remove(name);
    }

    public static synchronized void onPageView() {
        if (report("page view")) pageViews++;
    }

    public static synchronized void onError(String errorId, String message, String errorClass) {
        String error = errorId + " " + message + " " + errorClass;
        if (report("error " + error)) errors.add(error);
    }

    public static synchronized void setUserId(String id) {
        if (report("user id " + id)) userId = id;
    }

    public static synchronized void setAge(int years) {
        if (report("age " + years)) age = years;
    }

    public static synchronized void setGender(byte value) {
        if (report("gender " + value)) gender = value;
    }

    public static synchronized void setLocation(float lat, float lon) {
        if (report("location " + lat + "," + lon)) {
            latitude = lat;
            longitude = lon;
        }
    }
}
