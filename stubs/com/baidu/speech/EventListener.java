/*
 * Stand-in for Baidu's speech SDK (com.baidu.speech), which no registry here serves.
 */
package com.baidu.speech;

/**
 * Receives the recogniser's events: a name such as asr.partial or asr.finish, and its JSON params.
 */
public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
