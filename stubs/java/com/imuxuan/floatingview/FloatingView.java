/*
 * Stand-in for imuxuan FloatingView (a floating bubble over the app's screens), which Maven Central
 * does not serve. Written from the app's callers: FloatingView.get().customView(layout)
 * .layoutParams(params), add(), getView(), remove(). add() inflates the layout once and lays it over
 * the content (android.R.id.content) of the screen in front; when another screen comes to the front
 * the bubble moves onto it, until remove().
 */
package com.imuxuan.floatingview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;

import java.lang.ref.WeakReference;

public class FloatingView {
    private static FloatingView instance;

    private final Application application;
    private WeakReference<Activity> front = new WeakReference<>(null);
    private FrameLayout view;
    private int layoutId;
    private ViewGroup.LayoutParams params;

    public static synchronized FloatingView get() {
        if (instance == null) {
            instance = new FloatingView(currentApplication());
        }
        return instance;
    }

    private FloatingView(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                front = new WeakReference<>(activity);
                attach(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (view != null && view.getParent() == content(activity)) {
                    detach();
                }
                if (front.get() == activity) {
                    front = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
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
        });
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    /** The layout the bubble shows. */
    public FloatingView customView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /** Where the bubble sits in the screen's content (a FrameLayout). */
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        this.params = params;
        if (view != null) {
            view.setLayoutParams(params);
        }
        return this;
    }

    /** Shows the bubble over the screen in front (no-op when it is already there). */
    public FloatingView add() {
        if (view == null) {
            view = new FrameLayout(application);
            if (layoutId != 0) {
                LayoutInflater.from(application).inflate(layoutId, view, true);
            }
            view.setLayoutParams(params != null ? params : new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        Activity activity = front.get();
        if (activity == null) {
            // Screens resumed before the first get() were not seen by the callbacks.
            activity = ActivityUtils.getTopActivity();
        }
        if (activity != null) {
            attach(activity);
        }
        return this;
    }

    /** Takes the bubble away. */
    public FloatingView remove() {
        detach();
        view = null;
        return this;
    }

    /** The bubble (holding the custom layout), or null before add(). */
    public FrameLayout getView() {
        return view;
    }

    private static ViewGroup content(Activity activity) {
        return activity.getWindow() == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private void attach(Activity activity) {
        ViewGroup container = content(activity);
        if (view == null || container == null || view.getParent() == container) {
            return;
        }
        detach();
        container.addView(view);
        view.bringToFront();
    }

    private void detach() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
