/*
 * Drives the camera screen's panels through clicks, one test per panel. The settings spinners set
 * GlobalVars and keep their choices across a restart. The help panel's return ignores a second
 * press within a second, seven quick taps on a hidden label enter debug mode, and debug mode draws
 * the skeleton. The private helpers open a panel from the menu, return to the menu, pick a spinner
 * item and tap a view, idling the main looper wherever the screen changes through posted work.
 */
package net.solratra.pose;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import net.solratra.pose.activity.ActivityCamera;
import net.solratra.pose.model.User;
import net.solratra.pose.util.GlobalVars;
import net.solratra.pose.view.SkeletonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    @Test
    public void settingsChangeGlobalVarsAndSurviveARestart() {
        ActivityController<ActivityCamera> app = PoseApp.start();
        ActivityCamera activity = app.get();
        open(activity, R.id.btn_settings, R.id.settings_panel);
        // Spinner positions map to settings: bumpback 1 gives 45, model 2 gives 0.3, voice 0 turns
        // voice on and beeper 1 turns the beeper off, as asserted next.
        choose(activity, R.id.bumpback_id, 1);
        choose(activity, R.id.model_id, 2);
        choose(activity, R.id.voice_id, 0);
        choose(activity, R.id.beeper_id, 1);
        assertEquals(45, GlobalVars.VALUE_SETTING_HUMPBACKTHRESH);
        assertEquals(0.3f, GlobalVars.VALUE_SETTING_MODELTHRESH, 0f);
        assertTrue(GlobalVars.VALUE_SETTING_VOICEENABLE);
        assertFalse(GlobalVars.VALUE_SETTING_BEEPERENABLE);
        returnTo(activity, R.id.settings_return_text);
        app.pause().stop().destroy();

        // the app starts again: the stored codes give the same choices
        GlobalVars.VALUE_SETTING_HUMPBACKTHRESH = 0;
        GlobalVars.VALUE_SETTING_MODELTHRESH = 0;
        GlobalVars.VALUE_SETTING_VOICEENABLE = false;
        GlobalVars.VALUE_SETTING_BEEPERENABLE = true;
        // Running the Application's onCreate again repeats the app's start-up before a new
        // activity is built.
        RuntimeEnvironment.getApplication().onCreate();
        app = PoseApp.start();
        activity = app.get();
        assertEquals(1, ((Spinner) activity.findViewById(R.id.bumpback_id)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.model_id)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.voice_id)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.beeper_id)).getSelectedItemPosition());
        app.pause().stop().destroy();
    }

    @Test
    public void helpReturnsToTheMenuButNotTwiceWithinASecond() throws Exception {
        ActivityController<ActivityCamera> app = PoseApp.start();
        ActivityCamera activity = app.get();
        // Waits a real second, which idling the looper does not give, so the first return below is
        // not within a second of anything before it.
        Thread.sleep(1000);
        open(activity, R.id.btn_help, R.id.help_panel);
        returnTo(activity, R.id.return_text);

        open(activity, R.id.btn_help, R.id.help_panel);
        // Clicked right after opening, this return is ignored and the panel stays up.
        activity.findViewById(R.id.return_text).performClick();
        PoseApp.idle(400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help_panel).getVisibility());
        app.pause().stop().destroy();
    }

    @Test
    public void sevenQuickTapsOnTheDebugLabelEnterDebugModeSixOrSlowOnesDoNot() throws Exception {
        ActivityController<ActivityCamera> app = PoseApp.start();
        ActivityCamera activity = app.get();
        open(activity, R.id.btn_about, R.id.about_panel);
        // One tap, a three-second pause, then six more make seven taps, but not quick ones, so
        // debug mode stays off.
        tap(activity, R.id.debug_mode_tv, 1);
        Thread.sleep(3000);
        tap(activity, R.id.debug_mode_tv, 6);
        assertNotEquals(User.PAGE_DEBUG_CAMERA, User.getCurrentPage());
        returnTo(activity, R.id.return_about_text);

        // opening the panel again counts from the start
        open(activity, R.id.btn_about, R.id.about_panel);
        // Six quick taps are one short; the seventh, below, enters debug mode and shows a toast.
        tap(activity, R.id.debug_mode_tv, 6);
        assertNotEquals(User.PAGE_DEBUG_CAMERA, User.getCurrentPage());
        tap(activity, R.id.debug_mode_tv, 1);
        assertEquals(User.PAGE_DEBUG_CAMERA, User.getCurrentPage());
        assertEquals("现在进入调试模式", ShadowToast.getTextOfLatestToast());
        app.pause().stop().destroy();
    }

    @Test
    public void debugModeDrawsTheSkeletonAndThatABodyIsFound() throws Exception {
        ActivityController<ActivityCamera> app = PoseApp.start();
        final SkeletonView skeleton = (SkeletonView) app.get().findViewById(R.id.skeleton);
        PoseApp.engineReady();
        User.setCurrentPage(User.PAGE_DEBUG_CAMERA);
        // A 320 by 470 bitmap gives the skeleton a surface, and the shadow canvas records every
        // circle, line and text drawn on it.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        final ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) Shadow.extract(canvas);

        // Each round clears the record and redraws, so the counts checked after the loop belong to
        // the last frame only.
        assertTrue(PoseApp.feedUntil(PoseApp.front(), PoseApp.RANKS, 6, () -> {
            drawn.resetCanvasHistory();
            skeleton.draw(canvas);
            int texts = drawn.getTextHistoryCount();
            // The loop is done once the last text drawn is the body-found label.
            return texts > 0 && drawn.getDrawnTextEvent(texts - 1).text.equals("已找到人体");
        }));
        // two corner marks and the 14 keypoints, joined by 13 bones
        assertEquals(16, drawn.getCirclePaintHistoryCount());
        assertEquals(13, drawn.getLinePaintHistoryCount());

        User.setCurrentPage(User.PAGE_DUMMY);
        drawn.resetCanvasHistory();
        skeleton.draw(canvas);
        // Outside debug mode the skeleton draws no circles.
        assertFalse(drawn.hasDrawnCircle());
        app.pause().stop().destroy();
    }

    /**
     * Opening a panel hides the menu; 400 ms of looper time lets the switch finish before the
     * checks.
     */
    private static void open(ActivityCamera activity, int button, int panel) {
        activity.findViewById(button).performClick();
        PoseApp.idle(400);
        assertEquals(View.VISIBLE, activity.findViewById(panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menu).getVisibility());
    }

    private static void returnTo(ActivityCamera activity, int label) {
        activity.findViewById(label).performClick();
        PoseApp.idle(400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
    }

    /**
     * Selection callbacks are posted, so the looper runs for 100 ms to let the setting take
     * effect.
     */
    private static void choose(ActivityCamera activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        PoseApp.idle(100);
    }

    /**
     * The clicks run back to back with no idling or waiting, so they all count as quick taps.
     */
    private static void tap(ActivityCamera activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }
}
