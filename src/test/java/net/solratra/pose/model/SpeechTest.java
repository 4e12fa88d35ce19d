/*
 * Exercises SpeechHelper's three speaking modes against Robolectric's text-to-speech shadow, and
 * PoseEstimatorThread's mapping of recognised words to command codes. Spoken prompts are read back
 * from the shadow's list of spoken texts. Voice commands are tested by running one blocking
 * receiveVoiceCommand round per call on its own thread, while the recogniser is fed words or a
 * failure.
 */
package net.solratra.pose.model;

import com.baidu.speech.EventManagerFactory;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.solratra.pose.PoseApp;
import net.solratra.pose.activity.ActivityCamera;
import net.solratra.pose.util.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    @Test
    public void promptsFollowTheirModesAndTheVoiceSetting() {
        ActivityController<ActivityCamera> app = PoseApp.start();
        GlobalVars.VALUE_SETTING_VOICEENABLE = true;
        PoseApp.engineReady();
        // The shadow records each text handed to the engine, in order.
        ShadowTextToSpeech engine = shadowOf(SpeechHelper.myTextToSpeech);
        SpeechHelper speech = SpeechHelper.getInstance();

        // while "请保持" speaks: FLUSH and QUEUE speak, TRY is dropped
        speech.answer("请保持", SpeechHelper.SPEAK_MODE_FLUSH);
        speech.answer("识别失败，请正面站立, 稍后重新开始", SpeechHelper.SPEAK_MODE_FLUSH);
        speech.answer("完成的不错", SpeechHelper.SPEAK_MODE_QUEUE);
        speech.answer("第三句", SpeechHelper.SPEAK_MODE_TRY);
        // The TRY prompt is absent because it is only spoken once the queue is done.
        assertEquals(Arrays.asList("请保持", "识别失败，请正面站立, 稍后重新开始", "完成的不错"), engine.getSpokenTextList());

        // The queue-completed broadcast clears the speaking state, so TRY now speaks.
        PoseApp.speechQueueDone();
        speech.answer("第三句", SpeechHelper.SPEAK_MODE_TRY);
        assertEquals("第三句", engine.getLastSpokenText());

        PoseApp.speechQueueDone();
        GlobalVars.VALUE_SETTING_VOICEENABLE = false;
        speech.answer("第四句", SpeechHelper.SPEAK_MODE_FLUSH);
        speech.answer("第四句", SpeechHelper.SPEAK_MODE_QUEUE);
        speech.answer("第四句", SpeechHelper.SPEAK_MODE_TRY);
        // Still only the four texts spoken before, because with voice off no mode reaches the
        // engine.
        assertEquals(4, engine.getSpokenTextList().size());
        app.pause().stop().destroy();
    }

    @Test
    public void spokenAnswersBecomeCommands() throws Exception {
        ActivityController<ActivityCamera> app = PoseApp.start();
        // words with no keyword end the round, so the next round is heard
        assertEquals(PoseEstimatorThread.RECEIVR_EMPTY, listen("你好"));
        assertEquals(PoseEstimatorThread.RECEIVR_CONTINUE, listen("是的"));
        // the redo words are checked last, so "不是的" redoes although it holds "shide"
        assertEquals(PoseEstimatorThread.RECEIVR_REPEAT, listen("不要"));
        assertEquals(PoseEstimatorThread.RECEIVR_REPEAT, listen("不是的"));
        assertEquals(PoseEstimatorThread.RECEIVR_EMPTY, listen(null));
        app.pause().stop().destroy();
    }

    /**
     * One round of receiveVoiceCommand on a background thread, with the recogniser hearing words
     * (null: the round fails).
     */
    private static int listen(final String words) throws Exception {
        // receiveVoiceCommand blocks until its round ends, so it runs on its own thread while this
        // one delivers the words.
        FutureTask<Integer> round = new FutureTask<Integer>(() -> PoseEstimatorThread.getInstance().receiveVoiceCommand());
        new Thread(round).start();
        boolean heard = false;
        // Makes up to 50 tries a tenth of a second apart, until hear or fail reports true.
        for (int i = 0; i < 50 && !heard; i++) {
            Thread.sleep(100);
            heard = words == null ? EventManagerFactory.fail("Network is not available", 2, 2100)
                    : EventManagerFactory.hear(words);
        }
        assertTrue(heard);
        // While waiting, the main looper runs, so any work posted to the main thread during the
        // round can finish.
        for (int i = 0; i < 50 && !round.isDone(); i++) {
            Thread.sleep(100);
            PoseApp.idle(10);
        }
        // If the round is still unfinished after the loop, get throws after one more second.
        return round.get(1, TimeUnit.SECONDS);
    }
}
