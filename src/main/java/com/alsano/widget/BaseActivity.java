package com.alsano.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alsano.data.LocalStore;
import com.alsano.device.ActivityStack;
import com.alsano.device.LayoutScaler;

import org.greenrobot.eventbus.EventBus;

/**
 * Shared plumbing of the screens: view binding and scaling, the widget/data set-up, EventBus
 * registration, the activity stack and the local preferences.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context context = this;
    protected String TAG = getClass().getSimpleName();

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every screen joins ActivityStack here and leaves it again in onDestroy.
        ActivityStack.addActivity(this);
        // The first call fixes the scale for the whole process; until then every scaled size is 0.
        new LayoutScaler().initScale(this, 2);
    }

    /**
     * Binds the views, scales the layout, then runs initWidget and initData in that order.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding comes first so initWidget and initData see bound views. Scaling starts at the
        // inflated root, the only child of android.R.id.content.
        unbinder = ButterKnife.bind(this);
        ViewGroup content = findViewById(android.R.id.content);
        new LayoutScaler().scaleViewTree(content.getChildAt(0));
        initWidget();
        initData();
    }

    protected abstract void initWidget();

    protected abstract void initData();

    /**
     * Call at most once per instance, because EventBus rejects a second registration of the same
     * subscriber. onDestroy unregisters only if registered.
     */
    protected void setEventBus() {
        EventBus.getDefault().register(this);
    }

    protected String getByPreferences(String key) {
        return LocalStore.getInstance(this).read(key, String.class);
    }

    protected <T> T getByPreferences(String key, Class<T> clazz) {
        return LocalStore.getInstance(this).read(key, clazz);
    }

    /**
     * A null value clears the key.
     */
    protected void saveToPreferences(String key, Object value) {
        LocalStore.getInstance(this).write(key, value);
    }

    @Override
    protected void onDestroy() {
        // unbinder stays null when setContentView(int) was never called.
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ActivityStack.removeActivity(this);
    }
}
