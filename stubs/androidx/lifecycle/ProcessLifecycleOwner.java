/*
 * Working replacement for AndroidX lifecycle-process's ProcessLifecycleOwner: the lifecycle of the
 * whole app, STARTED while any activity is started and CREATED once none is. It counts the
 * application's activity starts and stops (the application is taken from the running process).
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the app's activity starts and stops, sending ON_START to observers when the count leaves
 * zero and ON_STOP when it returns to zero; unlike AndroidX, it never sends ON_CREATE, ON_RESUME
 * or ON_PAUSE.
 */
public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static ProcessLifecycleOwner instance;

    private final List<LifecycleObserver> observers = new ArrayList<>();
    private Lifecycle.State state = Lifecycle.State.CREATED;
    private int started;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            observers.add(observer);
            if (state == Lifecycle.State.STARTED) send(observer, Lifecycle.Event.ON_START);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public Lifecycle.State getCurrentState() {
            return state;
        }
    };

    private Application application;

    /** Follows the given application (a new one starts with no activity started). */
    private void attach(Application app) {
        application = app;
        started = 0;
        state = Lifecycle.State.CREATED;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (started++ == 0) move(Lifecycle.State.STARTED, Lifecycle.Event.ON_START);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // ON_STOP goes out as soon as the last activity stops, whereas AndroidX waits a
                // short delay to ride out configuration changes.
                if (started > 0 && --started == 0) move(Lifecycle.State.CREATED, Lifecycle.Event.ON_STOP);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private ProcessLifecycleOwner() {
    }

    public static synchronized ProcessLifecycleOwner get() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (instance == null) instance = new ProcessLifecycleOwner();
        if (instance.application != app) instance.attach(app);
        return instance;
    }

    private void move(Lifecycle.State next, Lifecycle.Event event) {
        state = next;
        for (LifecycleObserver observer : new ArrayList<>(observers)) send(observer, event);
    }

    private void send(LifecycleObserver observer, Lifecycle.Event event) {
        if (observer instanceof LifecycleEventObserver) {
            ((LifecycleEventObserver) observer).onStateChanged(this, event);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
