/*
 * Sets up the shared lifetime of the app's fragments. The binding made in onCreateView and any
 * EventBus registration from setEventBus are both released in onDestroyView. Preferences are read
 * through the host activity.
 */
package com.alsano.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alsano.data.LocalStore;
import com.alsano.device.LayoutScaler;

import org.greenrobot.eventbus.EventBus;

/**
 * Shared plumbing of the fragments: the view from createView is bound and scaled, then
 * initWidget(view) and initData() run in that order.
 */
public abstract class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        // The binding has to come before initWidget so the bound fields are already set when the
        // subclass uses them.
        unbinder = ButterKnife.bind(this, view);
        new LayoutScaler().scaleViewTree(view);
        initWidget(view);
        initData();
        return view;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initWidget(View view);

    public abstract void initData();

    protected void setEventBus() {
        // The registration lasts until onDestroyView, which unregisters it.
        EventBus.getDefault().register(this);
    }

    protected <T> T getByPreferences(String key, Class<T> clazz) {
        return LocalStore.getInstance(getActivity()).read(key, clazz);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The check lets fragments that never called setEventBus pass through without an
        // unregister call.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
