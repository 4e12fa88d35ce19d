/*
 * Stand-in for Baidu's speech SDK (com.baidu.speech), which no registry here serves.
 */
package com.baidu.speech;

/**
 * Takes commands such as asr.start, asr.stop and asr.cancel, and reports to its listeners.
 */
public interface EventManager {
    void registerListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
