/*
 * Checks the camera screen right after launch: the menu shows, settings stay hidden, and the pose
 * thread starts only once the speech engine reports ready.
 */
package net.solratra.pose;

import android.view.View;
import android.widget.Button;

import net.solratra.pose.activity.ActivityCamera;
import net.solratra.pose.model.PoseEstimatorThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void cameraScreenShowsMenuAndPoseThreadRunsOnceSpeechIsReady() {
        ActivityController<ActivityCamera> app = PoseApp.start();
        ActivityCamera activity = app.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
        assertEquals("身材比例", ((Button) activity.findViewById(R.id.btn_pose)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.settings_panel).getVisibility());
        // Before engineReady, the pose thread has not been started.
        assertFalse(PoseEstimatorThread.getInstance().isAlive());

        PoseApp.engineReady();
        assertTrue(PoseEstimatorThread.getInstance().isAlive());
        app.pause().stop().destroy();
    }
}
