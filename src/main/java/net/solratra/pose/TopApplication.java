package net.solratra.pose;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;

import net.solratra.pose.util.GlobalVars;
import net.solratra.pose.util.HexUtils;
import net.solratra.pose.util.LogUtility;
import net.solratra.pose.util.RestUtils;

import org.litepal.LitePal;

/**
 * The app object: keeps the application context and the current activity, and sets up the
 * database, the stored settings and the signing certificate's SHA-1 before any screen starts.
 */
public class TopApplication extends Application {
    /**
     * The message board lives on the app's server.
     */
    public static String BBSUrl = RestUtils.BASE_URL;

    private static Context context;
    private static WeakReference<Activity> currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // User opens the database in its static initialiser, so LitePal comes first.
        LitePal.initialize(this);
        GlobalVars.loadGlobalSettings();
        GlobalVars.CURRENT_APP_SHA1 = signingSha1();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The SHA-1 of the app's signing certificate in hex, or null when the package has none.
     */
    private String signingSha1() {
        try {
            byte[] cert = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures[0].toByteArray();
            return HexUtils.bytesToHexString(MessageDigest.getInstance("SHA1").digest(cert));
        } catch (Exception e) {
            LogUtility.e("No signing certificate: " + e);
            return null;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static WeakReference<Activity> getCurrentActiviy() {
        return currentActivity;
    }
}
