package net.solratra.pose.model;

import android.os.AsyncTask;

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
    private static final String SUCCESS = "{\"desc\":\"Speech Recognize success.\",\"error\":0,\"sub_error\":0}";

    @Test
    public void promptsWaitForTheEngineAndFollowTheVoiceSetting() {
        ActivityController<ActivityCamera> app = PoseApp.start();
        GlobalVars.VALUE_SETTING_VOICEENABLE = true;
        PoseApp.engineReady();
        ShadowTextToSpeech engine = shadowOf(SpeechHelper.myTextToSpeech);
        SpeechHelper speech = SpeechHelper.getInstance();

        speech.answer("请保持", SpeechHelper.SPEAK_MODE_FLUSH);
        speech.answer("第二句", SpeechHelper.SPEAK_MODE_QUEUE);
        assertEquals("请保持", engine.getLastSpokenText());

        // done, but the queue is not reported empty yet
        PoseApp.idle(10);
        speech.answer("第二句", SpeechHelper.SPEAK_MODE_TRY);
        assertEquals(1, engine.getSpokenTextList().size());

        PoseApp.speechQueueDone();
        speech.answer("第三句", SpeechHelper.SPEAK_MODE_TRY);
        assertEquals("第三句", engine.getLastSpokenText());

        PoseApp.speechQueueDone();
        GlobalVars.VALUE_SETTING_VOICEENABLE = false;
        speech.answer("第四句", SpeechHelper.SPEAK_MODE_FLUSH);
        assertEquals(2, engine.getSpokenTextList().size());
        app.pause().stop().destroy();
    }

    @Test
    public void spokenAnswersBecomeCommands() throws Exception {
        ActivityController<ActivityCamera> app = PoseApp.start();
        assertEquals(PoseEstimatorThread.RECEIVR_CONTINUE, listen("是的继续", SUCCESS));
        // the redo words are checked last, so "不是的" redoes although it holds "shide"
        assertEquals(PoseEstimatorThread.RECEIVR_REPEAT, listen("不要", SUCCESS));
        assertEquals(PoseEstimatorThread.RECEIVR_REPEAT, listen("不是的", SUCCESS));
        assertEquals(PoseEstimatorThread.RECEIVR_EMPTY, listen("是的继续",
                "{\"desc\":\"Network is not available\",\"error\":2,\"sub_error\":2100}"));
        app.pause().stop().destroy();
    }

    /**
     * One round with the recogniser hearing words, then finishing; gives the thread's next command.
     */
    private static int listen(String words, String finish) throws InterruptedException {
        PoseEstimatorThread thread = PoseEstimatorThread.getInstance();
        thread.nextCommand = 0;
        ListenAsyncTask task = new ListenAsyncTask();
        task.setOnListenCommandReceivedListener(new CommandListener(thread));
        task.execute();
        task.onEvent("asr.partial", "{\"result_type\":\"final_result\",\"best_result\":\"" + words
                + "\",\"results_recognition\":[\"" + words + "\"]}", null, 0, 0);
        task.onEvent("asr.finish", finish, null, 0, 0);
        for (int i = 0; i < 50 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(100);
            PoseApp.idle(10);
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        return thread.nextCommand;
    }
}
