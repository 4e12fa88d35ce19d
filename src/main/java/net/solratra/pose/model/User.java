/*
 * Holds app-wide user and session state in static fields behind a singleton, and persists a
 * LocalDataStorage object as Base64 text of its Java serialization in a private SharedPreferences
 * file. getInstance loads the stored object on first creation, falling back to
 * LocalDataStorage.getInstance() when nothing readable is stored; saveLocalDataStorage stamps the
 * current date and writes it back. The class also records the current page id with a change flag,
 * and keeps a three-slot array of detection results that initList must fill before use.
 */
package net.solratra.pose.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.solratra.pose.TopApplication;
import net.solratra.pose.util.LogUtility;

import org.litepal.LitePal;

public class User implements Serializable {
    private static User INSTANCE = null;
    private static String username;
    private static String pk;
    private static String email;
    private static String first_name;
    private static String last_name;
    private static String deviceID;

    // note that the localDataKey value could be saved under /data/data/PACKAGE/shared_prefs/LocalDataStorage.xml
    private static final String localDataKey = "userdata";
    private static SharedPreferences sPref;
    /**
     * Runs in the static initializer, so LitePal opens its database as soon as User is first
     * loaded.
     */
    private static SQLiteDatabase db = LitePal.getDatabase();

    private static LocalDataStorage localDataStorage;
    private static double lastScore;
    /**
     * Set by setCurrentPage to signal a page switch to code that checks it.
     */
    private static boolean newChange;

    private static int currentPage;
    /**
     * Page ids are plain ints compared by value; the numbering is not contiguous.
     */
    public static final int PAGE_DUMMY = 1;
    public static final int PAGE_SEAT_MONITOR = 2;
    public static final int PAGE_POSE_DETECT = 3;
    public static final int PAGE_MEASURE_MABU = 95;
    public static final int PAGE_MEASURE_TONGBI = 96;
    public static final int PAGE_MEASURE_HUNYUAN = 97;
    public static final int PAGE_DEBUG_CAMERA = 99;
    public static final int PAGE_DETECT_2_INTRO = 5000;
    public static final int PAGE_DETECT_2_RESULT = 7000;

    public static final int PAGE_SHOULDER_TRAIN_dummy = -99;
    public static final int PAGE_HUNYUAN = 222;




    // The latest history of postures, store in DetectResult[]
    public static DetectResult[] detectResultList = new DetectResult[3];
    /**
     * Must equal the array length above, since initList loops up to it.
     */
    public static final int detectResultListSize = 3;

    public static void setDeviceID(String deviceID) {
        User.deviceID = deviceID;
    }

    public static String getDeviceID() {
        return deviceID;
    }

    /**
     * Fills every slot with a zeroed DetectResult; slots are null until this runs. DetectResult is
     * an inner class and needs an enclosing User, which is why this is an instance method.
     */
    public void initList() {
        for (int i = 0; i < detectResultListSize; i++) {
            detectResultList[i] = new DetectResult();
        }
    }

    // 记录最后一次网络加载的日期
    public void saveLocalDataStorage(boolean isForce) {
        // The date formatted as yyyyMMdd and parsed gives an eight-digit number in which a later
        // day is always larger, so stored dates compare numerically.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());
        localDataStorage.setLastWebLoadDate(Long.parseLong(sdf.format(date)));
        // Replaces the whole stored object under the same key.
        writeObject(TopApplication.getContext(), localDataKey, localDataStorage);

    }

    // 先尝试从serializable读取，如果成功就覆盖，如果失败，就用默认的
    public void loadLocalDataStorage() {
        //如果readObject读取不成功，就new一个新的，以后就可以顺序执行了。
        localDataStorage = (LocalDataStorage) readObject(TopApplication.getContext(), localDataKey);
        if (localDataStorage == null) {

            localDataStorage = LocalDataStorage.getInstance();
        }
    }

    /**
     * On first creation reads the persisted LocalDataStorage; later calls return the same instance
     * without re-reading, so loadLocalDataStorage is the way to reload.
     */
    public static synchronized User getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new User();
            // when instance first time created, we need to read the stored data
            localDataStorage = (LocalDataStorage) readObject(TopApplication.getContext(), localDataKey);

            if (localDataStorage == null) {
                localDataStorage = LocalDataStorage.getInstance();
            }
        }
        return INSTANCE;
    }

    public LocalDataStorage getLocalDataStorage() {
        return localDataStorage;
    }

    public static void setCurrentPage(int page) {
        currentPage = page;
        newChange = true;
    }

    public static void gotoNextPage() {
        getCurrentPage();
    }

    public static int getCurrentPage() {
        return currentPage;
    }

    private static SharedPreferences getLocalDataPreference(Context ctx) {
        // Cached after the first call, built from the application context so the caller's context
        // is not kept alive.
        if (sPref == null) {
            sPref = ctx.getApplicationContext().getSharedPreferences("LocalDataStorage", Context.MODE_PRIVATE);
        }
        return sPref;
    }

    private static SharedPreferences.Editor getLocalDataEditor(Context ctx) {
        SharedPreferences.Editor editor = getLocalDataPreference(ctx).edit();
        return editor;
    }

    /**
     * Serializes with Java serialization, Base64-encodes the bytes and stores the text under key
     * with a synchronous commit; any failure, such as a non-Serializable object, is only logged
     * and the previous value stays.
     */
    public static void writeObject(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            String base_data = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor sharedPreferences = getLocalDataEditor(context);
            sharedPreferences.putString(key, base_data).commit();
        } catch (Exception e) {
            LogUtility.d("Error: saveObject error" + e);
        }
    }

    /**
     * Reverses writeObject; returns null for a missing or empty entry and also when decoding or
     * deserializing fails, so callers cannot tell missing data from unreadable data, and the
     * caller's cast still throws if another type was stored.
     */
    public static Object readObject(Context context, String key) {
        try {
            SharedPreferences sharedPreferences = getLocalDataPreference(context);
            String base_data = sharedPreferences.getString(key, null);
            if (TextUtils.isEmpty(base_data)) {
                return null;
            }else{
                byte[] bytes = Base64.decode(base_data, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                Object object = ois.readObject();
                return object;
            }
        } catch (Exception e){
            return null;
        }
    }

    public static String getUsername() {
        return username;
    }

    public static String getPk() {
        return pk;
    }

    // the data structure for a detection result
    public class DetectResult {
        // 2: x and y values; 14: 14 points
        public double[][] points;
        public float[] pointRanks; //14 values
        public double[] angles; // 14 values
        public String scoreDesc;

        /**
         * Arrays start zero-filled and scoreDesc starts empty.
         */
        public DetectResult() {
            this.points = new double[2][14];
            this.pointRanks = new float[14];
            this.angles = new double[14];
            this.scoreDesc = new String();
        }
    }
}
