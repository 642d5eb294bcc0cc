package io.galvafen.library.ui.extend;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 带 Fragment 切换的 Activity 基类
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    /**
     * Shows the fragment of the given class in the container and hides the others there. Each
     * class gets one instance, created on first show and tagged with its class name, so switching
     * back keeps its state.
     */
    protected void showFragment(int containerId, Class<? extends Fragment> fragmentClass) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        String tag = fragmentClass.getName();
        Fragment target = manager.findFragmentByTag(tag);
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != target && fragment.getId() == containerId) {
                transaction.hide(fragment);
            }
        }
        if (target == null) {
            target = Fragment.instantiate(this, tag);
            transaction.add(containerId, target, tag);
        } else {
            transaction.show(target);
        }
        transaction.commitAllowingStateLoss();
    }
}
