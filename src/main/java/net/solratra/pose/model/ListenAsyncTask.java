/*
 * Runs one speech-recognition session through the Baidu speech SDK and turns the recognized words
 * into a decision code. doInBackground starts the recognizer and polls returnedDecision every 200
 * ms; onEvent keeps the last final partial result and, on asr.finish, converts it to pinyin,
 * matches keywords and sets returnedDecision, which ends the poll. onPostExecute then hands the
 * code to the listener, which must be set before execute. cleanListenThread cancels and stops the
 * recognizer.
 */
package net.solratra.pose.model;

import android.os.AsyncTask;
import android.util.Log;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import net.solratra.pose.TopApplication;
import net.solratra.pose.model.asrfinishjson.AsrFinishJsonData;
import net.solratra.pose.model.asrpartialjson.AsrPartialJsonData;
import net.solratra.pose.util.LogUtility;

import org.json.JSONObject;

public class ListenAsyncTask extends AsyncTask<String, Integer, Integer> implements EventListener {

    OnListenCommandReceivedListener onListenCommandReceivedListener;
    private final Object lock = new Object();
    private EventManager asr = null;

    /**
     * Written from onEvent and read by the polling loop in doInBackground; volatile makes a write
     * from the callback's thread visible there.
     */
    private volatile int returnedDecision = 0; // 0, waiting; 1, continue; 2, redo; 3, error

    public void setOnListenCommandReceivedListener(OnListenCommandReceivedListener listener) {
        onListenCommandReceivedListener = listener;
    }

    @Override
    protected Integer doInBackground(String... strings) {

        startListen();

        // The loop ends only once a non-zero decision is set, so the task keeps running until the
        // recognizer reports asr.finish.
        while (returnedDecision == 0) {

            try {
                Thread.sleep(200);
            } catch (Exception e) {

            }

        }

        return returnedDecision ;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the main thread; onListenCommandReceivedListener must be set by now or this
        // throws NullPointerException.
        if (result != null) {
            onListenCommandReceivedListener.onDataSuccessfully(result);
        } else {
            onListenCommandReceivedListener.onDataFailed();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Sends cancel then stop and drops the reference, so repeat calls and the later stop sends in
     * the parse code do nothing.
     */
    public void cleanListenThread() {
        if (asr != null) {
            asr.send("asr.cancel", "{}", null, 0, 0);
            asr.send("asr.stop", "{}", null, 0, 0);
            asr = null;
        }
    }

    /**
     * Last best_result from a partial event whose result_type is final_result; read when
     * asr.finish arrives.
     */
    private String final_result;

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {

        String logTxt = "";
        if (length > 0 && data.length > 0) {
            logTxt += ", 语义解析结果：" + new String(data, offset, length);
        }
        // Only asr.partial and asr.finish change state; the other events only add to logTxt.
        if (name.equals("asr.ready")) {// 识别开始
            // 引擎就绪，可以说话，一般在收到此事件后通过UI通知用户可以说话了
            logTxt += "引擎准备就绪，可以开始说话";
        } else if (name.equals("asr.begin")) {
            // 检测到用户的已经开始说话
            logTxt += "检测到用户的已经开始说话";
        } else if (name.equals("asr.end")) {
            // 检测到用户的已经停止说话
            logTxt += "检测到用户的已经停止说话";
            if (params != null && !params.isEmpty()) {
                logTxt += "params :" + params + "\n";
            }
        } else if (name.equals("asr.partial")) {
            // 临时识别结果
            logTxt += "识别临时识别结果";
            if (params != null && !params.isEmpty()) {
                logTxt += "params :" + params + "\n";
            }
            parseAsrPartialJsonData(params);
        } else if (name.equals("asr.finish")) {
            // 识别结束，结束参数
            logTxt += "识别结束";
            // The recognizer is stopped before parsing; parseAsrFinishJsonData may send stop
            // again.
            if (asr != null) {
                asr.send("asr.stop", null, null, 0, 0);
            }

            if (params != null && !params.isEmpty()) {
                logTxt += "params :" + params + "\n";
            }
            parseAsrFinishJsonData(params);

        }
    }

    private void parseAsrPartialJsonData(String jsonData) {
            AsrPartialJsonData asrPartialData = new Gson().fromJson(jsonData, AsrPartialJsonData.class);
            String resultType = asrPartialData.getResult_type();
            // Each final_result event overwrites the stored text, so the last one before
            // asr.finish is used.
            if (resultType != null && resultType.equals("final_result")) {
                final_result = asrPartialData.getBest_result();
            }
    }

    private void parseAsrFinishJsonData(String jsonData) {
        Log.d("ContentValues", "parseAsrFinishJsonData data:" + jsonData);
        AsrFinishJsonData asrFinishData = new Gson().fromJson(jsonData, AsrFinishJsonData.class);
        String desc = asrFinishData.getDesc();
        // Only this exact desc counts as success; anything else, including a null desc, logs the
        // error codes and yields RECEIVR_EMPTY.
        if (desc != null && desc.equals("Speech Recognize success.")) {
            String text = SpeechHelper.getPinyin(final_result);
            text = text.toLowerCase();
            if (asr != null) {
                asr.send("asr.stop", null, null, 0, 0);
            }

            // Matching runs on lowercased pinyin substrings, so different characters with the same
            // pinyin match alike; the repeat check runs second, so text containing both "jixu" and
            // "bu" ends as RECEIVR_REPEAT.
            if (text.contains("shide") || text.contains("jixu") || text.contains("juxu") || text.contains("jixiu")) {
                SpeechHelper.getInstance().answer(".继续下一个动作", SpeechHelper.SPEAK_MODE_QUEUE);
                returnedDecision = PoseEstimatorThread.RECEIVR_CONTINUE;
            }

            if (text.contains("bu") || text.contains("bushi") || text.contains("buyao") || text.contains("chongzuo")
                    || text.contains("chongxinkaishi") || text.contains("chongxin") || text.contains("zhongzuo")
                    || text.contains("chongxinjiance")) {

                SpeechHelper.getInstance().answer(".好的，重做这一步", SpeechHelper.SPEAK_MODE_QUEUE);
                returnedDecision = PoseEstimatorThread.RECEIVR_REPEAT;
            }
            // Neither keyword set matched, so the poll is released with RECEIVR_EMPTY.
            if (returnedDecision == 0) returnedDecision = PoseEstimatorThread.RECEIVR_EMPTY;

            cleanListenThread();

        } else {
            String errorText = "\n错误码:" + asrFinishData.getError();
            String subErrorText = "\n错误子码:" + asrFinishData.getSub_error();
            errorText += subErrorText;
            LogUtility.e("解析错误,原因是:" + desc + "\n" + errorText);
            cleanListenThread();
            returnedDecision = PoseEstimatorThread.RECEIVR_EMPTY;
        }
    }

    /**
     * Registers this before sending asr.start so events from the new session reach onEvent; the
     * parameter map is serialized into the JSON string sent with the start command.
     */
    private void startListen() {
        asr = EventManagerFactory.create(TopApplication.getContext(), "asr");
        asr.registerListener(this);
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("pid", 1536);
        params.put("decoder", 0);
        params.put("vad", "dnn");
        params.put("vad.endpoint-timeout", 1000);
        params.put("accept-audio-data", false);// 收取引擎的音频数据
        params.put("accept-audio-volume", false);
        String json = new JSONObject(params).toString(); // json串
        if (asr != null) {
            asr.send("asr.start", json, null, 0, 0);
        }
    }

}
