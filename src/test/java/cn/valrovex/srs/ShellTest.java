package cn.valrovex.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import cn.valrovex.srs.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Test
    public void theWeChatCallbacksOpenUnderEachPackagePath() throws Exception {
        for(String path : new String[]{"cn.valrovex.srs", "cn.valrovex.srs.dev", "cn.valrovex.srs.stg", "com.welsalor.chn.tsutayabooks.android"}) {
            for(String name : new String[]{"WXEntryActivity", "WXPayEntryActivity"}) {
                Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), path + ".wxapi." + name);
                assertNotNull(intent.getComponent().getClassName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                assertFalse(path, activity.isFinishing());
            }
        }
    }

    @Test
    public void theResultListenerHearsResults() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        int[] heard = new int[3];
        controller.get().setResultListener((request, result, data) -> { heard[0] = request; heard[1] = result; heard[2]++; });
        controller.get().onActivityResult(7, Activity.RESULT_OK, new Intent());
        assertEquals(7, heard[0]);
        assertEquals(Activity.RESULT_OK, heard[1]);
        assertEquals(1, heard[2]);
    }
}
