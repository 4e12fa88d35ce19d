/*
 * Puts the camera fragment in the content area and, on request, swaps the message board in over
 * it. Back presses go first to fragments that handle them, then to this back stack, and only then
 * close the activity.
 */
package net.solratra.pose.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.solratra.pose.fragment.FragmentBBS;
import net.solratra.pose.fragment.FragmentCamera2;
import net.solratra.pose.fragment.HandleBackUtil;

/**
 * The launcher: shows the camera screen; the message board goes over it on the back stack.
 */
public class ActivityCamera extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start; after recreation the fragment manager restores the camera
        // fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FragmentCamera2()).commit();
        }
    }

    public void showBBS() {
        // Replace takes the camera fragment's view away, so its onPause closes the camera; the
        // back stack entry brings it back on back.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, FragmentBBS.getInstance(null))
                .addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // HandleBackUtil pops this manager's back stack itself, so the activity finishes only when
        // no fragment took the press and the stack is empty.
        if (!HandleBackUtil.handleBackPress(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }
}
