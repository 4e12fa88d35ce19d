/*
 * Opens the message board from the camera screen and checks its title and the page its WebView
 * loads. It then checks both ways back: the toolbar back icon first walks web history and then
 * starts ActivityCamera, while the back key shows FragmentCamera2 again without finishing the
 * activity.
 */
package net.solratra.pose;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import net.solratra.pose.activity.ActivityCamera;
import net.solratra.pose.fragment.FragmentCamera2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {

    @Test
    public void boardShowsTheServersPageAndBothBacksWork() {
        ActivityController<ActivityCamera> app = PoseApp.start();
        ActivityCamera activity = app.get();
        activity.findViewById(R.id.btn_bbs).performClick();
        // The board's views appear through posted work, so the main looper runs 100 ms of its
        // clock first.
        PoseApp.idle(100);

        assertEquals("测身姿留言板", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // The WebView is the first child of linearLayout.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.linearLayout)).getChildAt(0);
        // The board address is the same local port 18080 that the sign-in test serves on.
        assertEquals("http://127.0.0.1:18080/", TopApplication.BBSUrl);
        assertEquals(TopApplication.BBSUrl, shadowOf(web).getLastLoadedUrl());

        // with web history the back icon goes back a page
        shadowOf(web).pushEntryToHistory(TopApplication.BBSUrl);
        shadowOf(web).pushEntryToHistory(TopApplication.BBSUrl + "topic/1");
        activity.findViewById(R.id.iv_back).performClick();
        // With two history entries, the click calls goBack once and starts no activity.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // without it, the camera screen opens
        activity.findViewById(R.id.iv_back).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCamera.class.getName(), started.getComponent().getClassName());

        // the back key returns to the camera screen
        activity.onBackPressed();
        PoseApp.idle(100);
        // The camera fragment holds the content view again, and the board button is back.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentCamera2);
        assertNotNull(activity.findViewById(R.id.btn_bbs));
        assertFalse(activity.isFinishing());
        app.pause().stop().destroy();
    }
}
