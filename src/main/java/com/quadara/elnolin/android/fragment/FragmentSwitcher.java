/*
 * Helpers that show fragments in R.id.fragment_container, tagging each with its class name so a
 * later lookup by class finds the same instance. replaceFragment swaps the container contents
 * without a back-stack entry. addFragment stacks a new fragment on top, hiding the current one,
 * and records the step so popbackFragment can undo it. Both return an existing fragment with the
 * same tag instead of creating another.
 */
package com.quadara.elnolin.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quadara.elnolin.android.sdk.R;

import java.util.List;

public class FragmentSwitcher {


    /**
     * Returns null when no fragment carries the class-name tag. The cast is unchecked, so a wrong
     * type fails only where the result is used.
     */
    public static <T> T getFragment(FragmentActivity activity, Class<T> fragmentClass) {
        return (T)
                activity.getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    public static <T> T replaceFragment(FragmentActivity activity, Class<T> fragmentClass) {
        return replaceFragment(activity, fragmentClass, null);
    }

    /**
     * If a fragment with this tag already exists, it is returned as is, no transaction runs and
     * args are ignored. Otherwise a new instance is created by reflection, which needs a public
     * no-argument constructor; any failure is swallowed and null is returned.
     */
    public static <T> T replaceFragment(FragmentActivity activity, Class<T> fragmentClass, Bundle args) {
        T f = getFragment(activity, fragmentClass);
        if (f == null) {
            try {
                T newFragment = fragmentClass.newInstance();
                final Fragment fragment = (Fragment) newFragment;
                fragment.setArguments(args);
                // commitAllowingStateLoss lets this run after the activity has saved its state,
                // though the change may then be lost on restore. The commit itself is applied
                // asynchronously.
                activity
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragment, fragmentClass.getName())
                        .commitAllowingStateLoss();
                f = newFragment;
            } catch (Exception ignored) {
            }
        }

        return f;
    }

    public static void popbackFragment(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStack();
    }

    public static <T> T addFragment(FragmentActivity activity, Class<T> fragmentClass
            , Fragment currentFragment) {
        return addFragment(activity, fragmentClass, currentFragment, null);
    }

    public static <T> T addFragment(FragmentActivity activity, Class<T> fragmentClass
            , Fragment currentFragment, Bundle args) {
        // A null or empty fragment list means nothing is shown yet, so the first fragment goes
        // through replaceFragment and gets no back-stack entry.
        List<Fragment> allFragments = activity.getSupportFragmentManager().getFragments();
        T f = null;
        if (allFragments != null && allFragments.size() > 0) {
            f = getFragment(activity, fragmentClass);
            if (f == null) {
                try {
                    f = fragmentClass.newInstance();
                    final Fragment fragment = (Fragment) f;
                    fragment.setArguments(args);
                    // Hiding rather than removing keeps the current fragment's view alive, and
                    // popping the back stack reverses both the hide and the add.
                    if (currentFragment != null) {
                        activity
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .hide(currentFragment)
                                .add(R.id.fragment_container, fragment, fragmentClass.getName())
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    } else {
                        activity
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragment_container, fragment, fragmentClass.getName())
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }
                } catch (Exception ignored) {
                    // Reset because f may already hold the new instance when the cast or the
                    // transaction throws.
                    f = null;
                }
            }
        } else {
            f = replaceFragment(activity, fragmentClass, args);
        }
        return f;
    }
}
