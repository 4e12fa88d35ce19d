package net.solratra.pose.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Offers a back press to the fragments of a fragment manager that implement HandleBackInterface,
 * newest first, then pops that manager's back stack.
 */
public class HandleBackUtil {

    /**
     * @return true when a child fragment or the child back stack took the press.
     */
    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    public static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment child = fragments.get(i);
                if (child != null && child.isAdded() && child instanceof HandleBackInterface
                        && ((HandleBackInterface) child).onBackPressed()) {
                    return true;
                }
            }
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
