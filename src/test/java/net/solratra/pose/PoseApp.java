package net.solratra.pose;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.time.Duration;
import java.util.Locale;

import net.solratra.pose.activity.ActivityCamera;
import net.solratra.pose.fragment.FragmentCamera2;
import net.solratra.pose.model.SpeechHelper;
import net.solratra.pose.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app started as its user starts it, the host's part that Robolectric leaves out, and
 * skeletons as the pose model hands them on (model cells 0..95, x right, y down).
 */
public class PoseApp {
    public static final float[] RANKS = {0.9f, 0.9f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f};

    /**
     * Launches ActivityCamera; the statics of an earlier run in this JVM start over, as in a new
     * process.
     */
    public static ActivityController<ActivityCamera> start() {
        SpeechHelper.isSpeaking = false;
        SpeechHelper.speakingQueueEmpty = true;
        User.setCurrentPage(User.PAGE_DUMMY);
        FragmentCamera2.setUiPageStatus(FragmentCamera2.UI_PAGE_STATUS_ALL);
        return Robolectric.buildActivity(ActivityCamera.class).setup();
    }

    /**
     * What a phone's speech engine does once it is up: reports success, with Chinese (China)
     * available, which Robolectric answers as LANG_COUNTRY_AVAILABLE only for a voice of another
     * variant.
     */
    public static void engineReady() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("zh", "CN", "voice"));
        shadowOf(SpeechHelper.myTextToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * What a phone's speech engine does when its queue has run out: the queue-completed broadcast.
     */
    public static void speechQueueDone() {
        idle(10);
        if (!SpeechHelper.isSpeaking) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED));
            idle(10);
        }
    }

    /**
     * A person facing the camera, standing.
     */
    public static float[][] front() {
        return new float[][]{
                {48, 48, 38, 35, 34, 58, 61, 62, 42, 42, 42, 54, 54, 54},
                {10, 20, 22, 35, 46, 22, 35, 46, 50, 68, 86, 50, 68, 86}};
    }

    /**
     * A person seen from the side, sitting, with the head headForward cells before the neck.
     */
    public static float[][] side(float headForward) {
        return new float[][]{
                {50 + headForward, 50, 49, 49, 55, 51, 51, 56, 50, 62, 62, 51, 63, 63},
                {20, 30, 32, 45, 50, 32, 45, 50, 60, 60, 80, 60, 60, 80}};
    }

    /**
     * The ranks of a side view: the side that faces the camera is seen better.
     */
    public static float[] sideRanks() {
        return new float[]{0.9f, 0.9f, 0.8f, 0.8f, 0.8f, 0.5f, 0.5f, 0.5f, 0.8f, 0.8f, 0.8f, 0.5f, 0.5f, 0.5f};
    }

    /**
     * Hands frames of one skeleton on (none for null), as the camera would, until done says so or
     * seconds pass.
     */
    public static boolean feedUntil(float[][] points, float[] ranks, long seconds, Condition done) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            if (points != null) {
                FragmentCamera2.getInstance().onPoseDetected(points, ranks, null);
            }
            idle(100);
            speechQueueDone();
            if (done.met()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    public interface Condition {
        boolean met();
    }
}
