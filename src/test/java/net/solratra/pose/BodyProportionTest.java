/*
 * Robolectric tests of the body-proportion measurement. Two drive the whole camera screen with
 * fake keypoint feeds from PoseApp and check the result panel, spoken prompts and page state; the
 * third fills HistoryPoseResult directly and checks each verdict text, icon and the score.
 */
package net.solratra.pose;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.solratra.pose.activity.ActivityCamera;
import net.solratra.pose.model.SpeechHelper;
import net.solratra.pose.model.User;
import net.solratra.pose.util.GlobalVars;
import net.solratra.pose.view.HistoryPoseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BodyProportionTest {
    /**
     * Each row holds the measured-ratio text, the comparison icon and the verdict text, in the
     * order setPoseValuesInPage takes the six ratios.
     */
    private static final int[][] RATIO_VIEWS = {
            {R.id.head_body_ratio_me, R.id.head_body_compare, R.id.result_head_body},
            {R.id.head_shoulder_ratio_me, R.id.head_shoulder_compare, R.id.result_head_shoulder},
            {R.id.armlength_ratio_me, R.id.armlength_ratio_compare, R.id.arm_length_text},
            {R.id.leglength_ratio_me, R.id.leglength_ratio_compare, R.id.leg_length_text},
            {R.id.shank_me, R.id.shank_compare, R.id.shank_text},
            {R.id.forearm_me, R.id.forearm_compare, R.id.forearm_text}};

    @Test
    public void personFacingTheCameraGetsSixRatiosAndAScore() throws Exception {
        ActivityController<ActivityCamera> app = PoseApp.start();
        final ActivityCamera activity = app.get();
        // The spoken-text assertion depends on voice being enabled.
        GlobalVars.VALUE_SETTING_VOICEENABLE = true;
        // The engine reporting ready is what starts the pose thread, so feeding frames before this
        // would find no thread to take them.
        PoseApp.engineReady();
        activity.findViewById(R.id.btn_pose).performClick();

        final View panel = activity.findViewById(R.id.history_panel);
        // feedUntil returns true once the panel is visible; by then showPageStatus has filled the
        // fields on entering HISTORY.
        assertTrue(PoseApp.feedUntil(PoseApp.front(), PoseApp.RANKS, 10, () -> panel.getVisibility() == View.VISIBLE));
        for (int[] ids : RATIO_VIEWS) {
            // Each measured ratio is shown with exactly two decimals.
            assertTrue(((TextView) activity.findViewById(ids[0])).getText().toString().matches("\\d+\\.\\d\\d"));
            assertNotNull(((ImageView) activity.findViewById(ids[1])).getDrawable());
            assertFalse(((TextView) activity.findViewById(ids[2])).getText().toString().isEmpty());
        }
        assertTrue(((TextView) activity.findViewById(R.id.pose_score)).getText().toString().matches("身材比例已经超越 \\d+% 的人"));
        // HISTORY hides the menu, and entering it resets the page to DUMMY.
        assertEquals(View.GONE, activity.findViewById(R.id.menu).getVisibility());
        assertEquals(User.PAGE_DUMMY, User.getCurrentPage());
        assertTrue(shadowOf(SpeechHelper.myTextToSpeech).getSpokenTextList().contains("请保持"));
        app.pause().stop().destroy();
    }

    @Test
    public void sideViewIsRefusedWithAPrompt() throws Exception {
        ActivityController<ActivityCamera> app = PoseApp.start();
        final ActivityCamera activity = app.get();
        GlobalVars.VALUE_SETTING_VOICEENABLE = true;
        PoseApp.engineReady();
        activity.findViewById(R.id.btn_pose).performClick();

        // the far knee unseen
        float[] ranks = PoseApp.sideRanks();
        ranks[12] = 0.3f;
        final ShadowTextToSpeech engine = shadowOf(SpeechHelper.myTextToSpeech);
        // The refusal prompt must be spoken while the panel never opens and the page stays on pose
        // detection.
        assertTrue(PoseApp.feedUntil(PoseApp.side(0), ranks, 6,
                () -> engine.getSpokenTextList().contains("识别失败，请正面站立, 稍后重新开始")));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.history_panel).getVisibility());
        assertEquals(User.PAGE_POSE_DETECT, User.getCurrentPage());
        app.pause().stop().destroy();
    }

    @Test
    public void ratiosAreJudgedByTheirBandsAndScoredAgainstTheModel() {
        // Needs no camera: the panel is built on its own and filled directly.
        HistoryPoseResult result = new HistoryPoseResult(RuntimeEnvironment.getApplication());
        // four ratios half again their model value, shank and forearm at theirs
        result.setPoseValuesInPage(10.5, 4.5, 1.5, 0.75, 0.90, 0.80);
        result.updateHisTextFields();
        assertEquals("身材比例已经超越 76% 的人", text(result, R.id.pose_score));
        assertEquals("比例不协调，只有专业运动员能匹配你", text(result, R.id.result_head_body));
        // The check icon marks a ratio inside its band and the cross one outside it, independent
        // of how flattering the verdict text is.
        assertEquals(R.drawable.ic_cross, icon(result, R.id.head_body_compare));
        assertEquals("天赋异禀，健美达人", text(result, R.id.result_head_shoulder));
        assertEquals(R.drawable.ic_check_black_24dp, icon(result, R.id.head_shoulder_compare));
        assertEquals("不在我分析范围之内", text(result, R.id.arm_length_text));
        assertEquals(R.drawable.ic_cross, icon(result, R.id.armlength_ratio_compare));
        assertEquals("逆天大长腿，但比例有点吓人", text(result, R.id.leg_length_text));
        // Shank 0.90 and forearm 0.80 both show as 1.00, i.e. relative to their model values.
        assertEquals("1.00", text(result, R.id.shank_me));
        assertEquals(R.drawable.ic_check_black_24dp, icon(result, R.id.shank_compare));
        assertEquals("1.00", text(result, R.id.forearm_me));
        assertEquals(R.drawable.ic_check_black_24dp, icon(result, R.id.forearm_compare));

        // at the model values the score is capped at 99; 6.5 heads is just outside the standard band
        result.setPoseValuesInPage(6.5, 3.0, 1.0, 0.5, 0.90, 0.80);
        result.updateHisTextFields();
        assertEquals("身材比例已经超越 99% 的人", text(result, R.id.pose_score));
        assertEquals("身材正常，略显头大", text(result, R.id.result_head_body));
        assertEquals(R.drawable.ic_cross, icon(result, R.id.head_body_compare));

        result.setPoseValuesInPage(7.0, 3.0, 1.15, 0.5, 0.90, 0.80);
        result.updateHisTextFields();
        // Arm 1.15 gets a favourable verdict yet still lies outside the band, so its icon is a
        // cross.
        assertEquals("手臂比例长，同等身材中的运动达人", text(result, R.id.arm_length_text));
        assertEquals(R.drawable.ic_cross, icon(result, R.id.armlength_ratio_compare));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View view, int id) {
        // Reads back which drawable resource the icon was created from.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
