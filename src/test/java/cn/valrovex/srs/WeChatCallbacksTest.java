/*
 * Checks that WXEntryActivity and WXPayEntryActivity exist under each of four package paths' wxapi
 * packages. For each one it checks that the activity is declared, loads as an Activity class and
 * stays open after setup.
 */
package cn.valrovex.srs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeChatCallbacksTest {
    @Test
    public void theWeChatCallbacksOpenUnderEachPackagePath() throws Exception {
        for(String path : new String[]{"cn.valrovex.srs", "cn.valrovex.srs.dev", "cn.valrovex.srs.stg", "com.welsalor.chn.tsutayabooks.android"}) {
            for(String name : new String[]{"WXEntryActivity", "WXPayEntryActivity"}) {
                Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), path + ".wxapi." + name);
                // resolveActivity gives null when no manifest entry matches, and the class name
                // becomes the failure message.
                assertNotNull(intent.getComponent().getClassName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                // Finishing here would mean the activity closed itself during create, start or
                // resume.
                assertFalse(path, activity.isFinishing());
            }
        }
    }
}
