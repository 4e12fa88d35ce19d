/*
 * A Fragment that answers back presses by passing itself to HandleBackUtil.handleBackPress.
 */
package net.solratra.pose.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment implements HandleBackInterface {
    @Override
    public boolean onBackPressed() {
        return HandleBackUtil.handleBackPress(this);
    }
}
