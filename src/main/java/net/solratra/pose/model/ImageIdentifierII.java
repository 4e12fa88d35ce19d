/*
 * Runs a TensorFlow Lite pose model on a bitmap and reduces its 14-channel heat map to one peak
 * grid cell per channel. The constructor loads the model from a path supplied by native code and
 * calls changeInputPara(0), which sizes the input buffer, heat map and OpenCV work arrays from one
 * row of modelSizes. classifyFrame takes a static semaphore, packs the bitmap into imgData and
 * calls runInference, which blurs each channel and writes peak coordinates into mSkeletonPoints
 * and peak values into mSkeletonPointsRank. modelSizeIndex, the semaphore and the timing counters
 * are static, so all instances share them.
 */
package net.solratra.pose.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Semaphore;

import net.solratra.pose.TopApplication;
import net.solratra.pose.util.GlobalVars;
import net.solratra.pose.util.LogUtility;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.tensorflow.lite.Interpreter;

public class ImageIdentifierII {
    /**
     * Column indexes into each modelSizes row; the four rows differ only in the columns at
     * idxFaceEnable and idxBackgroundUsed.
     */
    public static final int idxInWidth = 0;
    public static final int idxInHeight = 1;
    public static final int idxOutWidth = 2;
    public static final int idxOutHeight = 3;
    public static final int idxFaceEnable = 4;
    public static final int idxNumBytesChannel = 5;
    public static final int idxBackgroundUsed = 6;

    private ByteBuffer imgData = null;

    private Interpreter tflite;

    /**
     * Fastest and slowest runInference times in milliseconds, updated after the semaphore is
     * released; durationMin starts high so the first measured run replaces it.
     */
    static long durationMax = 0;
    static long durationMin = 99999;

    private int[] intValues;

    // Temporary array for inference
    private float[][][][] heatMapArray;

    private float[] tempArray;
    private float[] outTempArray;
    private Mat mMat;

    /**
     * Each row holds input width, input height, output width, output height, a flag, bytes per
     * channel value and another flag. Row 0 gives an input buffer of 192*192*3*4 = 442368 bytes
     * and a 96x96x14 heat map.
     */
    public static final int[][] modelSizes = new int[][]{{192, 192, 96, 96, 0, 4, 0}, {192, 192, 96, 96, 1, 4, 0},
            {192, 192, 96, 96, 0, 4, 1}, {192, 192, 96, 96, 0, 4, 0}};
    /**
     * Static, so a changeInputPara call on any instance changes the sizes read by every instance's
     * loops.
     */
    private static int modelSizeIndex = 0;

    public Rect[] detectedFaceRect;

    public static Mat backgroundImg = null;

    static {
        // Runs once at class initialization, so the native method is bound before any constructor
        // calls jniGetModelPath.
        OpenCVLoader.initDebug();
        System.loadLibrary("opencv_java3");
        System.loadLibrary("headposelib");
    }

    native String jniGetModelPath(String in);

    /**
     * One permit shared by every instance, so at most one conversion-plus-inference runs at a
     * time.
     */
    static Semaphore semaphore = new Semaphore(1);

    /** Loads the pose model and sets up the default input sizes. */
    public ImageIdentifierII(Activity activity) {
        try {
            // Prefers the activity held by TopApplication and falls back to the passed activity;
            // both branches load the same model path.
            if (TopApplication.getCurrentActiviy() == null) {
                tflite = new Interpreter(PoseEstimatorThread.getInstance()
                        .loadModelFile(activity, jniGetModelPath(GlobalVars.CURRENT_APP_SHA1)));
            }
            else {
                tflite = new Interpreter(PoseEstimatorThread.getInstance()
                        .loadModelFile(TopApplication.getCurrentActiviy().get()
                                , jniGetModelPath(GlobalVars.CURRENT_APP_SHA1)));
            }
        } catch (IOException e) {
            // On a load failure the object has no model and no buffers; classifyFrame then only
            // appends the error text, and runInference logs and returns.
            return;
        }

        changeInputPara(0);

        // Clears the shared background image whenever any instance is built.
        backgroundImg = null;
    }

    /**
     * Must run before convertBitmapToByteBuffer or runInference, since it allocates every buffer
     * they touch; an index outside 0 to 3 throws ArrayIndexOutOfBoundsException. The direct buffer
     * uses the platform's byte order for the floats written into it.
     */
    public void changeInputPara(int modelSizeIndex) {
        ImageIdentifierII.modelSizeIndex = modelSizeIndex;
        intValues = new int[modelSizes[modelSizeIndex][idxInWidth] * modelSizes[modelSizeIndex][idxInHeight]];
        imgData = ByteBuffer.allocateDirect(
                modelSizes[modelSizeIndex][idxInWidth] * modelSizes[modelSizeIndex][idxInHeight] * 3
                        * modelSizes[modelSizeIndex][idxNumBytesChannel]);
        imgData.order(ByteOrder.nativeOrder());

        // The shape [1][outWidth][outHeight][14] must match the model's output tensor or
        // tflite.run throws.
        heatMapArray = new float[1][modelSizes[modelSizeIndex][idxOutWidth]][modelSizes[modelSizeIndex][idxOutHeight]][14];

        mMat = new Mat(modelSizes[modelSizeIndex][idxOutWidth], modelSizes[modelSizeIndex][idxOutHeight], CvType.CV_32F);
        tempArray = new float[modelSizes[modelSizeIndex][idxOutWidth] * modelSizes[modelSizeIndex][idxOutHeight]];
        outTempArray = new float[modelSizes[modelSizeIndex][idxOutWidth] * modelSizes[modelSizeIndex][idxOutHeight]];
    }

    /**
     * rewind restarts writing at position 0 so each frame overwrites the last. getPixels throws if
     * the bitmap has more pixels than intValues holds, so the bitmap must be no larger than the
     * current input size; pixels are then written in row-major order, three floats each.
     */
    private final void convertBitmapToByteBuffer(Bitmap bitmap) {
        if (imgData == null) {
            return;
        }
        imgData.rewind();
        bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int pixel = 0;
        for (int i = 0; i < modelSizes[modelSizeIndex][idxInWidth]; ++i) {
            for (int j = 0; j < modelSizes[modelSizeIndex][idxInHeight]; ++j) {
                addPixelValue(intValues[pixel++]);
            }
        }
    }

    private void addPixelValue(int pixelValue) {
        if (imgData == null) {
            LogUtility.e("Buffer error");
            return;
        }
        // Writes blue, green, then red as raw 0 to 255 floats and drops alpha; for 0xFF102030 this
        // puts 48.0, 32.0, 16.0.
        imgData.putFloat((pixelValue & 0xFF));
        imgData.putFloat((pixelValue >> 8) & 0xFF);
        imgData.putFloat((pixelValue >> 16) & 0xFF);
    }

    /**
     * Reads cell (i, j) with row stride outWidth and returns -1 outside the grid; since the peak
     * search starts at 0, a -1 never becomes a peak.
     */
    private final float getValue(int i, int j, float[] myArray) {
        if (i < 0 || j < 0 || i >= modelSizes[modelSizeIndex][idxOutWidth] || j >= modelSizes[modelSizeIndex][idxOutHeight]) {
            return -1;
        }
        return myArray[i * modelSizes[modelSizeIndex][idxOutWidth] + j];
    }

    /**
     * Row 0 holds x and row 1 holds y of each channel's peak, in heat-map cells (0 to 95 for these
     * sizes), not input pixels.
     */
    public float[][] mSkeletonPoints = new float[2][14];
    public float[] mSkeletonPointsRank = new float[14];

    public void runInference() {
        if (tflite == null) {
            LogUtility.d("ERROR: tflite has not been initialized");
            return;
        }
        if (imgData == null) {
            LogUtility.e("ERROR: The imgData has not been initialized");
            return;
        }

        tflite.run(imgData, heatMapArray);

        // For each of the 14 channels the plane is copied into the Mat, smoothed and searched for
        // its largest positive value; count runs x-major, so tempArray index is x*outHeight + y,
        // which matches getValue's indexing while width equals height.
        for (int channelIndex = 0; channelIndex <= 13; channelIndex++) {
            int count = 0;
            for (int sizeXIndex = 0; sizeXIndex < modelSizes[modelSizeIndex][idxOutWidth]; sizeXIndex++) {
                for (int sizeYIndex = 0; sizeYIndex < modelSizes[modelSizeIndex][idxOutHeight]; sizeYIndex++) {
                    tempArray[count++] = heatMapArray[0][sizeYIndex][sizeXIndex][channelIndex];
                }
            }
            mMat.put(0, 0, tempArray);

            // 5x5 kernel with sigma 0, which OpenCV derives from the kernel size, so an isolated
            // spike is spread out before the peak search.
            Imgproc.GaussianBlur(mMat, mMat, new Size(5, 5), 0, 0);
            mMat.get(0, 0, outTempArray);
            int maxIndexI = 0;
            int maxIndexJ = 0;
            float maxValue = 0;
            for (int sizeXIndex = 0; sizeXIndex < modelSizes[modelSizeIndex][idxOutWidth]; sizeXIndex++) {
                for (int sizeYIndex = 0; sizeYIndex < modelSizes[modelSizeIndex][idxOutHeight]; sizeYIndex++) {
                    float value = getValue(sizeXIndex, sizeYIndex, outTempArray);
                    if (value > maxValue) {
                        maxValue = value;
                        maxIndexI = sizeXIndex;
                        maxIndexJ = sizeYIndex;
                    }
                }
            }

            // A channel with no positive value resets all points to zero and stops the loop, so
            // later channels get no coordinates; mSkeletonPointsRank is not cleared and keeps its
            // earlier values.
            if (maxValue == 0) {
                mSkeletonPoints = new float[2][14];
                break;
            }

            mSkeletonPoints[0][channelIndex] = maxIndexI;
            mSkeletonPoints[1][channelIndex] = maxIndexJ;
            mSkeletonPointsRank[channelIndex] = maxValue;
        }
    }

    /** Classifies a frame from the camera. */
    public void classifyFrame(Bitmap inputBitmap, SpannableStringBuilder textToShow, boolean holdThread) {
        if (tflite == null) {
            SpannableString str = new SpannableString("内部错误，请重新安装");
            textToShow.append(str);
            return;
        }
        // holdThread true blocks until the permit is free; false skips this frame when another
        // call holds it, leaving textToShow unchanged.
        if (holdThread) {
            try {
                semaphore.acquire();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                // The permit was never taken here, so returning without release keeps the count
                // correct.
                return;
            }
        }
        else {
            if (!semaphore.tryAcquire()) return;
        }

        final long duration;
        try {
            convertBitmapToByteBuffer(inputBitmap);
            // Timing covers only runInference, not the pixel conversion.
            final long time0 = SystemClock.uptimeMillis();
            runInference();
            duration = SystemClock.uptimeMillis() - time0;
        } finally {
            // Released in finally so an exception from conversion or inference cannot leave the
            // permit taken and block later frames.
            semaphore.release();
        }

        // Update debug info
        if (duration > durationMax)
            durationMax = duration;
        if (duration < durationMin)
            durationMin = duration;

        // Appends an empty white span, so textToShow gains no characters on success.
        SpannableString str = new SpannableString("");
        str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str.length(), 0);
        textToShow.append(str);
    }

    /**
     * Hashes the string's bytes in the default charset; getString joins each digest byte's signed
     * decimal value, so 0xFF appears as -1 and the result has no fixed length.
     */
    public static String getMD5(String val) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(val.getBytes());
        byte[] m = md5.digest();
        return getString(m);
    }


    private static String getString(byte[] b){
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < b.length; i ++){
            sb.append(b[i]);
        }
        return sb.toString();
    }

    /** Closes tflite to release resources. */
    public final void close() {
        // Setting tflite to null makes a second close do nothing and makes classifyFrame report
        // the error text afterward.
        if (tflite == null) {
            return;
        }
        tflite.close();
        tflite = null;
    }
    
}
