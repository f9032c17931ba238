package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's values that the page may ask for, such as "version" and "jpushRegistrationId", in one
 * SharedPreferences file.
 */
public class PrefsHelper {
    private static PrefsHelper instance;
    private final Context context;
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("valrovex", Context.MODE_PRIVATE);
    }

    /**
     * One helper for the application; a new application (a new process) gets a new one.
     */
    public static synchronized PrefsHelper getInstance(Context context) {
        // Holds the application context, never the caller's activity.
        Context app = context.getApplicationContext();
        // Compared by identity: any other application object gets a new helper over the same file.
        if(instance == null || instance.context != app) {
            instance = new PrefsHelper(app);
        }
        return instance;
    }

    public void put(String key, String value) {
        // apply writes to disk later, but get sees the new value at once.
        prefs.edit().putString(key, value).apply();
    }

    public String get(String key) {
        // Null for a key that was never stored.
        return prefs.getString(key, null);
    }
}
