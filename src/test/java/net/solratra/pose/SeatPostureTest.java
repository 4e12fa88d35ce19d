/*
 * Follows one seat-posture session, started by the seat button, while PoseApp feeds side-view
 * skeletons. The status text, the seat and hunchback timers and the spoken prompts are checked as
 * the pose goes from upright, to hunched, to no frames at all, to a front view that ends the
 * session. Voice is switched on and the speech engine reported ready first, so prompts reach the
 * engine.
 */
package net.solratra.pose;

import android.view.View;
import android.widget.TextView;

import net.solratra.pose.activity.ActivityCamera;
import net.solratra.pose.fragment.FragmentCamera2;
import net.solratra.pose.model.SpeechHelper;
import net.solratra.pose.util.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeatPostureTest {

    @Test
    public void uprightThenHunchedThenLostThenFacingTheCamera() throws Exception {
        ActivityController<ActivityCamera> app = PoseApp.start();
        final ActivityCamera activity = app.get();
        final TextView status = (TextView) activity.findViewById(R.id.status_text);
        GlobalVars.VALUE_SETTING_VOICEENABLE = true;
        PoseApp.engineReady();
        activity.findViewById(R.id.btn_seat).performClick();

        // head straight above the neck
        assertTrue(PoseApp.feedUntil(PoseApp.side(0), PoseApp.sideRanks(), 8,
                () -> status.getText().toString().startsWith("坐姿端正") && FragmentCamera2.totalSeatMillSecs > 0));
        // Upright frames add to the seat timer only.
        assertEquals(0, FragmentCamera2.humpBackMillSecs);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());

        // head 15 cells before the neck: the neck is 56 degrees off upright, over the threshold of 30
        assertTrue(PoseApp.feedUntil(PoseApp.side(15), PoseApp.sideRanks(), 8,
                () -> status.getText().toString().startsWith("驼背了，请坐直") && FragmentCamera2.humpBackMillSecs > 0));
        // Hunched time is counted inside total seat time, which also holds the upright part.
        assertTrue(FragmentCamera2.totalSeatMillSecs > FragmentCamera2.humpBackMillSecs);

        // no more frames: the last one goes stale after 3 s, then the retries run out
        int seatInterval = GlobalVars.UI_UPDATE_INTERVAL_SEAT;
        // A 100 ms interval lets the checks, and so the retries, run out within the ten seconds;
        // the finally block restores the value for later tests in this JVM.
        GlobalVars.UI_UPDATE_INTERVAL_SEAT = 100;
        try {
            assertTrue(PoseApp.feedUntil(null, null, 10,
                    () -> status.getText().toString().startsWith("未检测到人体侧面")));
        } finally {
            GlobalVars.UI_UPDATE_INTERVAL_SEAT = seatInterval;
        }

        // A front view ends the session: the status text hides, the sideways-phone prompt is
        // spoken, and the page status returns to showing everything.
        assertTrue(PoseApp.feedUntil(PoseApp.front(), PoseApp.RANKS, 8,
                () -> status.getVisibility() == View.GONE
                        && shadowOf(SpeechHelper.myTextToSpeech).getSpokenTextList().contains("手机请侧面放置,稍后重新开始")));
        assertEquals(FragmentCamera2.UI_PAGE_STATUS_ALL, FragmentCamera2.UI_PAGE_STATUS);
        app.pause().stop().destroy();
    }
}
