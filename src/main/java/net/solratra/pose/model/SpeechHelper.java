/*
 * Singleton that speaks Chinese prompts through Android's TextToSpeech engine and tracks whether
 * speech is still playing. setContext must be called before initSpeechThread, which creates the
 * engine, sets the Chinese locale and starts the pose estimator thread once the engine reports
 * success; it also registers a receiver for the engine's queue-completed broadcast. The static
 * flags isSpeaking and speakingQueueEmpty are written by answer, the progress listener and that
 * receiver, and read by answer's TRY mode and by waitUntilSpeakDone. cleanSpeechThread undoes
 * initSpeechThread, after which answer stays silent until the next init.
 */
package net.solratra.pose.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Iterator;
import java.util.Locale;

import net.solratra.pose.fragment.FragmentCamera2;
import net.solratra.pose.util.GlobalVars;
import net.solratra.pose.util.HanziToPinyin;
import net.solratra.pose.util.LogUtility;

public class SpeechHelper {
    public static int SPEAK_MODE_FLUSH = 1; // clear queue and speak immediately
    public static int SPEAK_MODE_QUEUE = 2; // enter this sentence into the queue
    public static int SPEAK_MODE_TRY = 3; // speak only when:
    // 1. there is no speaking in process
    // 2. speaking queue is finished
    public static TextToSpeech myTextToSpeech;
    /**
     * Set true by answer and onStart, cleared by onDone or onError; TRY mode needs it false.
     */
    public static boolean isSpeaking = false;
    /**
     * Cleared by answer and onStart and set true only by the queue-completed broadcast, so after
     * the last utterance it lags behind isSpeaking.
     */
    public static boolean speakingQueueEmpty = true;
    public static final double INTERVAL_SPEAK_PER_WORD = 0.3;
    private static SpeechHelper INSTANCE;
    /**
     * True when the engine rejects the Chinese locale; answer then drops every text.
     */
    public static boolean errorInit = false;

    private static final int INTERVAL_REPEAT_WAIT_SECONDS = 4;

    private Context context;
    /**
     * True between initSpeechThread and cleanSpeechThread; answer speaks nothing while it is
     * false.
     */
    private boolean voiceMode = false;
    /**
     * Tracks registration so the receiver is registered once and unregistered only if registered,
     * since unregistering an unknown receiver throws IllegalArgumentException.
     */
    private boolean mReceiverTag = false;

    private SpeechHelper() {
    }

    private void setVoiceMode(boolean mode) {
        voiceMode = mode;
    }

    /**
     * When true, ends waitUntilSpeakDone early; that method resets it afterwards.
     */
    private boolean forceStop = false;

    public void initSpeechThread() {
        // The engine is created once and reused across calls until cleanSpeechThread nulls it.
        if( myTextToSpeech == null) {
            myTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int i) {
                    if (i == TextToSpeech.SUCCESS) {
                        int result = myTextToSpeech.setLanguage(Locale.CHINA);
                        if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE) {
                            errorInit = false;
                            myTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onStart(String utteranceId) {
                                    isSpeaking = true;
                                    speakingQueueEmpty = false;
                                }

                                public void onError(String utteranceId) {
                                    isSpeaking = false;
                                }

                                @Override
                                public void onDone(String utteranceId) {
                                    isSpeaking = false;
                                }
                            });
                        } else {
                            LogUtility.e("ERROR: Does not support this language, set speech to null." + result);
                            errorInit = true;
                        }
                        // The pose thread starts on any successful engine init, including when the
                        // locale was rejected.
                        PoseEstimatorThread.getInstance().stopPoseThread = false;
                        PoseEstimatorThread.getInstance().start();
                    }
                }
            });

        }

        if (!mReceiverTag) {
            mReceiverTag = true;
            // 创建IntentFilter
            IntentFilter filter = new IntentFilter("android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED");
            // 注册广播
            context.registerReceiver(receiver, filter);
        }
        setVoiceMode(true);
    }

    public void cleanSpeechThread() {
        setVoiceMode(false);

        // stop discards queued utterances before shutdown releases the engine; nulling the field
        // lets the next initSpeechThread build a new one.
        if(myTextToSpeech != null) {
            myTextToSpeech.stop();
            myTextToSpeech.shutdown();
            myTextToSpeech = null;
        }
        if(mReceiverTag) {
            mReceiverTag = false;
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Joins the target of each token returned by HanziToPinyin with no separator; no tokens give
     * an empty result.
     */
    public static String getPinyin(String input) {
        Iterator<HanziToPinyin.Token> iterator = HanziToPinyin.getInstance().get(input).iterator();
        String pinyin = "";
        while (iterator.hasNext()) {
            pinyin += iterator.next().target;
        }
        return pinyin;
    }


    /**
     * Speaks only when voice is enabled in settings, the camera feed is running, voice mode is on,
     * the engine exists and init did not fail; null or whitespace-only text is dropped after
     * trimming, and an unknown mode does nothing.
     */
    public void answer(String text, int mode) {
        if (GlobalVars.VALUE_SETTING_VOICEENABLE && !FragmentCamera2.stopFeed && voiceMode) {
            if (myTextToSpeech != null) {
                if (text != null) {
                    if (errorInit) {
                        return;
                    }
                    text = text.trim();
                    if (text.length() < 1) {
                        return;
                    }
                    if (mode == SPEAK_MODE_FLUSH) {
                        // The flags are set before speak, so a TRY call that arrives before onStart
                        // fires is dropped.
                        isSpeaking = true;
                        speakingQueueEmpty = false;
                        myTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "solratra.net");
                    } else if (mode == SPEAK_MODE_QUEUE) {
                        isSpeaking = true;
                        speakingQueueEmpty = false;
                        myTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, "solratra.net");
                    } else if (mode == SPEAK_MODE_TRY) {
                        if (!isSpeaking && speakingQueueEmpty) {
                            isSpeaking = true;
                            speakingQueueEmpty = false;
                            myTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, "solratra.net");
                        }
                    }

                }
            }
        }
    }

    private String hearAnswer() {
        return "pingyin";
    }

    /**
     * Blocks the calling thread, polling every 200 ms, until both flags show idle or forceStop is
     * set; interruptions are swallowed and polling goes on.
     */
    private void waitUntilSpeakDone() {
        while ((isSpeaking|| !speakingQueueEmpty) && !forceStop) {
            try {
                Thread.sleep(200);
            } catch (Exception rex) {
            }
        }
        forceStop = false;
    }



    // BroadcastReceiver用来接收TTS应用发出的广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断接收到广播的action是否为TTS队列执行完成了。
            if (intent.getAction().equals("android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED") && myTextToSpeech != null) {
                speakingQueueEmpty = true;
            }
        }
    };

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized SpeechHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SpeechHelper();
        }

        return INSTANCE;
    }
}
