/*
 * Keeps the app's settings in static fields and moves them to and from the application's default
 * SharedPreferences. loadGlobalSettings reads small int codes and turns them into threshold values
 * and on/off flags, and setGlobalSettings maps the fields back to those codes and commits them.
 * putLocalPreferences and getLocalPreferences store and fetch single typed values by key, and
 * spread a float array over a size key plus one key per element. Read the VALUE_ fields only after
 * loadGlobalSettings has run; until then they hold Java defaults (0, false), except the
 * front-camera toggle, which starts true.
 */
package net.solratra.pose.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.solratra.pose.TopApplication;

public class GlobalVars {

    public final static String PATH_SHAREDPREFERENCE = "LocalDataStorage";

    public final static String PREFERENCE_pose_result = "pose_result";
    /**
     * These keys hold int codes rather than the values themselves; loadGlobalSettings and
     * setGlobalSettings translate between the two.
     */
    public final static String PREFERENCE_SETTING_MODELTHRESH = "MODEL_THRESH";
    public final static String PREFERENCE_SETTING_HUMPBACKTHRESH = "HUMPBACK_THRESH";
    public final static String PREFERENCE_SETTING_VOICEENABLE = "VOICE_ENABLE";
    public final static String PREFERENCE_SETTING_BEEPERENABLE = "BEEPER_ENABLE";
    public final static String PREFERENCE_TOGGLE_POSEDETECT = "TOGGLE_POSEDETECT";

    /**
     * Filled by loadGlobalSettings, so it is 0 until that runs; only 0.5, 0.3 and 0.4 survive a
     * save and reload.
     */
    public static float VALUE_SETTING_MODELTHRESH;
    public static int VALUE_SETTING_HUMPBACKTHRESH;
    public static boolean VALUE_SETTING_VOICEENABLE;
    public static boolean VALUE_SETTING_BEEPERENABLE;
    public static boolean VALUE_TOGGLE_FRONTCAM = true;
    public static boolean VALUE_TOGGLE_POSEDETECT;

    /**
     * Codes that pick the branch in putLocalPreferences and getLocalPreferences; the value passed
     * in must match the chosen code.
     */
    public final static int VALUETYPE_INT = 1;
    public final static int VALUETYPE_STRING = 2;
    public final static int VALUETYPE_BOOLEAN = 3;
    public final static int VALUETYPE_FLOAT = 4;
    public final static int VALUETYPE_FLOAT_ARRAY = 5;



    public static String CURRENT_APP_SHA1;
    public static final String BUNDLE_NAME = "bundle";
    public static final String KEY_POSE_IDX = "key_pose_idx";
    public static int UI_UPDATE_INTERVAL_POSE = 500;
    public static int UI_UPDATE_INTERVAL_SEAT = 800;
    public static int UI_UPDATE_LEAST = 300;
    public static int UI_FAILED_RETRY_INTERVAL = 2000;
    public static final int SPEAK_MIN_INTERVAL = 2000;

    /**
     * The keys are fixed, so only one float array is stored at a time. Each save overwrites the
     * size and elements 0..n-1, and the stored size limits which element keys are read back.
     */
    private static String arrSizeTag = "array_size";
    private static String arrTag = "array_element_";

    /**
     * The casts unbox the Object, so a value whose type does not match valueType throws
     * ClassCastException. An unknown valueType commits with nothing changed.
     */
    public static final void putLocalPreferences(String nameField, String idField, Object value, int valueType){
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(TopApplication.getContext()).edit();

        switch (valueType){
            case VALUETYPE_INT:
                sharedPreferencesEditor.putInt(idField, (int)value);
                break;
            case VALUETYPE_STRING:
                sharedPreferencesEditor.putString(idField, (String)value);
                break;
            case VALUETYPE_BOOLEAN:
                sharedPreferencesEditor.putBoolean(idField, (boolean)value);
                break;
            case VALUETYPE_FLOAT:
                sharedPreferencesEditor.putFloat(idField, (float)value);
                break;
            case VALUETYPE_FLOAT_ARRAY:
                float[] valueArr = (float[])value;
                int arrSize = valueArr.length;
                // An empty array returns before commit, so nothing is written and any earlier
                // array stays as it was.
                if(arrSize <= 0){
                    return;
                }else{
                    sharedPreferencesEditor.putInt(arrSizeTag, arrSize);
                    for(int i=0; i<valueArr.length; i++){
                        sharedPreferencesEditor.putFloat(arrTag+i, valueArr[i]);
                    }
                }
                break;
            default:
                break;
        }

        // commit writes synchronously, on the calling thread.
        sharedPreferencesEditor.commit();
    }

    /**
     * Missing keys give 0, "", false or 0.0f. The array branch returns null when no positive size
     * is stored, and an unknown type also returns null; callers must cast the result.
     */
    public static final Object getLocalPreferences(String nameField, String idField, int valueType){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TopApplication.getContext());

        switch (valueType){
            case VALUETYPE_INT:
                return sharedPreferences.getInt(idField,0);
            case VALUETYPE_STRING:
                return sharedPreferences.getString(idField,"");
            case VALUETYPE_BOOLEAN:
                return sharedPreferences.getBoolean(idField,false);
            case VALUETYPE_FLOAT:
                return sharedPreferences.getFloat(idField,0.0f);
            case VALUETYPE_FLOAT_ARRAY:
                // For example, a stored size of 3 reads array_element_0 to array_element_2, and
                // any missing element reads as 0.0f.
                int arrSize = sharedPreferences.getInt(arrSizeTag, 0);
                if(arrSize <= 0){
                    return null;
                }else{
                    float[] valueResult = new float[arrSize];
                    for(int i=0; i<arrSize; i++){
                        valueResult[i] = sharedPreferences.getFloat(arrTag+i, 0.0f);
                    }
                    return valueResult;
                }
            default:
                return null;
        }
    }

    public static void loadGlobalSettings(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TopApplication.getContext());

        // Code 1 gives 0.5, code 2 gives 0.3, and any other code, including an absent key, gives
        // 0.4.
        int thresh0 = sharedPreferences.getInt(PREFERENCE_SETTING_MODELTHRESH, 0);
        if(thresh0 == 1) VALUE_SETTING_MODELTHRESH = 0.5f;
        else if(thresh0 == 2) VALUE_SETTING_MODELTHRESH = 0.3f;
        else VALUE_SETTING_MODELTHRESH = 0.4f;

        // Code 1 gives 45, code 2 gives 20, and anything else gives 30.
        int thresh1 = sharedPreferences.getInt(PREFERENCE_SETTING_HUMPBACKTHRESH, 0);
        if(thresh1 == 1) VALUE_SETTING_HUMPBACKTHRESH = 45;
        else if(thresh1 == 2) VALUE_SETTING_HUMPBACKTHRESH = 20;
        else VALUE_SETTING_HUMPBACKTHRESH = 30;

        // Stored inverted: 1 means off. An absent voice key defaults to 1, so voice starts
        // disabled, while an absent beeper or pose-detect key defaults to 0, so those start
        // enabled.
        if(sharedPreferences.getInt(PREFERENCE_SETTING_VOICEENABLE, 1) == 1) VALUE_SETTING_VOICEENABLE = false;
        else VALUE_SETTING_VOICEENABLE = true;

        if(sharedPreferences.getInt(PREFERENCE_SETTING_BEEPERENABLE, 0) == 1) VALUE_SETTING_BEEPERENABLE = false;
        else VALUE_SETTING_BEEPERENABLE = true;

        if(sharedPreferences.getInt(PREFERENCE_TOGGLE_POSEDETECT, 0) == 1) VALUE_TOGGLE_POSEDETECT = false;
        else VALUE_TOGGLE_POSEDETECT = true;
    }

    /**
     * Inverts loadGlobalSettings. Exact float comparison holds because the fields are set from the
     * same literals. Any other value is saved as code 0, so a threshold of 0.35 reloads as 0.4,
     * and a humpback value of 25 reloads as 30.
     */
    public static void setGlobalSettings(){
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(TopApplication.getContext()).edit();

        if(VALUE_SETTING_MODELTHRESH == 0.5f) sharedPreferencesEditor.putInt(PREFERENCE_SETTING_MODELTHRESH, 1);
        else if(VALUE_SETTING_MODELTHRESH == 0.3f) sharedPreferencesEditor.putInt(PREFERENCE_SETTING_MODELTHRESH, 2);
        else sharedPreferencesEditor.putInt(PREFERENCE_SETTING_MODELTHRESH, 0);

        if(VALUE_SETTING_HUMPBACKTHRESH == 45) sharedPreferencesEditor.putInt(PREFERENCE_SETTING_HUMPBACKTHRESH, 1);
        else if(VALUE_SETTING_HUMPBACKTHRESH == 20) sharedPreferencesEditor.putInt(PREFERENCE_SETTING_HUMPBACKTHRESH, 2);
        else sharedPreferencesEditor.putInt(PREFERENCE_SETTING_HUMPBACKTHRESH, 0);

        // true is saved as 0 and false as 1, matching the inverted read in loadGlobalSettings.
        if(VALUE_SETTING_VOICEENABLE) sharedPreferencesEditor.putInt(PREFERENCE_SETTING_VOICEENABLE, 0);
        else sharedPreferencesEditor.putInt(PREFERENCE_SETTING_VOICEENABLE, 1);

        if(!VALUE_SETTING_BEEPERENABLE) sharedPreferencesEditor.putInt(PREFERENCE_SETTING_BEEPERENABLE, 1);
        else sharedPreferencesEditor.putInt(PREFERENCE_SETTING_BEEPERENABLE, 0);

        if(VALUE_TOGGLE_POSEDETECT) sharedPreferencesEditor.putInt(PREFERENCE_TOGGLE_POSEDETECT, 0);
        else sharedPreferencesEditor.putInt(PREFERENCE_TOGGLE_POSEDETECT, 1);

        sharedPreferencesEditor.commit();
    }
}
