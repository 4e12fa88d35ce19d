/*
 * Stand-in for Baidu's speech SDK (com.baidu.speech), which no registry here serves. There is no
 * microphone or recogniser here: a started manager reports asr.ready and, once stopped or
 * cancelled, asr.exit; recognition events reach a listener through its own onEvent.
 */
package com.baidu.speech;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        return new EventManager() {
            private final List<EventListener> listeners = new ArrayList<EventListener>();

            @Override
            public void registerListener(EventListener listener) {
                listeners.add(listener);
            }

            @Override
            public void send(String command, String params, byte[] data, int offset, int length) {
                if (command.equals("asr.start")) {
                    report("asr.ready");
                } else if (command.equals("asr.stop") || command.equals("asr.cancel")) {
                    report("asr.exit");
                }
            }

            private void report(String event) {
                for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                    listener.onEvent(event, "{}", new byte[0], 0, 0);
                }
            }
        };
    }
}
