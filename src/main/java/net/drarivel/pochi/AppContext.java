/*
 * Application object that keeps six ServiceWindowContext slots, one per window index 0 to 5, and
 * stores each as JSON in the default SharedPreferences under the matching PREF_NAMES key.
 * loadServiceWindowContext fills a slot from storage and saveServiceWindowContext writes one back,
 * so the slot array and the key list must stay the same length. A static flag also records whether
 * an activity is in the foreground.
 */
package net.drarivel.pochi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AppContext extends MultiDexApplication {
    /**
     * Indexed in step with serviceWindowContexts; an index outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException in both load and save.
     */
    private static String[] PREF_NAMES = {"serviceWindowContextJson0", "serviceWindowContextJson1", "serviceWindowContextJson2", "serviceWindowContextJson3", "serviceWindowContextJson4", "serviceWindowContextJson5"};

    private Gson gson;

    private ServiceWindowContext[] serviceWindowContexts = new ServiceWindowContext[6];

    /**
     * Static, so it lives only as long as the process and is true only between an activityResumed
     * call and the next activityPaused call.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public AppContext() {

        serviceWindowContexts[0] = new ServiceWindowContext();
        serviceWindowContexts[1] = new ServiceWindowContext();
        serviceWindowContexts[2] = new ServiceWindowContext();
        serviceWindowContexts[3] = new ServiceWindowContext();
        serviceWindowContexts[4] = new ServiceWindowContext();
        serviceWindowContexts[5] = new ServiceWindowContext();

        // serializeNulls keeps null fields in the saved JSON instead of dropping them.
        gson = new GsonBuilder().serializeNulls().create();
    }

    public ServiceWindowContext[] getServiceWindowContexts() {
        return serviceWindowContexts;
    }

    public void setServiceWindowContexts(ServiceWindowContext[] serviceWindowContexts) {
        this.serviceWindowContexts = serviceWindowContexts;
    }

    // プリファレンスから情報をインスタンスに詰め替えるメソッド
    public ServiceWindowContext loadServiceWindowContext(Context context, int index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        System.out.println("#########loadServiceWindowContext" + PREF_NAMES[index] + "#########" + prefs.getString(PREF_NAMES[index], ""));
        // When nothing is stored, Gson yields null here and the slot keeps the instance made in
        // the constructor.
        ServiceWindowContext serviceWindowContext = gson.fromJson(prefs.getString(PREF_NAMES[index], ""), ServiceWindowContext.class);
        if (serviceWindowContext != null) serviceWindowContexts[index] = serviceWindowContext;
        return serviceWindowContexts[index];
    }

    // インスタンスをプリファレンスに詰めるメソッド
    public void saveServiceWindowContext(Context context, int index, ServiceWindowContext serviceWindowContext) {
        // Negative coordinates are clamped to 0 on the caller's own object before it is
        // serialized, so x = -30 is both saved and left as 0.
        if (serviceWindowContext.getLastPositionX() < 0) serviceWindowContext.setLastPositionX(0);
        if (serviceWindowContext.getLastPositionY() < 0) serviceWindowContext.setLastPositionY(0);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        String json = gson.toJson(serviceWindowContext);
        System.out.println("########saveServiceWindowContext##########" + json);
        editor.putString(PREF_NAMES[index], json);
        // commit writes synchronously, so the value is stored by the time this method returns.
        editor.commit();
    }

}
