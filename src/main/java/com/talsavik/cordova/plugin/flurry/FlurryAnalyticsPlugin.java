/*
 * Connects JavaScript calls to the Flurry analytics agent. execute accepts only the names in
 * SUPPORTED_ACTIONS, queues the work on the Cordova thread pool and returns at once, so the
 * JavaScript result arrives later through the callback context. Each handler reads positional
 * values from the argument array, makes one FlurryAgent call and reports success. A JSONException
 * from a missing or mistyped argument becomes an error callback instead.
 */
package com.talsavik.cordova.plugin.flurry;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.flurry.android.Constants;
import com.flurry.android.FlurryAgent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlurryAnalyticsPlugin extends CordovaPlugin {

    private static final String LOGTAG = "FlurryPlugin";
    /**
     * Each name here needs a matching case in the switch below; otherwise the call is accepted but
     * no callback is ever sent.
     */
    private static final List<String> SUPPORTED_ACTIONS = Arrays.asList(
        "initialize",
        "logEvent",
        "endTimedEvent",
        "logPageView",
        "logError",
        "setLocation",
        "setUserId",
        "setGender",
        "setAge",
        "startSession",
        "endSession"
    );

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if (SUPPORTED_ACTIONS.contains(action)) {

            // The returned true only means the action was recognised, and the outcome is reported
            // later from the pool thread.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {

                        switch (action) {
                            case "initialize":
                                init(args, callbackContext);
                                break;
                            case "logEvent":
                                logEvent(args, callbackContext);
                                break;
                            case "endTimedEvent":
                                endTimedEvent(args, callbackContext);
                                break;
                            case "logPageView":
                                logPageView(callbackContext);
                                break;
                            case "logError":
                                logError(args, callbackContext);
                                break;
                            case "setLocation":
                                setLocation(args, callbackContext);
                                break;
                            case "setUserId":
                                setUserId(args, callbackContext);
                                break;
                            case "setAge":
                                setAge(args, callbackContext);
                                break;
                            case "setGender":
                                setGender(args, callbackContext);
                                break;
                            case "startSession":
                                startSession(callbackContext);
                                break;
                            case "endSession":
                                endSession(callbackContext);
                                break;
                        }
                    } catch (JSONException e) {
                        // Only JSONException is caught here; it comes from the required getters
                        // such as getString, getDouble or getInt when an index is missing or has
                        // the wrong type.
                        Log.d("Flurry exception: ", e.getMessage());
                        callbackContext.error("flurry json exception: " + e.getMessage());
                    }
                }
            });

            return true;
        } else {
            Log.d(LOGTAG, "Invalid Action: " + action);
            callbackContext.error("Invalid Action: " + action);

            // By the time false reaches Cordova for the unknown action, the error callback has
            // already been sent.
            return false;
        }
    }

    private void init(JSONArray args, CallbackContext callbackContext) throws JSONException {
        FlurryAgent.init(cordova.getActivity(), args.getString(0));
        callbackContext.success();
    }

    private void startSession(CallbackContext callbackContext) {
        FlurryAgent.onStartSession(cordova.getActivity());
        callbackContext.success();
    }

    private void endSession(CallbackContext callbackContext) {
        FlurryAgent.onEndSession(cordova.getActivity());
        callbackContext.success();
    }

    private void logEvent(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Index 0 is required. Index 1 becomes a map, or null when absent or not an object.
        // optBoolean gives false when index 2 is missing.
        FlurryAgent.logEvent(args.getString(0), jsonObjectToMap(args.optJSONObject(1)), args.optBoolean(2));
        callbackContext.success();
    }

    private void endTimedEvent(JSONArray args, CallbackContext callbackContext) throws JSONException {
        FlurryAgent.endTimedEvent(args.getString(0), jsonObjectToMap(args.optJSONObject(1)));
        callbackContext.success();
    }

    private void logPageView(CallbackContext callbackContext) {
        FlurryAgent.onPageView();
        callbackContext.success();
    }

    private void logError(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // All three strings are required, and a missing one aborts the call with the error
        // callback.
        FlurryAgent.onError(args.getString(0), args.getString(1), args.getString(2));
        callbackContext.success();
    }

    private void setLocation(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // JSON numbers are read as double and narrowed to float, so digits beyond float precision
        // are dropped.
        FlurryAgent.setLocation((float) args.getDouble(0), (float) args.getDouble(1));
        callbackContext.success();
    }

    private void setUserId(JSONArray args, CallbackContext callbackContext) throws JSONException {
        FlurryAgent.setUserId(args.getString(0));
        callbackContext.success();
    }

    private void setAge(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // getInt truncates fractional numbers, so 30.9 becomes 30; a numeric string such as "30"
        // is also accepted.
        FlurryAgent.setAge(args.getInt(0));
        callbackContext.success();
    }

    private void setGender(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String gender = args.getString(0);
        // The match is case-insensitive and exact: "M" gives MALE and "f" gives FEMALE, while any
        // other value, such as "male", stays UNKNOWN.
        byte flurryGender = Constants.UNKNOWN;
        if (gender.equalsIgnoreCase("m")) {
            flurryGender = Constants.MALE;
        } else if (gender.equalsIgnoreCase("f")) {
            flurryGender = Constants.FEMALE;
        }
        FlurryAgent.setGender(flurryGender);
        callbackContext.success();
    }

    private Map<String, String> jsonObjectToMap(JSONObject jObject)
        throws JSONException {
        // A null object yields a null map, which the callers pass straight to the agent.
        if (jObject == null) {
            Log.d(LOGTAG, "not json");
            return null;
        }

        Iterator<String> keys = jObject.keys();
        Map<String, String> params = new HashMap<String, String>();

        while(keys.hasNext()) {

            String key = keys.next();
            // getString turns non-string values into text, so the number 5 is stored as "5" and a
            // nested object as its JSON text.
            params.put(key, jObject.getString(key));
        }
        return params;
    }
}
