/*
 * At startup, writes the app's version name to preferences under the key "version". If the package
 * info lookup throws, it writes an empty string instead, so the key is set on every start.
 */
package cn.valrovex.srs.app;

import android.app.Application;
import android.content.pm.PackageInfo;

import unnamed.PrefsHelper;

public class ValrovexApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            PackageInfo pi = this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0);
            PrefsHelper.getInstance(this.getApplicationContext()).put("version", pi.versionName);
        } catch (Exception e) {
            PrefsHelper.getInstance(this.getApplicationContext()).put("version", "");
        }
    }

}
