/*
 * Base for the app's activities. Each instance is added to the ActivityRegistry singleton in
 * onCreate and removed in onDestroy, and activity results can be handed to one optional listener.
 * Subclasses that override these callbacks must call super to keep both behaviours.
 */
package cn.valrovex.srs.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import unnamed.ActivityRegistry;

public abstract class BaseActivity extends FragmentActivity {
/**
 * ActivityResult
 */
    public ActivityResultListener resultListener;

    public interface ActivityResultListener {
        void onResult(int request, int result, Intent data);
    }

    public void setResultListener(ActivityResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // The listener gets every result, whatever the request code, after super has processed it.
        if(resultListener != null) {
            resultListener.onResult(request, result, data);
        }
    }


/**
 * onCreate、onDestroy
 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. A subclass that skips super.onCreate never enters
        // the registry.
        ActivityRegistry.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityRegistry.getInstance().unregister(this);
    }
}
