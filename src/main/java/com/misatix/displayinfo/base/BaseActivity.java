/*
 * Base for the app's activities: onCreate sets the layout the subclass names, then passes the
 * saved state to initView, so subclasses fill in these two hooks instead of overriding onCreate.
 */
package com.misatix.displayinfo.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

public abstract class BaseActivity extends Activity {
    /**
     * Bound to the main looper, so work posted here runs on the UI thread whichever thread posts
     * it.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initView(savedInstanceState);
    }

    protected abstract int getLayoutResId();

    protected abstract void initView(@Nullable Bundle savedInstanceState);
}
