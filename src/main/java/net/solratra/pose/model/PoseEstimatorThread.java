/*
 * Runs a singleton background thread that keeps a ten-slot ring buffer of 14-joint pose frames,
 * merges the freshest three into lastPoseFrame, and acts on that merged frame according to the
 * current page. Frames come in through poseFrameListUpdate, after the model and image ratios are
 * set; each accepted frame is rescaled, stored, merged joint by joint by confidence, and given
 * segment angles and lengths. The run loop then checks, per page, that enough joints are confident
 * and recent, and classifies the view as front or side. For pose detection it reports body
 * proportions; for seat monitoring it adds up hunched and total sitting time. Results leave
 * through static members of FragmentCamera2 and SkeletonView and through spoken messages.
 */
package net.solratra.pose.model;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

import net.solratra.pose.fragment.FragmentCamera2;
import net.solratra.pose.util.EnvUtility;
import net.solratra.pose.util.GlobalVars;
import net.solratra.pose.util.LogUtility;
import net.solratra.pose.view.SkeletonView;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * 后台姿态检测线程
 */
public class PoseEstimatorThread extends Thread{
    private static PoseEstimatorThread INSTANCE = null;
    private static final int LIST_SIZE = 10;
    private static final double THRESH_DIFF = 40;
    private static final double MAGIC_NUM = 99999;
    private static final int POSENUM = 8;
    private static final float THRESHHOLD_TFLITE = 2.0f;
    /**
     * Slot of the newest accepted frame in postFrameList. poseFrameListUpdate advances it before
     * writing and wraps 9 back to 0, so the first accepted frame lands in slot 1 and slot 0 is
     * used on the tenth.
     */
    public volatile int LAST_FRAME_IDX = 0;
    /**
     * Ring buffer of the last LIST_SIZE accepted frames. The constructor fills every slot, so
     * reads never meet null and the three-frame merge works from the first frame on, with unused
     * slots contributing zero ranks.
     */
    public volatile PoseFrame[] postFrameList = new PoseFrame[LIST_SIZE];
    /**
     * Rebuilt in place for each accepted frame; every body check, orientation test and ratio in
     * this class reads this merged frame, not the buffer slots.
     */
    public PoseFrame lastPoseFrame = new PoseFrame();   //最近几帧选取最有有效值的组合
    public volatile boolean stopPoseThread = false;
    /**
     * Scratch space for the rescaled coordinates of the incoming frame. checkPoints validates it
     * before anything is copied, so a rejected frame leaves the ring buffer and LAST_FRAME_IDX
     * untouched.
     */
    private double[][] mPointsTmp = new double[2][14];
    /**
     * Voice command handshake: 0 means nothing received yet. CommandListener stores the result,
     * and receiveVoiceCommand polls until it turns nonzero.
     */
    int nextCommand = 0;

    private TrainPosePair trainPosePair;
    /**
     * Orientation codes from getLeftRight, pairing the active camera with whether the body is seen
     * from the left, the right or the front.
     */
    private static final int frontCamToLeft = 0;
    private static final int frontCamToRight = 1;
    private static final int frontCamToFront = 2;
    private static final int backCamToLeft = 3;
    private static final int backCamToRight = 4;
    private static final int backCamToFront = 5;
    /**
     * Orientation stored when seat monitoring starts and read by seatPeopleDirection. It may hold
     * -1 if getLeftRight failed, and before the first store its default 0 equals frontCamToLeft.
     */
    private static int leftRight;
    /**
     * Command codes that can end up in nextCommand; all are nonzero, so any of them ends the wait
     * in receiveVoiceCommand.
     */
    public static final int RECEIVR_CONTINUE = 1;
    public static final int RECEIVR_REPEAT = 2;
    public static final int RECEIVR_EMPTY = 3;

    /**
     * Private so that instances come only from getInstance. Preallocates every ring slot, the
     * frame pair used by seat monitoring, and the buffers that convertBitmapToFloat4 overwrites on
     * each call.
     */
    private PoseEstimatorThread(){
        for (int i=0; i<LIST_SIZE; i++){
            postFrameList[i] = new PoseFrame();
        }
        trainPosePair = new TrainPosePair();
        trainPosePair.trainStartFrame = new PoseFrame();
        trainPosePair.trainEndFrame = new PoseFrame();

        mHeatArray = new float[1][POSENUM];
        mFloatValues4 = new float[1][48][48][1];
        mIntValues = new int[48*48];
    }

    private int[] mIntValues;
    private float[][] mHeatArray;
    private float[][][][] mFloatValues4;

    /**
     * @return 侧面朝左(1)，侧面朝右(2)，其它(0)
     */
    public static int seatPeopleDirection(){
        // Both cameras' left codes give 1 and both right codes give 2; front codes and -1 give 0.
        if (leftRight == backCamToLeft || leftRight == frontCamToLeft) return 1;
        if (leftRight == backCamToRight || leftRight == frontCamToRight) return 2;
        return 0;
    }

    /**
     * Scores each unchecked buffer slot by the sum of squared differences between its angles at
     * jointIndex and the matching jointDegree entries, and returns the slot with the smallest sum,
     * or -1 when every slot is marked checked. For example, stored angles 80 and 170 against
     * targets 90 and 180 give 100 + 100 = 200. jointDegree needs at least as many entries as
     * jointIndex. On a tie the lower slot wins, because the comparison is strict.
     */
    public int checkMostMatchedInList(int[] jointIndex,int[] jointDegree){
        int resultIdx = -1;
        double minimum = 999999999999999.0;
        for (int i=0; i<postFrameList.length; i++){
            if (postFrameList[i].alreadyChecked) continue;
            double sum = 0;
            for (int j=0; j<jointIndex.length; j++){
                sum += (postFrameList[i].angles[jointIndex[j]] - jointDegree[j]) * (postFrameList[i].angles[jointIndex[j]] - jointDegree[j]);
            }
            if (sum < minimum) {
                minimum = sum;
                resultIdx = i;
            }
        }
        return resultIdx;
    }

    static int total_num;

    private void convertBitmapToFloat4(Bitmap bitmap) {
        // Copies the ARGB pixels row by row into mIntValues and keeps the low 12 bits of each as
        // the float input of the 48x48 grid. getPixels writes width*height values with the row
        // stride equal to the width, so the bitmap may hold no more than 48*48 pixels; a 48x48
        // bitmap fills the grid exactly.
        bitmap.getPixels(mIntValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        int index = 0;
        for (int i = 0; i < 48; ++i) {
            for (int j = 0; j < 48; ++j) {
                mFloatValues4[0][i][j][0] = (mIntValues[index++]  & 0xfff);
            }
        }
    }

    //关节点在数组中的索引
    public static int INDEX_HEAD = 0;
    /**
     * Every joint index reads 0 until toggleJointIndex runs; getInstance calls it with false right
     * after construction, so the indices are set before the thread does any work.
     */
    public static int INDEX_NECK = 0;
    public static int INDEX_L_SHOULDER = 0;
    public static int INDEX_L_ELBOW = 0;
    public static int INDEX_L_WRIST = 0;
    public static int INDEX_R_SHOULDER = 0;
    public static int INDEX_R_ELBOW = 0;
    public static int INDEX_R_WRIST = 0;
    public static int INDEX_L_HIP = 0;
    public static int INDEX_L_KNEE = 0;
    public static int INDEX_L_ANKEL = 0;
    public static int INDEX_R_HIP = 0;
    public static int INDEX_R_KNEE = 0;
    public static int INDEX_R_ANKEL = 0;

    /**
     * With false, joint k of the model output is read at slot k: head 0, neck 1, left arm 2-4,
     * right arm 5-7, left leg 8-10, right leg 11-13. With true, left and right swap, so the left
     * arm is read from 5-7 and the left leg from 11-13. The pFrontCamera field receives the
     * negated argument, and getLeftRight uses that field to map its side result to a camera code.
     */
    public void toggleJointIndex(boolean pFrontCamera){
        this.pFrontCamera = !pFrontCamera;
        if (!pFrontCamera){
            INDEX_HEAD = 0;
            INDEX_NECK = 1;
            INDEX_L_SHOULDER = 2;
            INDEX_L_ELBOW = 3;
            INDEX_L_WRIST = 4;
            INDEX_R_SHOULDER = 5;
            INDEX_R_ELBOW = 6;
            INDEX_R_WRIST = 7;
            INDEX_L_HIP = 8;
            INDEX_L_KNEE = 9;
            INDEX_L_ANKEL = 10;
            INDEX_R_HIP = 11;
            INDEX_R_KNEE = 12;
            INDEX_R_ANKEL = 13;
        }else{
            INDEX_HEAD = 0;
            INDEX_NECK = 1;
            INDEX_L_SHOULDER = 5;
            INDEX_L_ELBOW = 6;
            INDEX_L_WRIST = 7;
            INDEX_R_SHOULDER = 2;
            INDEX_R_ELBOW = 3;
            INDEX_R_WRIST = 4;

            INDEX_L_HIP = 11;
            INDEX_L_KNEE = 12;
            INDEX_L_ANKEL = 13;
            INDEX_R_HIP = 8;
            INDEX_R_KNEE = 9;
            INDEX_R_ANKEL = 10;
        }
    }

    /**
     * Divisors used in poseFrameListUpdate: model coordinates are divided by mModelRatio and then
     * by the screen ratio of their axis. They must be set before the first update; left at 0, the
     * float divisions give infinite or NaN coordinates.
     */
    private float mModelRatio;
    private float mScreenRatioX;
    private float mScreenRatioY;
    private boolean pFrontCamera;

    public final MappedByteBuffer loadModelFile(Activity activity, String MODEL_FILE) throws IOException {
        // openFd works only for assets stored uncompressed in the package; for a compressed model
        // asset it throws, and the exception propagates as an IOException.
        AssetFileDescriptor fileDescriptor = activity.getAssets().openFd(MODEL_FILE);
        FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        FileChannel fileChannel = inputStream.getChannel();
        long startOffset = fileDescriptor.getStartOffset();
        long declaredLength = fileDescriptor.getDeclaredLength();
        MappedByteBuffer modelBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        // The mapping stays valid after its stream and descriptor are closed.
        inputStream.close();
        fileDescriptor.close();
        return modelBuffer;
    }

    /**
     * Synchronized so that concurrent callers get one instance. A thread that has reached
     * TERMINATED cannot be started again, so a fresh one is built, with its joint indices set as
     * by toggleJointIndex(false).
     */
    public static synchronized PoseEstimatorThread getInstance(){
        if (null == INSTANCE || INSTANCE.getState() == State.TERMINATED) {
            INSTANCE = new PoseEstimatorThread();
            INSTANCE.toggleJointIndex(false);
        }
        return INSTANCE;
    }

    public void setRatiosModel(float modelRatio){
        this.mModelRatio = modelRatio;
    }

    public void setRatiosImg(float picRatioWidth,float picRatioHeight){
        this.mScreenRatioX = picRatioWidth;
        this.mScreenRatioY = picRatioHeight;
    }

    /**
     * Only drops the static reference, so the next getInstance builds a new thread; the running
     * thread keeps looping until stopPoseThread is set.
     */
    public void setNull(){
        INSTANCE = null;
    }

    @Override
    public void run() {
        // Only stopPoseThread ends the loop. Any exception from a job or a sleep, interruption
        // included, is caught, and the next pass begins.
        while(!stopPoseThread){
            try{
                runBackgroundJobs();
                // Pose detection and seat monitoring poll at their own intervals; any other page
                // polls every 2 seconds.
                if (User.getCurrentPage() == User.PAGE_POSE_DETECT){
                    sleep(GlobalVars.UI_UPDATE_INTERVAL_POSE);
                }else if (User.getCurrentPage() == User.PAGE_SEAT_MONITOR){
                    sleep(GlobalVars.UI_UPDATE_INTERVAL_SEAT);
                }else{
                    sleep(2000);
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Publishes the checkBodyThresh result to SkeletonView before returning it, so the overlay's
     * success flag follows every detection attempt that reaches this point.
     */
    private boolean findBodyInCamera(int[] joints,int[] mirrorJoints,int[] otherPairs,int[] mirrorOtherPairs){
        if (!checkBodyThresh(joints,mirrorJoints,otherPairs,mirrorOtherPairs)) {
            SkeletonView.setFindSuccessFlag(false);
            return false;
        }else{
            SkeletonView.setFindSuccessFlag(true);
        }
        return true;
    }

    /**
     * Tries up to maxtime detections and sleeps one page interval after each failure, the last one
     * included. With maxtime 5 on the pose page, a body that never appears costs five checks and
     * five UI_UPDATE_INTERVAL_POSE sleeps. The first success returns at once, with no sleep.
     */
    private boolean waitBodyDetectionRetry(int pageStatus,int maxtime){
        for (int i=0;i<maxtime;i++) {
            if (waitBodyDetection(pageStatus,false)) return true;
            if (User.getCurrentPage() == User.PAGE_SEAT_MONITOR){
                emptySleep(GlobalVars.UI_UPDATE_INTERVAL_SEAT);
            }else{
                emptySleep(GlobalVars.UI_UPDATE_INTERVAL_POSE);
            }
        }
        return false;
    }

    /**
     * Applies the page's body rule to lastPoseFrame. The debug camera page needs head and neck
     * each above the model threshold. Pose detection needs head and neck, the left or the right
     * joint of each shoulder, elbow, hip, knee and ankle pair, and at least one knee. Seat
     * monitoring passes the same head and neck list as both sides, which again requires each
     * joint. Other pages, and an empty frame, return false without touching the SkeletonView flag.
     */
    private boolean waitBodyDetection(int pageStatus,boolean donotUpdateAnything){
        switch (pageStatus){
            case User.PAGE_DEBUG_CAMERA:
                if (lastFrameIsEmpty()) return false;
                if (!findBodyInCamera(new int[]{INDEX_HEAD,INDEX_NECK}, new int[]{},new int[]{},new int[]{})) return false;
                break;
            case User.PAGE_POSE_DETECT:
                if (lastFrameIsEmpty()) return false;
                if (!findBodyInCamera(
                        new int[]{INDEX_HEAD,INDEX_NECK,INDEX_L_SHOULDER,INDEX_L_ELBOW, INDEX_L_HIP, INDEX_L_KNEE, INDEX_L_ANKEL},
                        new int[]{INDEX_HEAD,INDEX_NECK,INDEX_R_SHOULDER,INDEX_R_ELBOW, INDEX_R_HIP, INDEX_R_KNEE, INDEX_R_ANKEL},
                        new int[]{INDEX_L_KNEE,INDEX_R_KNEE},
                        new int[]{INDEX_R_KNEE,INDEX_L_KNEE}
                ))
                    return false;
                break;
            case User.PAGE_SEAT_MONITOR:
                if (lastFrameIsEmpty()) return false;
                if (!findBodyInCamera(new int[]{INDEX_HEAD,INDEX_NECK},new int[]{INDEX_HEAD,INDEX_NECK},new int[]{},new int[]{})) return false;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Reads slots 0 and 1 directly, which are head and neck under both joint orders. A frame
     * counts as empty when both ranks are at most 0.1.
     */
    private boolean lastFrameIsEmpty(){
        if (lastPoseFrame.pointRanks[0] <= 0.1 && lastPoseFrame.pointRanks[1] <= 0.1)
            return true;
        else
            return false;
    }

    /**
     * Does nothing while FragmentCamera2.stopFeed is set; otherwise runs the current page's job
     * once per pass of run. On the debug camera page, body detection only refreshes the
     * SkeletonView flag.
     */
    private void runBackgroundJobs(){
        if (FragmentCamera2.stopFeed) return;
        switch (User.getCurrentPage()){
            case User.PAGE_POSE_DETECT:
                do_PAGE_POSE_DETECT();
                break;
            case User.PAGE_SEAT_MONITOR:
                do_PAGE_SEAT_MONITOR();
                break;
            case User.PAGE_DEBUG_CAMERA:
                waitBodyDetection(User.PAGE_DEBUG_CAMERA,true);
                break;
            default :
        }
    }

    /**
     * @return frontCamToLeft/frontCamToRight/frontCamToFront 或 backCamToLeft/backCamToRight/backCamToFront，错误返回 -1
     */
    private int getLeftRight(){
        //回到左右，0-前 1-左 2-右 -1-错误:
        //用脖子和髋关节的长度，与肩膀宽度的关系判断
        if (lastPoseFrame.pointRanks[INDEX_HEAD] < GlobalVars.VALUE_SETTING_MODELTHRESH) return -1;
        // Head and neck must both reach the model threshold, else -1, because the neck length
        // below is the yardstick for every comparison.
        if (lastPoseFrame.pointRanks[INDEX_NECK] < GlobalVars.VALUE_SETTING_MODELTHRESH) return -1;
        int results;
        // neckLen is the vertical head-to-neck distance, while shoulderLen and waisLen are the
        // horizontal spans between the left and right shoulders and hips. A turned body therefore
        // shows narrow spans against a steady neck.
        double neckLen = Math.abs(lastPoseFrame.points[1][INDEX_HEAD] - lastPoseFrame.points[1][INDEX_NECK]);
        double shoulderLen = Math.abs(lastPoseFrame.points[0][INDEX_L_SHOULDER] - lastPoseFrame.points[0][INDEX_R_SHOULDER]);
        double waisLen = Math.abs(lastPoseFrame.points[0][INDEX_L_HIP] - lastPoseFrame.points[0][INDEX_R_HIP]);

        // Side view with the left joints more confident gives 1, by either of two tests. In the
        // first, the left elbow and left hip both outrank their right partners, shoulders span
        // less than half the neck length, and the left elbow and shoulder pass the threshold. In
        // the second, the summed left elbow and hip ranks beat the right sums, shoulders span
        // under half the neck, and hips span under the neck. For example, neckLen 60 with
        // shoulderLen 20 gives 30 > 20. The next test mirrors this for 2. Front view, 0, needs all
        // four shoulder and hip ranks above threshold and shoulders wider than half the neck.
        if (
               ((lastPoseFrame.pointRanks[INDEX_L_ELBOW] > lastPoseFrame.pointRanks[INDEX_R_ELBOW]
                &&lastPoseFrame.pointRanks[INDEX_L_HIP] > lastPoseFrame.pointRanks[INDEX_R_HIP])
                 && neckLen * 0.5 > shoulderLen
                && lastPoseFrame.pointRanks[INDEX_L_ELBOW] >= GlobalVars.VALUE_SETTING_MODELTHRESH
                && lastPoseFrame.pointRanks[INDEX_L_SHOULDER] >= GlobalVars.VALUE_SETTING_MODELTHRESH
                )
              ||
        (lastPoseFrame.pointRanks[INDEX_L_ELBOW] + lastPoseFrame.pointRanks[INDEX_L_HIP] > lastPoseFrame.pointRanks[INDEX_R_ELBOW] + lastPoseFrame.pointRanks[INDEX_R_HIP]
                && neckLen * 0.5 > shoulderLen
                && neckLen > waisLen
                )
                )results = 1;
        else if (
                ((lastPoseFrame.pointRanks[INDEX_L_ELBOW] < lastPoseFrame.pointRanks[INDEX_R_ELBOW]
                && lastPoseFrame.pointRanks[INDEX_L_HIP] < lastPoseFrame.pointRanks[INDEX_R_HIP])
                && neckLen * 0.5 > shoulderLen
                && lastPoseFrame.pointRanks[INDEX_R_ELBOW] >= GlobalVars.VALUE_SETTING_MODELTHRESH
                && lastPoseFrame.pointRanks[INDEX_R_SHOULDER] >= GlobalVars.VALUE_SETTING_MODELTHRESH
                ) ||
        (lastPoseFrame.pointRanks[INDEX_L_ELBOW] + lastPoseFrame.pointRanks[INDEX_L_HIP] < lastPoseFrame.pointRanks[INDEX_R_ELBOW] + lastPoseFrame.pointRanks[INDEX_R_HIP]
                && neckLen * 0.5 > shoulderLen
                && neckLen > waisLen
        )
        )results = 2;
        else if (lastPoseFrame.pointRanks[INDEX_L_HIP] > GlobalVars.VALUE_SETTING_MODELTHRESH
                &&lastPoseFrame.pointRanks[INDEX_R_HIP] > GlobalVars.VALUE_SETTING_MODELTHRESH
                &&lastPoseFrame.pointRanks[INDEX_L_SHOULDER] > GlobalVars.VALUE_SETTING_MODELTHRESH
                &&lastPoseFrame.pointRanks[INDEX_R_SHOULDER] > GlobalVars.VALUE_SETTING_MODELTHRESH
                && neckLen * 0.5 < shoulderLen
                )results = 0;
        else results = -1;
        // The side result is mapped per camera. With pFrontCamera set, side 1 becomes
        // frontCamToRight and side 2 becomes frontCamToLeft; otherwise side 1 is backCamToLeft and
        // side 2 is backCamToRight. A result of -1 falls through to -1.
        if (pFrontCamera){
            if (results == 0) return frontCamToFront;
            else if (results == 1) return frontCamToRight;
            else if (results == 2) return frontCamToLeft;
        }else{
            if (results == 0) return backCamToFront;
            else if (results == 1) return backCamToLeft;
            else if (results == 2) return backCamToRight;
        }

        return -1;
    }

    /**
     * Gives up silently after five failed detections. Otherwise it stamps the start time and tells
     * the user to hold still. Only for a front view does it compute proportion ratios from
     * lastPoseFrame, pass them to FragmentCamera2 and switch the UI to the history status. Any
     * other orientation, -1 included, is announced as a failure and followed by a retry pause.
     */
    private void do_PAGE_POSE_DETECT(){
        if (!waitBodyDetectionRetry(User.PAGE_POSE_DETECT,5)) return;
        trainPosePair.trainStartFrame.timestamp = System.currentTimeMillis();
        SpeechHelper.getInstance().answer("请保持",SpeechHelper.SPEAK_MODE_FLUSH);
        //判断是否正面检测，
        int leftRight = getLeftRight();
        // This leftRight is a local that shadows the static field, so pose detection never changes
        // what seatPeopleDirection reports.
        if (leftRight == frontCamToFront || leftRight == backCamToFront){   //正面姿态
            // Lengths are indexed by the joint where a segment ends, so the knee entries are thigh
            // lengths and the ankle entries are shin lengths. legLen adds the mean thigh, the mean
            // shin and a tenth of the mean shin: thighs 42 and 38 with shins 36 and 40 give 40 +
            // 38 + 3.8 = 81.8. torsoLen adds the head-neck segment and the mean neck-to-hip line
            // to that.
            double legLen1 = (lastPoseFrame.lengths[INDEX_L_KNEE] + lastPoseFrame.lengths[INDEX_R_KNEE])/2;
            double legLen2 = (lastPoseFrame.lengths[INDEX_L_ANKEL] + lastPoseFrame.lengths[INDEX_R_ANKEL])/2;
            double legLen3 = (lastPoseFrame.lengths[INDEX_L_ANKEL] + lastPoseFrame.lengths[INDEX_R_ANKEL]) * 0.1 /2;
            double legLen = legLen1 + legLen2 + legLen3;
            double torsoLen = lastPoseFrame.lengths[INDEX_NECK] + (lastPoseFrame.lengths[INDEX_L_HIP] + lastPoseFrame.lengths[INDEX_R_HIP])/2 + legLen;
            double shoulderLen = Math.abs(lastPoseFrame.points[0][INDEX_L_SHOULDER] - lastPoseFrame.points[0][INDEX_R_SHOULDER]);
            double eyeDist = -1,foreheadToEyeDist = -1;
            // A nonnegative first entry of FragmentCamera2.headPoseArray selects distances
            // measured from the head point and entries of that array. Otherwise both distances are
            // estimated from the head-neck segment: a segment of 100 gives eyeDist 80 and
            // foreheadToEyeDist 57.6.
            if (FragmentCamera2.headPoseArray[0] >= 0) {
                eyeDist = lengthsOf2Points(lastPoseFrame.points[0][INDEX_HEAD], lastPoseFrame.points[1][INDEX_HEAD],
                        FragmentCamera2.headPoseArray[12], FragmentCamera2.headPoseArray[80]);
                foreheadToEyeDist = lengthsOf2Points(FragmentCamera2.headPoseArray[4],FragmentCamera2.headPoseArray[72],
                        FragmentCamera2.headPoseArray[20],FragmentCamera2.headPoseArray[86]);
            }else {
                eyeDist = lastPoseFrame.lengths[INDEX_NECK] * 0.8;
                foreheadToEyeDist = eyeDist * 0.72;
            }
            // Arm span ratio: both upper arms, both forearms and both neck-to-shoulder segments,
            // plus half of each forearm again, all over torsoLen. The two ratios after it compare
            // the forearms with the upper arms, and the shins, scaled by 1.1, with the thighs.
            double lastbodyShoulderRatio =  (lastPoseFrame.lengths[INDEX_L_ELBOW] + lastPoseFrame.lengths[INDEX_R_ELBOW]
                    + lastPoseFrame.lengths[INDEX_L_WRIST] + lastPoseFrame.lengths[INDEX_R_WRIST]
                    + lastPoseFrame.lengths[INDEX_L_SHOULDER] + lastPoseFrame.lengths[INDEX_R_SHOULDER]
                    + lastPoseFrame.lengths[INDEX_L_WRIST] * 0.5
                    + lastPoseFrame.lengths[INDEX_R_WRIST] * 0.5
            )/torsoLen;
            double lastFingerArmRatio = (lastPoseFrame.lengths[INDEX_L_WRIST] + lastPoseFrame.lengths[INDEX_R_WRIST]) / (lastPoseFrame.lengths[INDEX_L_ELBOW] + lastPoseFrame.lengths[INDEX_R_ELBOW]);
            double lastFootLegRatio = (lastPoseFrame.lengths[INDEX_L_ANKEL] + lastPoseFrame.lengths[INDEX_R_ANKEL])  * 1.1 / (lastPoseFrame.lengths[INDEX_L_KNEE] + lastPoseFrame.lengths[INDEX_R_KNEE]);
            // Passes, in order: torso over eye distance, shoulder span over forehead-to-eye
            // distance, arm span ratio, leg over torso, shin over thigh, and forearm over upper
            // arm.
            FragmentCamera2.getInstance().setPoseValues(torsoLen / eyeDist, shoulderLen  / foreheadToEyeDist,
                    lastbodyShoulderRatio,legLen / torsoLen,lastFootLegRatio,lastFingerArmRatio);
            FragmentCamera2.setUiPageStatus(FragmentCamera2.UI_PAGE_STATUS_HISTORY);
        }else {
            SpeechHelper.getInstance().answer("识别失败，请正面站立, 稍后重新开始",SpeechHelper.SPEAK_MODE_FLUSH);
            emptySleep(GlobalVars.UI_FAILED_RETRY_INTERVAL);
            return;
        }
    }

    private long radarTotalFrame;
    private long radarPoseSuccNum;
    private long radarStable;
    private long radarDifficulty;
    private long radarEndurance;
    private double sumRadarScore;

    /**
     * Two phases share trainPosePair. Until trainPoseStart is set, each pass makes one detection
     * attempt looking for a side view. A front view is rejected with a spoken hint and a pause;
     * any other result, -1 included, is stored in leftRight and starts monitoring. Once monitoring
     * has started, each pass retries detection up to 8 times and drops back to the first phase on
     * failure. Otherwise it charges the time since the previous pass to the sitting totals.
     */
    private void do_PAGE_SEAT_MONITOR(){
        //低头太久检测保持多长时间
        if (!trainPosePair.trainPoseStart) {
            if (waitBodyDetection(User.PAGE_SEAT_MONITOR,true))
            {   //find side body - correct position
                leftRight = getLeftRight();
                if (leftRight == frontCamToFront || leftRight == backCamToFront) {   //正面姿态
                    FragmentCamera2.UI_PAGE_STATUS = FragmentCamera2.UI_PAGE_STATUS_ALL;
                    SpeechHelper.getInstance().answer("手机请侧面放置,稍后重新开始", SpeechHelper.SPEAK_MODE_FLUSH);
                    emptySleep(GlobalVars.UI_FAILED_RETRY_INTERVAL);
                    return;
                }else{
                    trainPosePair.trainPoseStart = true;
                    trainPosePair.trainStartFrame.timestamp = System.currentTimeMillis();
                }
            }else{
                SpeechHelper.getInstance().answer("人体侧面检测失败，请调整光线或手机角度", SpeechHelper.SPEAK_MODE_FLUSH);
            }
        } else{
            if (!waitBodyDetectionRetry(User.PAGE_SEAT_MONITOR,8)) {
                trainPosePair.trainPoseStart = false;
                FragmentCamera2.setUiPageStatus(FragmentCamera2.UI_PAGE_STATUS_HUMPBACK_NOTFOUND);
                SpeechHelper.getInstance().answer("人体侧面检测失败，请调整光线或手机角度", SpeechHelper.SPEAK_MODE_FLUSH);
                return;
            }
            // trainStartFrame.timestamp holds the time of the last accounted pass, not the session
            // start: each pass measures from it and then resets it. With passes 500 ms apart,
            // every pass adds about 500 ms, to both counters while hunched and only to
            // totalSeatMillSecs otherwise.
            int elapsedMillis = (int)(System.currentTimeMillis() - trainPosePair.trainStartFrame.timestamp);
            trainPosePair.trainStartFrame.timestamp = System.currentTimeMillis();
            if (isHumpback()) {
                FragmentCamera2.setUiPageStatus(FragmentCamera2.UI_PAGE_STATUS_HUMPBACK_FAIL);
                FragmentCamera2.humpBackMillSecs += elapsedMillis;
                FragmentCamera2.totalSeatMillSecs += elapsedMillis;
            }else {
                FragmentCamera2.setUiPageStatus(FragmentCamera2.UI_PAGE_STATUS_HUMPBACK_PASS);
                FragmentCamera2.totalSeatMillSecs += elapsedMillis;
            }
        }
    }

    private boolean isHumpback(){
        // anglesOf2PointsAndRotateYAxis gives 90 for the neck segment when the head sits straight
        // above the neck. With a threshold of 20, an angle of 115 deviates by 25 and counts as
        // hunched, while angles from 70 to 110 do not.
        return Math.abs(lastPoseFrame.angles[INDEX_NECK] - 90) > GlobalVars.VALUE_SETTING_HUMPBACKTHRESH;
    }

    /**
     * A step score is spoken at once, flushing earlier speech. A total score is queued along with
     * a remark for its band: above 90 up to 100, above 80 up to 90, or 80 and below, which share
     * one remark. A total above 100 is spoken with no remark.
     */
    private void sayScore(long score,boolean totalScore){
        if (!totalScore) {
            SpeechHelper.getInstance().answer("检测得分："+score+"分", SpeechHelper.SPEAK_MODE_FLUSH);
            return;
        }
                SpeechHelper.getInstance().answer("整体评估："+score+"分", SpeechHelper.SPEAK_MODE_QUEUE);
                if (score>90&&score<=100)
                SpeechHelper.getInstance().answer( "完成的很好，继续保持。", SpeechHelper.SPEAK_MODE_QUEUE);
                else if (score>80&&score<=90)
                SpeechHelper.getInstance().answer( "完成的不错", SpeechHelper.SPEAK_MODE_QUEUE);
                else if (score>60&&score<=80)
                SpeechHelper.getInstance().answer( "有待锻炼改善", SpeechHelper.SPEAK_MODE_QUEUE);
                else if (score<=60)
                SpeechHelper.getInstance().answer( "有待锻炼改善", SpeechHelper.SPEAK_MODE_QUEUE);
            }

    /**
     * Sleeps without passing on an interruption, so an interrupt only shortens the pause and the
     * caller continues.
     */
    private void emptySleep(long millis){
        try{
            sleep(millis);
        }catch (Exception e){

        }
    }

    /**
     * Logs one ring slot as rounded x/y pairs for all 14 joints, followed by its angles; indexer
     * must lie in 0..LIST_SIZE-1. The joint count is taken from slot 0, which has the same 14
     * entries as every slot.
     */
    private void dumpOneFrame(int indexer){
        DecimalFormat df = new DecimalFormat("0.");
        String dumpFrameStr = "===== dump frame  [#"+indexer+"]";
        for (int i=0; i< postFrameList[0].points[0].length; i++){
            dumpFrameStr += df.format(postFrameList[indexer].points[0][i]) + "/" + df.format(postFrameList[indexer].points[1][i]) + " ";
        }
        dumpFrameStr += "\n Angles: ";
        for (int i=0; i< postFrameList[0].points[0].length; i++){
            dumpFrameStr += df.format(postFrameList[indexer].angles[i]) + " ";
        }
        LogUtility.d(dumpFrameStr);
    }

    public void dumpFrames(){
        for (int i = 0;i< LIST_SIZE;i++) {
            dumpOneFrame(i);
        }
    }

    /**
     * Runs OpenCV Canny with hysteresis thresholds 100 and 200: gradients above 200 start edges
     * and those above 100 continue them. Returns a new Mat owned by the caller and leaves the
     * input unchanged.
     */
    public static Mat cannyEdge(Mat mat){
        Mat edges = new Mat();
        Imgproc.Canny(mat, edges, 100, 200);
        return edges;
    }

    /**
     * True when two angles sum to within diff of 360, bounds excluded: 170 and 185 with diff 10
     * give 355, inside the range 350 to 370.
     */
    private boolean checkValuesLeftRight(double bodyAngle,double centerAngle,double diff){
        double value = bodyAngle + centerAngle;
        if (value > 360 - diff && value < 360 + diff) return true;
        return false;
    }

    /**
     * Maps code 7000 to 1 and every other code to -1.
     */
    public int getResultIdx(int code){
        if (code != 7000) return -1;
        return 1;
    }

    /**
     * A joint counts as missing when both of its rescaled coordinates are exactly 0. The frame is
     * rejected once the count passes 9, that is with 10 or more of the 14 missing, and the loop
     * returns as soon as that happens.
     */
    private int checkPoints(){
        int errCount = 0;
        for (int i=0;i< 14; i++){
            if (mPointsTmp[0][i]== 0 && mPointsTmp[1][i] == 0) errCount++;
            if (errCount > 9) return -1;
        }
        return 0;
    }

    /**
     * Needs at least 14 coordinates per axis and 14 ranks. Returns false, changing no state, when
     * checkPoints rejects the frame. Otherwise it stores the frame in the next ring slot, rebuilds
     * lastPoseFrame from the three newest slots, and recomputes its angles and lengths.
     */
    public boolean poseFrameListUpdate(float[][] pPoints,float[] pPointRankArray,Bitmap pFeedBitmap){
        for (int i=0; i<14; i++){
            // Converts model coordinates to screen coordinates: x = 48 with mModelRatio 0.25 and
            // mScreenRatioX 1.5 becomes 48 / 0.25 / 1.5 = 128.
            mPointsTmp[0][i]= pPoints[0][i] / mModelRatio / mScreenRatioX;
            mPointsTmp[1][i]= pPoints[1][i] / mModelRatio / mScreenRatioY;
        }
        if (checkPoints() != 0) return false;

        LAST_FRAME_IDX++;
        if (LAST_FRAME_IDX >= LIST_SIZE) LAST_FRAME_IDX = 0;
        for (int i=0; i < 2; i++){
            for (int j=0; j < 14; j++){
                postFrameList[LAST_FRAME_IDX].points[i][j] = mPointsTmp[i][j];
            }
        }
        for (int i=0; i < 14; i++){
            postFrameList[LAST_FRAME_IDX].pointRanks[i] = pPointRankArray[i];
        }
        if (postFrameList[LAST_FRAME_IDX].pointRanks[INDEX_HEAD] >= 0.4
                && postFrameList[LAST_FRAME_IDX].pointRanks[INDEX_NECK] >= 0.4
                && (postFrameList[LAST_FRAME_IDX].pointRanks[INDEX_L_SHOULDER] >= 0.4 || postFrameList[LAST_FRAME_IDX].pointRanks[INDEX_R_SHOULDER] >= 0.4)
                && (postFrameList[LAST_FRAME_IDX].pointRanks[INDEX_L_HIP] >= 0.4 || postFrameList[LAST_FRAME_IDX].pointRanks[INDEX_R_HIP] >= 0.4)
                && postFrameList[LAST_FRAME_IDX].poseFrameBitmap != null && postFrameList[LAST_FRAME_IDX].poseFrameBitmap.isRecycled()) {
            postFrameList[LAST_FRAME_IDX].poseFrameBitmap.recycle();
            postFrameList[LAST_FRAME_IDX].poseFrameBitmap = null;
        }
        // Marks the slot fresh for checkMostMatchedInList and stamps its arrival time.
        // setLastPoseFrame3 copies that time, and checkBodyThresh later checks it against its 3
        // second limit.
        postFrameList[LAST_FRAME_IDX].alreadyChecked = false;
        postFrameList[LAST_FRAME_IDX].timestamp = System.currentTimeMillis();
        
        // The merge comes first and angles and lengths follow on the merged points, so the
        // geometry always matches the joints chosen across frames.
        setLastPoseFrame3();
        calAngles(lastPoseFrame);
        calLengths(lastPoseFrame);
        // A MAGIC_NUM angle marks a segment whose two joints coincide; rounding in calAngles
        // leaves it equal to MAGIC_NUM. The rank of the segment's end joint is then zeroed, so
        // every threshold check treats that joint as undetected.
        for (int i=0; i<lastPoseFrame.angles.length; i++){
            if (lastPoseFrame.angles[i] == MAGIC_NUM){
                lastPoseFrame.pointRanks[i] = 0.0f;
            }
        }
        return true;
    }
    
    
    /**
     * For each joint, copies the point and rank from whichever of the three newest slots has the
     * highest rank, preferring the newer slot on ties. Ranks 0.3, 0.8 and 0.5 for the newest,
     * second and third slots pick the second. Point and rank always come from the same slot.
     */
    private void setLastPoseFrame3(){
        int[] pointRankIndex = new int[14]; //返回结果的最优index
        int f1idx = LAST_FRAME_IDX;
        int f2idx = LAST_FRAME_IDX - 1;
        int f3idx = LAST_FRAME_IDX - 2;
        // Negative indices wrap: with LAST_FRAME_IDX 0 the older slots are 9 and 8, and
        // LAST_FRAME_IDX 1 gives 0 and 9.
        if (f2idx < 0) f2idx = LIST_SIZE + f2idx ;
        if (f3idx < 0) f3idx = LIST_SIZE + f3idx ;
        for (int i=0; i<14; i++){   //14个点或角
            double f1_temp = postFrameList[f1idx].pointRanks[i];
            double f2_temp = postFrameList[f2idx].pointRanks[i];
            double f3_temp = postFrameList[f3idx].pointRanks[i];
            double maxValue = Math.max(Math.max(f1_temp,f2_temp),f3_temp);
            if (maxValue == f1_temp) pointRankIndex[i] = f1idx;
            else if (maxValue == f2_temp) pointRankIndex[i] = f2idx;
            else if (maxValue == f3_temp) pointRankIndex[i] = f3idx;
        }
        for (int j=0; j<14; j++){   //依次将每个关键点赋值
            for (int i = 0; i < 2; i++) { //x,y
                lastPoseFrame.points[i][j] = postFrameList[pointRankIndex[j]].points[i][j];
            }
        }
        for (int i=0; i<14; i++) {
            this.lastPoseFrame.pointRanks[i] = postFrameList[pointRankIndex[i]].pointRanks[i];
        }
        lastPoseFrame.alreadyChecked = false;
        // The merged frame takes the newest slot's time, even when some of its joints came from
        // older slots.
        lastPoseFrame.timestamp = postFrameList[LAST_FRAME_IDX].timestamp;
    }

    /**
     * Majority vote on pose class across lastPoseFrame and the four slots before the newest.
     * Returns the class with at least 3 of the 5 votes, else -1; needing 3 of 5 also rules out a
     * tie. A -1 in any of the four older slots makes the result -1. lastPoseFrame.poseIdx must be
     * in 0..POSENUM-1, because it indexes the counts directly.
     */
    private int getMajorPoseIdx(){
        int[] poseTypes = new int[POSENUM];
        int f2idx = LAST_FRAME_IDX - 1;
        int f3idx = LAST_FRAME_IDX - 2;
        int f4idx = LAST_FRAME_IDX - 3;
        int f5idx = LAST_FRAME_IDX - 4;
        if (f2idx < 0) f2idx = LIST_SIZE + f2idx ;
        if (f3idx < 0) f3idx = LIST_SIZE + f3idx ;
        if (f4idx < 0) f4idx = LIST_SIZE + f4idx ;
        if (f5idx < 0) f5idx = LIST_SIZE + f5idx ;
        if (postFrameList[f2idx].poseIdx == -1||postFrameList[f3idx].poseIdx == -1||postFrameList[f4idx].poseIdx == -1||postFrameList[f5idx].poseIdx == -1)
            return -1;
        poseTypes[lastPoseFrame.poseIdx]++;
        poseTypes[postFrameList[f2idx].poseIdx]++;
        poseTypes[postFrameList[f3idx].poseIdx]++;
        poseTypes[postFrameList[f4idx].poseIdx]++;
        poseTypes[postFrameList[f5idx].poseIdx]++;
        int maxCount = 0;
        int poseResult = -1;
        for (int i=0; i<POSENUM; i++){
            if (poseTypes[i] > maxCount){
                maxCount = poseTypes[i];
                poseResult = i;
            }
        }
        if (maxCount >= 3) return poseResult;
        else return -1;
    }
    
    /**
     * Marks lastPoseFrame as checked, then fails if its newest frame is more than 3 seconds old.
     * When otherJoints is given, it must match joints in length, and each pair passes if either
     * side reaches the model threshold; otherwise every entry of joints must reach it. Each
     * jointsPair/jointsPair2 pair must then have at least one side at the threshold. For example,
     * with a threshold of 0.5, left knee rank 0.2 and right knee rank 0.7 pass the knee pair.
     */
    private boolean checkBodyThresh(int[] joints,int[] otherJoints,int[] jointsPair,int[] jointsPair2){
        lastPoseFrame.alreadyChecked = true;
        //判断上一帧是否过期。
        if ((float) (System.currentTimeMillis() - lastPoseFrame.timestamp)/1000 > 3) return false;
        if (otherJoints.length > 0 && otherJoints.length != joints.length) return false;
        if (otherJoints.length > 0) {
            for (int i = 0; i < joints.length; i++) {
                if (lastPoseFrame.pointRanks[joints[i]] < GlobalVars.VALUE_SETTING_MODELTHRESH &&
                        lastPoseFrame.pointRanks[otherJoints[i]] < GlobalVars.VALUE_SETTING_MODELTHRESH)
                    return false;
            }
        }else {
            for (int index: joints) {
                if (lastPoseFrame.pointRanks[index] < GlobalVars.VALUE_SETTING_MODELTHRESH) return false;
            }
        }
        //左右同判定
        if (jointsPair.length != jointsPair2.length) {
            LogUtility.e("Input wrong, 2 arrays should have same size");
            return false;
        }
        for (int i=0; i<jointsPair.length; i++){
            if (lastPoseFrame.pointRanks[jointsPair[i]] < GlobalVars.VALUE_SETTING_MODELTHRESH && lastPoseFrame.pointRanks[jointsPair2[i]] < GlobalVars.VALUE_SETTING_MODELTHRESH)
                return false;
        }
        return true;
    }

    /**
     * Strictly above the threshold, unlike checkBodyThresh, which also accepts a rank equal to it.
     */
    private boolean availableJoint(int jointIndex){
        if (lastPoseFrame.pointRanks[jointIndex] > GlobalVars.VALUE_SETTING_MODELTHRESH) return true;
        return false;
    }

    public static double lengthsOf2Points(double x1,double y1,double x2,double y2){
        double x = x1 - x2;
        double y = y1 - y2;
        return Math.sqrt(x*x+y*y);
    }

    /**
     * 以(centerX,centerY)为顶点，计算两点之间的夹角(0-360度)，两点与顶点重合时返回 MAGIC_NUM
     */
    public static double anglesOf3Points(double x1,double y1,double centerX,double centerY,double x2,double y2){
        double centerToX1Distance = lengthsOf2Points(x1,y1,centerX,centerY);
        double centerToX2Distance = lengthsOf2Points(x2,y2,centerX,centerY);
        double x1x2 = (x1 - centerX) * (x2 - centerX);
        double y1y2 = (y1 - centerY) * (y2 - centerY);
        double distanceMulti = centerToX1Distance * centerToX2Distance;
        if (distanceMulti == 0) return MAGIC_NUM;
        double cosValue = (x1x2 + y1y2) / distanceMulti;
        double angleValue = Math.acos(cosValue);

        // The sign of the cross product of the two arms picks the side: when positive, the acos
        // angle is kept; otherwise it is subtracted from 360, which covers the full turn.
        double deg = 0;
        if ((x1 - centerX) * (y2 - centerY) - (x2 - centerX) * (y1 - centerY)> 0)   // 减数的象限高于被减数的象限-clockwise
            deg = angleValue * 180 / Math.PI;
        else deg = 360 - angleValue * 180 / Math.PI;
        // Two arms pointing the same way give an acos of 0 and a cross product of 0, hence 360,
        // which is reported as 0 so that results stay below 360.
        if (deg >= 360) return 0;
        return deg;
    }

    /**
     * Direction of the segment from point 1 to point 2, measured clockwise on screen from the
     * rightward direction. It passes (x2-x1, y1-y2) against the reference (0.99999, 0) about the
     * origin. Point 2 straight right of point 1 gives 0, straight below gives 90, and straight
     * above gives 270.
     */
    private static double anglesOf2PointsAndRotateYAxis(double x1,double y1,double x2,double y2){
        return anglesOf3Points(x2 - x1,y1 - y2,0,0,0.99999,0);
    }

    /**
     * True when the absolute difference of two angles lies within threshhold plus or minus diff,
     * bounds included. If the lower bound drops below 0, the window wraps around 360: threshhold 5
     * with diff 10 accepts differences up to 15 and from 355 upward, so 357 passes and 350 fails.
     */
    private boolean checkValuesDiff(double value1, double value2, double threshhold, double diff) {
        double v3 = Math.abs(value1 - value2);
        double t1 = threshhold + diff;
        double t2 = threshhold - diff;

        if (t2 < 0) {
            if (v3 > t1 && v3 < 360 + t2){
                return false;
            }
        } else if (v3 < t2 || v3 > t1) {
            return false;
        }
        return true;
    }

    /**
     * Scores one joint of a stored result against a target angle, taking the shorter way round the
     * circle and losing 100/180 points per degree. For example, 350 against 10 differs by 340,
     * folded to 20, giving round(100 - 11.1) = 89; a 180 degree difference scores 0.
     * selectedFrameIdx indexes User.detectResultList.
     */
    private double calculateOneStepScore(int jointIdx,double targetDegree,int selectedFrameIdx){
        double value1 = User.detectResultList[selectedFrameIdx].angles[jointIdx];
        double value2 = targetDegree;
        double score = Math.abs(value1 - value2);
        if (score >= 180) score = 360 - score;
        return Math.round(100 - score * 0.5555555555555556);
    }

    /**
     * Renders the points into a bitmap and converts it into mFloatValues4, then picks the highest
     * entry of mHeatArray, keeping the earliest on ties. Returns that pose index only when its
     * score exceeds THRESHHOLD_TFLITE, 2.0; otherwise returns -1.
     */
    private int findMatchedPoseTFlite(float[][] pPoints){
        Bitmap generatedBMP = EnvUtility.generatePictures(2,pPoints,"pose_all");
        convertBitmapToFloat4(generatedBMP);
        int resultPose = 0;
        float resultValue = 0;
        for(int i=0; i<POSENUM;i++){
            if (mHeatArray[0][i] > resultValue) {
                resultValue = mHeatArray[0][i];
                resultPose = i;
            }
        }
        if (resultValue > THRESHHOLD_TFLITE) return resultPose;
        return -1;
    }

    /**
     * Stores each segment's pixel length at the index of the joint where it ends: head-neck under
     * the neck, neck to shoulder under the shoulder, and so on down to knee to ankle under the
     * ankle. The head slot has no segment and is set to -1.
     */
    public void calLengths(PoseFrame poseFrame){
        poseFrame.lengths[INDEX_HEAD] = -1;
        double lenNeck = lengthsOf2Points(poseFrame.points[0][INDEX_HEAD],poseFrame.points[1][INDEX_HEAD],
                poseFrame.points[0][INDEX_NECK],poseFrame.points[1][INDEX_NECK]);
        double lenLeftShoulder = lengthsOf2Points(poseFrame.points[0][INDEX_NECK],poseFrame.points[1][INDEX_NECK],
                poseFrame.points[0][INDEX_L_SHOULDER],poseFrame.points[1][INDEX_L_SHOULDER]);
        double lenRightShoulder = lengthsOf2Points(poseFrame.points[0][INDEX_NECK],poseFrame.points[1][INDEX_NECK],
                poseFrame.points[0][INDEX_R_SHOULDER],poseFrame.points[1][INDEX_R_SHOULDER]);
        double lenLeftElbow = lengthsOf2Points(poseFrame.points[0][INDEX_L_SHOULDER],poseFrame.points[1][INDEX_L_SHOULDER],
                poseFrame.points[0][INDEX_L_ELBOW],poseFrame.points[1][INDEX_L_ELBOW]);
        double lenRightElbow = lengthsOf2Points(poseFrame.points[0][INDEX_R_SHOULDER],poseFrame.points[1][INDEX_R_SHOULDER],
                poseFrame.points[0][INDEX_R_ELBOW],poseFrame.points[1][INDEX_R_ELBOW]);
        double lenLeftFinger = lengthsOf2Points(poseFrame.points[0][INDEX_L_ELBOW],poseFrame.points[1][INDEX_L_ELBOW],
                poseFrame.points[0][INDEX_L_WRIST],poseFrame.points[1][INDEX_L_WRIST]);
        double lenRightFinger = lengthsOf2Points(poseFrame.points[0][INDEX_R_ELBOW],poseFrame.points[1][INDEX_R_ELBOW],
                poseFrame.points[0][INDEX_R_WRIST],poseFrame.points[1][INDEX_R_WRIST]);
        double lenLeftWaisLine = lengthsOf2Points(poseFrame.points[0][INDEX_NECK],poseFrame.points[1][INDEX_NECK],
                poseFrame.points[0][INDEX_L_HIP],poseFrame.points[1][INDEX_L_HIP]);
        double lenRightWaisLine = lengthsOf2Points(poseFrame.points[0][INDEX_NECK],poseFrame.points[1][INDEX_NECK],
                poseFrame.points[0][INDEX_R_HIP],poseFrame.points[1][INDEX_R_HIP]);
        double lenLeftLeg = lengthsOf2Points(poseFrame.points[0][INDEX_L_HIP],poseFrame.points[1][INDEX_L_HIP],
                poseFrame.points[0][INDEX_L_KNEE],poseFrame.points[1][INDEX_L_KNEE]);
        double lenRightLeg = lengthsOf2Points(poseFrame.points[0][INDEX_R_HIP],poseFrame.points[1][INDEX_R_HIP],
                poseFrame.points[0][INDEX_R_KNEE],poseFrame.points[1][INDEX_R_KNEE]);
        double lenLeftFoot = lengthsOf2Points(poseFrame.points[0][INDEX_L_KNEE],poseFrame.points[1][INDEX_L_KNEE],
                poseFrame.points[0][INDEX_L_ANKEL],poseFrame.points[1][INDEX_L_ANKEL]);
        double lenRightFoot = lengthsOf2Points(poseFrame.points[0][INDEX_R_KNEE],poseFrame.points[1][INDEX_R_KNEE],
                poseFrame.points[0][INDEX_R_ANKEL],poseFrame.points[1][INDEX_R_ANKEL]);
        poseFrame.lengths[INDEX_NECK] = lenNeck;
        poseFrame.lengths[INDEX_L_SHOULDER] = lenLeftShoulder;
        poseFrame.lengths[INDEX_R_SHOULDER] = lenRightShoulder;
        poseFrame.lengths[INDEX_L_ELBOW] = lenLeftElbow;
        poseFrame.lengths[INDEX_R_ELBOW] = lenRightElbow;
        poseFrame.lengths[INDEX_L_WRIST] = lenLeftFinger;
        poseFrame.lengths[INDEX_R_WRIST] = lenRightFinger;
        poseFrame.lengths[INDEX_L_HIP] = lenLeftWaisLine;
        poseFrame.lengths[INDEX_R_HIP] = lenRightWaisLine;
        poseFrame.lengths[INDEX_L_KNEE] = lenLeftLeg;
        poseFrame.lengths[INDEX_R_KNEE] = lenRightLeg;
        poseFrame.lengths[INDEX_L_ANKEL] = lenLeftFoot;
        poseFrame.lengths[INDEX_R_ANKEL] = lenRightFoot;
    }

    /**
     * Stores each segment's direction from anglesOf2PointsAndRotateYAxis, rounded to whole
     * degrees, under the same end-joint indices as calLengths. The head slot is not written.
     */
    public void calAngles(PoseFrame poseFrame){
        double vectorHeadNeck = anglesOf2PointsAndRotateYAxis(poseFrame.points[0][INDEX_HEAD],poseFrame.points[1][INDEX_HEAD],
                poseFrame.points[0][INDEX_NECK],poseFrame.points[1][INDEX_NECK]);
        double vectorLeftShoulder = anglesOf2PointsAndRotateYAxis(poseFrame.points[0][INDEX_NECK],poseFrame.points[1][INDEX_NECK],
                poseFrame.points[0][INDEX_L_SHOULDER],poseFrame.points[1][INDEX_L_SHOULDER]);
        double vectorLeftArm = anglesOf2PointsAndRotateYAxis(poseFrame.points[0][INDEX_L_SHOULDER],poseFrame.points[1][INDEX_L_SHOULDER],
                poseFrame.points[0][INDEX_L_ELBOW],poseFrame.points[1][INDEX_L_ELBOW]);
        double vectorLeftFinger = anglesOf2PointsAndRotateYAxis(poseFrame.points[0][INDEX_L_ELBOW],poseFrame.points[1][INDEX_L_ELBOW],
                poseFrame.points[0][INDEX_L_WRIST],poseFrame.points[1][INDEX_L_WRIST]);
        double vectorRightShoulder = anglesOf2PointsAndRotateYAxis(poseFrame.points[0][INDEX_NECK],poseFrame.points[1][INDEX_NECK],
                poseFrame.points[0][INDEX_R_SHOULDER],poseFrame.points[1][INDEX_R_SHOULDER]);
        double vectorRightArm = anglesOf2PointsAndRotateYAxis(poseFrame.points[0][INDEX_R_SHOULDER],poseFrame.points[1][INDEX_R_SHOULDER],
                poseFrame.points[0][INDEX_R_ELBOW],poseFrame.points[1][INDEX_R_ELBOW]);
        double vectorRightFinger = anglesOf2PointsAndRotateYAxis(poseFrame.points[0][INDEX_R_ELBOW],poseFrame.points[1][INDEX_R_ELBOW],
                poseFrame.points[0][INDEX_R_WRIST],poseFrame.points[1][INDEX_R_WRIST]);
        double vectorLeftWaisLine = anglesOf2PointsAndRotateYAxis(poseFrame.points[0][INDEX_NECK],poseFrame.points[1][INDEX_NECK],
                poseFrame.points[0][INDEX_L_HIP],poseFrame.points[1][INDEX_L_HIP]);
        double vectorLeftLeg = anglesOf2PointsAndRotateYAxis(poseFrame.points[0][INDEX_L_HIP],poseFrame.points[1][INDEX_L_HIP],
                poseFrame.points[0][INDEX_L_KNEE],poseFrame.points[1][INDEX_L_KNEE]);
        double vectorLeftFoot = anglesOf2PointsAndRotateYAxis(poseFrame.points[0][INDEX_L_KNEE],poseFrame.points[1][INDEX_L_KNEE],
                poseFrame.points[0][INDEX_L_ANKEL],poseFrame.points[1][INDEX_L_ANKEL]);
        double vectorRightWaisLine = anglesOf2PointsAndRotateYAxis(poseFrame.points[0][INDEX_NECK],poseFrame.points[1][INDEX_NECK],
                poseFrame.points[0][INDEX_R_HIP],poseFrame.points[1][INDEX_R_HIP]);
        double vectorRightLeg = anglesOf2PointsAndRotateYAxis(poseFrame.points[0][INDEX_R_HIP],poseFrame.points[1][INDEX_R_HIP],
                poseFrame.points[0][INDEX_R_KNEE],poseFrame.points[1][INDEX_R_KNEE]);
        double vectorRightFoot = anglesOf2PointsAndRotateYAxis(poseFrame.points[0][INDEX_R_KNEE],poseFrame.points[1][INDEX_R_KNEE],
                poseFrame.points[0][INDEX_R_ANKEL],poseFrame.points[1][INDEX_R_ANKEL]);
        poseFrame.angles[INDEX_NECK] = Math.round(vectorHeadNeck);
        poseFrame.angles[INDEX_L_SHOULDER] = Math.round(vectorLeftShoulder);
        poseFrame.angles[INDEX_L_ELBOW] = Math.round(vectorLeftArm);
        poseFrame.angles[INDEX_L_WRIST] = Math.round(vectorLeftFinger);
        poseFrame.angles[INDEX_R_SHOULDER] = Math.round(vectorRightShoulder);
        poseFrame.angles[INDEX_R_ELBOW] = Math.round(vectorRightArm);
        poseFrame.angles[INDEX_R_WRIST] = Math.round(vectorRightFinger);
        poseFrame.angles[INDEX_L_HIP] = Math.round(vectorLeftWaisLine);
        poseFrame.angles[INDEX_L_KNEE] = Math.round(vectorLeftLeg);
        poseFrame.angles[INDEX_L_ANKEL] = Math.round(vectorLeftFoot);
        poseFrame.angles[INDEX_R_HIP] = Math.round(vectorRightWaisLine);
        poseFrame.angles[INDEX_R_KNEE] = Math.round(vectorRightLeg);
        poseFrame.angles[INDEX_R_ANKEL] = Math.round(vectorRightFoot);
    }

    /**
     * One frame of 14 joints: points[0] holds x and points[1] holds y, and pointRanks holds the
     * per-joint confidence compared against thresholds. For lastPoseFrame, angles and lengths are
     * filled by calAngles and calLengths. As an inner class, each instance keeps a reference to
     * its enclosing thread.
     */
    public class PoseFrame {
        public double[][] points = new double[2][14];
        public float[] pointRanks = new float[14];
        public double[] angles = new double[14];
        public double[] lengths = new double[14];
        private boolean alreadyChecked = false;
        long timestamp;
        /**
         * -1 means no pose class; getMajorPoseIdx returns -1 while any older slot in its window
         * still holds it.
         */
        int poseIdx = -1;
        public Bitmap poseFrameBitmap;

        public PoseFrame(){
        }
    }

    /**
     * Seat monitoring state: trainPoseStart marks that a side view was found, and the timestamp of
     * trainStartFrame is the time last charged to the sitting totals. Pose detection also writes
     * that timestamp when it starts a measurement.
     */
    public class TrainPosePair{
        public boolean trainPoseStart;
        public PoseFrame trainStartFrame;
        public boolean trainPoseEnd;
        public PoseFrame trainEndFrame;

    }

    public enum RELATIVE_POSITION{
        up,
        below,
        left,
        right,
        x_between,
        y_between,
        diff_0,
        diff_90,
        diff_180,
        vertical90,
        vertical270,
        horizontal0,
        horizonta180,
        absolute_degree
    }

    /**
     * Starts one ListenAsyncTask and waits, on the pose thread, until its CommandListener sets
     * nextCommand: RECEIVR_CONTINUE, RECEIVR_REPEAT or RECEIVR_EMPTY.
     */
    public int receiveVoiceCommand(){
        // Reset first because 0 is the wait sentinel; a value left from an earlier command would
        // end the wait at once. The loop checks every 200 ms and ends only when the listener
        // stores a nonzero value.
        nextCommand = 0;
        ListenAsyncTask listenAsyncTask = new ListenAsyncTask();
        listenAsyncTask.setOnListenCommandReceivedListener(new CommandListener(this));
        listenAsyncTask.execute();
        while (nextCommand == 0) emptySleep(200);
        return nextCommand;
    }
}
