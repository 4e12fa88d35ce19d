/*
 * Stand-in for Baidu's speech SDK (com.baidu.speech), which no registry here serves. There is no
 * microphone or recogniser here: a started manager reports asr.ready and, once stopped or
 * cancelled, asr.exit. What the user says is handed to the manager that was started, through
 * hear (the words recognised) or fail (a round that recognised nothing).
 */
package com.baidu.speech;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventManagerFactory {
    private static volatile Recogniser started;

    public static EventManager create(Context context, String name) {
        return new Recogniser();
    }

    /**
     * The started recogniser hears words: asr.partial with them as the final result, then a
     * successful asr.finish. False when no recogniser is listening.
     */
    public static boolean hear(String words) {
        Map<String, Object> partial = new LinkedHashMap<String, Object>();
        partial.put("result_type", "final_result");
        partial.put("best_result", words);
        return finish(partial, "Speech Recognize success.", 0, 0);
    }

    /**
     * The started recogniser's round fails: asr.finish with desc and the error codes. False when no
     * recogniser is listening.
     */
    public static boolean fail(String desc, int error, int subError) {
        return finish(null, desc, error, subError);
    }

    private static boolean finish(Map<String, Object> partial, String desc, int error, int subError) {
        Recogniser recogniser = started;
        if (recogniser == null) {
            return false;
        }
        if (partial != null) {
            recogniser.report("asr.partial", new JSONObject(partial).toString());
        }
        Map<String, Object> finish = new LinkedHashMap<String, Object>();
        finish.put("desc", desc);
        finish.put("error", error);
        finish.put("sub_error", subError);
        recogniser.report("asr.finish", new JSONObject(finish).toString());
        return true;
    }

    private static class Recogniser implements EventManager {
        private final List<EventListener> listeners = new ArrayList<EventListener>();

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void send(String command, String params, byte[] data, int offset, int length) {
            if (command.equals("asr.start")) {
                started = this;
                report("asr.ready", "{}");
            } else if (command.equals("asr.stop") || command.equals("asr.cancel")) {
                if (started == this) {
                    started = null;
                }
                report("asr.exit", "{}");
            }
        }

        private void report(String event, String params) {
            for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                listener.onEvent(event, params, new byte[0], 0, 0);
            }
        }
    }
}
