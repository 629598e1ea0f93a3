/* Working replacement for AndroidX FragmentManager: it runs committed transactions on the main thread and keeps the added fragments. */
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs each added fragment's create and view steps at once and silently ignores a repeat add,
 * which AndroidX rejects with IllegalStateException.
 */
public class FragmentManager {
    private final FragmentActivity activity;
    private final List<Fragment> fragments = new ArrayList<>();

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(fragments);
    }

    void add(int containerViewId, Fragment fragment) {
        if (activity.isDestroyed() || fragments.contains(fragment)) return;
        fragments.add(fragment);
        fragment.activity = activity;
        fragment.onCreate(null);
        ViewGroup container = containerViewId == 0 ? null : activity.findViewById(containerViewId);
        fragment.view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        if (fragment.view != null) {
            if (container != null) container.addView(fragment.view);
            fragment.onViewCreated(fragment.view, null);
        }
    }

    void destroyAll() {
        for (Fragment f : fragments) {
            if (f.view != null) f.onDestroyView();
            f.onDestroy();
            f.activity = null;
        }
        fragments.clear();
    }
}
