/*
 * Hosts the Cordova web app: it initialises the Cordova web view, sends the task to the background
 * when launched with the cdvStartInBackground extra, enables file and content access on the
 * underlying WebView, and loads the launch URL. The back key is not handled by the default
 * Activity behaviour; it is passed to the web app's own JavaScript navigation, with rapid repeat
 * presses dropped.
 */
package com.solrolia.acmfr;

import android.os.Bundle;
import android.view.KeyEvent;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;

public class MainActivity extends CordovaActivity
{
    private long lastBackEventTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // init sets up appView, which is read below to reach the WebView settings.
        super.init();

        Bundle bundleIntent = getIntent().getExtras();
        if (bundleIntent != null) {
            if (bundleIntent.getBoolean("cdvStartInBackground", false)) {
                moveTaskToBack(true);
            }
        }

        SystemWebView v = (SystemWebView) appView.getEngine().getView();

        v.getSettings().setAllowFileAccess(true);
        v.getSettings().setAllowContentAccess(true);



        // Load your application
        loadUrl(launchUrl);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: handled in the web app, ignoring presses less than 400 ms apart
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            boolean allowBackEvent = false;
            // Event times are in milliseconds: a press at 1300 after one recorded at 1000 differs
            // by 300, is dropped, and leaves the stored time unchanged; a press at 1500 passes and
            // becomes the new reference.
            if (event.getEventTime() - this.lastBackEventTime > 400L) {
                this.lastBackEventTime = event.getEventTime();
                allowBackEvent = true;
            }

            if (allowBackEvent) {
                // On the searchView or mySessions screens the script switches the bottom toolbar
                // to its first item, on home it exits the app, and anywhere else it asks the main
                // controller to go back.
                super.loadUrl("javascript:console.log(MyApp.app.currentNavigation.getActiveItem().xtype);"+
                        "if (MyApp.app.currentNavigation.getActiveItem().xtype == 'searchView') { " +
                        "Ext.getCmp('bottomToolbar').setActiveItem(0) } else   { " +
                        "if (MyApp.app.currentNavigation.getActiveItem().xtype == 'mySessions') { Ext.getCmp('bottomToolbar').setActiveItem(0) } else     { " +
                        "if (MyApp.app.currentNavigation.getActiveItem().xtype == 'home') { navigator.app.exitApp();  } else { MyApp.app.getController('MainController').goBack(); }     }}");
            }
            // Every first back press is consumed, dropped ones included, so the default back
            // handling never runs for it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
