/*
 * Runs the live pose screen: a camera preview is drawn into a TextureView, and a background
 * handler thread repeatedly grabs a model-sized bitmap of it, classifies it with ImageIdentifierII
 * and hands the keypoints to PoseEstimatorThread and the SkeletonView. Screen state is one int
 * that buttons and other code set through setUiPageStatus; the main-thread updater then shows
 * exactly the panel that matches it. onResume starts speech, the updater and the camera; onPause
 * stops the pose thread, speech, the camera and the updater and saves settings. Static fields let
 * other classes reach the screen and its counters without holding a reference.
 */
package net.solratra.pose.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import net.solratra.pose.R;
import net.solratra.pose.activity.ActivityCamera;
import net.solratra.pose.model.ImageIdentifierII;
import net.solratra.pose.model.PoseEstimatorThread;
import net.solratra.pose.model.SpeechHelper;
import net.solratra.pose.model.User;
import net.solratra.pose.util.GlobalVars;
import net.solratra.pose.util.LogUtility;
import net.solratra.pose.view.AboutView;
import net.solratra.pose.view.HistoryPoseResult;
import net.solratra.pose.view.SkeletonView;
import net.solratra.pose.view.TextureViewAutoFit;

/**
 * The camera screen: the preview with the skeleton over it, a status line, the menu and its four
 * panels. The pose thread writes UI_PAGE_STATUS from its own thread; the screen applies it every
 * GlobalVars.UI_UPDATE_LEAST ms.
 */
public class FragmentCamera2 extends BaseFragment {
    /**
     * Values of UI_PAGE_STATUS: 0 and 2 to 4 keep the menu, with 2 to 4 also showing the seat
     * status line; 1 and 5 to 7 each show one full panel instead. Only the first five are public.
     */
    public static final int UI_PAGE_STATUS_ALL = 0;
    public static final int UI_PAGE_STATUS_HISTORY = 1;
    public static final int UI_PAGE_STATUS_HUMPBACK_PASS = 2;
    public static final int UI_PAGE_STATUS_HUMPBACK_FAIL = 3;
    public static final int UI_PAGE_STATUS_HUMPBACK_NOTFOUND = 4;
    private static final int UI_PAGE_STATUS_SETTINGS = 5;
    private static final int UI_PAGE_STATUS_HELP = 6;
    private static final int UI_PAGE_STATUS_ABOUT = 7;

    /**
     * Read by uiUpdater on the main thread while writers may be on other threads; volatile makes
     * each write visible on the next tick. A value outside 0 to 7 hides the menu and every panel.
     */
    public static volatile int UI_PAGE_STATUS = UI_PAGE_STATUS_ALL;
    /**
     * Only written here: false in onResume, true first thing in onPause.
     */
    public static volatile boolean stopFeed = false;
    /**
     * Seat-monitor times in ms; the seat button zeroes both and the status line shows whole
     * seconds. Nothing in this class adds to them.
     */
    public static volatile long humpBackMillSecs = 0;
    public static volatile long totalSeatMillSecs = 0;
    /**
     * Face landmarks, x then y; no face detector runs, so the first value stays negative.
     */
    public static float[] headPoseArray = new float[136];

    static {
        headPoseArray[0] = -1;
    }

    /**
     * Input and output sizes of row 0 of ImageIdentifierII.modelSizes, kept here because reading
     * that class loads its native libraries.
     */
    private static final int MODEL_INPUT_SIZE = 192;
    private static final int MODEL_OUTPUT_SIZE = 96;
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    /**
     * Set by the constructor, so it holds the most recently constructed instance.
     */
    private static FragmentCamera2 INSTANCE;

    private TextureViewAutoFit textureView;
    private SkeletonView skeletonView;
    private TextView statusText;
    private View menu;
    private View settingsView;
    private View helpView;
    private AboutView aboutView;
    private HistoryPoseResult historyPoseResult;
    /**
     * Status applied on the previous tick; starting at -1 makes the first tick count as a change,
     * so entering HISTORY is always detected.
     */
    private int shownStatus = -1;

    /**
     * Filled by setRatios; all three stay 0 until the preview has a non-zero laid-out size.
     */
    private float modelRatio;
    private float screenRatioX;
    private float screenRatioY;

    /**
     * Created on the first camera open and kept across pause and resume; closed only in onDestroy.
     */
    private ImageIdentifierII imageIdentifier;
    /**
     * Keeps the permission dialog to one request per fragment instance, so a denial is not asked
     * again on every resume.
     */
    private boolean permissionAsked = false;
    private Size previewSize;
    /**
     * Volatile because camera callbacks and periodicClassify read it on backgroundThread while
     * closeCamera clears it on the main thread.
     */
    private volatile CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself after each run, so the single post in onResume keeps it ticking until
     * onPause removes it.
     */
    private final Runnable uiUpdater = new Runnable() {
        @Override
        public void run() {
            showPageStatus(UI_PAGE_STATUS);
            uiHandler.postDelayed(this, GlobalVars.UI_UPDATE_LEAST);
        }
    };

    /**
     * Setting INSTANCE here makes getInstance() usable before onCreateView, though the views are
     * still null until then.
     */
    public FragmentCamera2() {
        INSTANCE = this;
    }

    public static FragmentCamera2 getInstance() {
        return INSTANCE;
    }

    /**
     * Only stores the value; panels change on the next uiUpdater tick, up to
     * GlobalVars.UI_UPDATE_LEAST ms later, so it may be called from any thread.
     */
    public static void setUiPageStatus(int status) {
        UI_PAGE_STATUS = status;
    }

    /**
     * Keeps a measurement for the result panel, which shows it with the HISTORY status.
     */
    public void setPoseValues(double headBodyRatio, double headShoulderRatio, double armRatio,
                              double legRatio, double shank, double forearmRatio) {
        // historyPoseResult is set in onCreateView, so this must not run before the view exists.
        historyPoseResult.setPoseValuesInPage(headBodyRatio, headShoulderRatio, armRatio, legRatio, shank, forearmRatio);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera2, container, false);
        textureView = (TextureViewAutoFit) view.findViewById(R.id.texture);
        skeletonView = (SkeletonView) view.findViewById(R.id.skeleton);
        statusText = (TextView) view.findViewById(R.id.status_text);
        menu = view.findViewById(R.id.menu);
        settingsView = view.findViewById(R.id.settings_panel);
        helpView = view.findViewById(R.id.help_panel);
        aboutView = (AboutView) view.findViewById(R.id.about_panel);
        historyPoseResult = (HistoryPoseResult) view.findViewById(R.id.history_panel);

        // The ratios depend on the laid-out size, which changes when setAspectRatio resizes the
        // view after the camera opens, so they are recomputed on every layout.
        textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                setRatios();
            }
        });
        view.findViewById(R.id.btn_pose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the main status and switches User to pose detection; the result later
                // arrives as status HISTORY.
                setUiPageStatus(UI_PAGE_STATUS_ALL);
                User.setCurrentPage(User.PAGE_POSE_DETECT);
            }
        });
        view.findViewById(R.id.btn_seat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroes both timers before switching to seat monitoring, so the status line
                // starts from 0 seconds.
                humpBackMillSecs = 0;
                totalSeatMillSecs = 0;
                setUiPageStatus(UI_PAGE_STATUS_ALL);
                User.setCurrentPage(User.PAGE_SEAT_MONITOR);
            }
        });
        view.findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUiPageStatus(UI_PAGE_STATUS_SETTINGS);
            }
        });
        view.findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUiPageStatus(UI_PAGE_STATUS_HELP);
            }
        });
        view.findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about panel's click counter is cleared each time before the panel is shown.
                aboutView.clearClickNum();
                setUiPageStatus(UI_PAGE_STATUS_ABOUT);
            }
        });
        // Requires the host to be ActivityCamera, which owns the fragment swap.
        view.findViewById(R.id.btn_bbs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityCamera) getActivity()).showBBS();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        stopFeed = false;
        // Covers a resume where the view already has its size and no layout change will follow.
        setRatios();
        // The context is set before the speech thread is built.
        SpeechHelper.getInstance().setContext(getActivity());
        // The pose thread starts when the speech engine reports ready.
        SpeechHelper.getInstance().initSpeechThread();
        uiHandler.post(uiUpdater);
        // If the surface survived the pause the camera opens now; otherwise the listener opens it
        // once the surface exists.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // Stops the pose thread and speech first, saves settings, then closes the camera, which
        // clears cameraDevice and so ends periodicClassify at its next check; UI ticks stop last,
        // before super.
        stopFeed = true;
        PoseEstimatorThread.getInstance().stopPoseThread = true;
        PoseEstimatorThread.getInstance().setNull();
        SpeechHelper.getInstance().cleanSpeechThread();
        GlobalVars.setGlobalSettings();
        closeCamera();
        uiHandler.removeCallbacks(uiUpdater);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // imageIdentifier exists only if the camera ever opened.
        if (imageIdentifier != null) {
            imageIdentifier.close();
        }
        super.onDestroy();
    }

    /**
     * Hands one result of the pose model on: keypoints in model output cells, their ranks, and the
     * frame they came from.
     */
    public void onPoseDetected(float[][] skeletonPoints, float[] skeletonPointsRank, Bitmap frame) {
        // Runs on backgroundThread: the pose thread gets the raw cells and the frame, while the
        // skeleton is scaled by the current ratios and redrawn through postInvalidate, which
        // unlike invalidate may be called off the main thread.
        PoseEstimatorThread.getInstance().poseFrameListUpdate(skeletonPoints, skeletonPointsRank, frame);
        skeletonView.bodyUtils.setBodyDrawPoint(skeletonPoints, modelRatio, screenRatioX, screenRatioY);
        skeletonView.postInvalidate();
    }

    /**
     * Scales model output cells to the preview view's pixels, for the pose thread and the skeleton.
     */
    private void setRatios() {
        // Before layout the width is 0 and the division would give infinity, so the previous
        // ratios are kept.
        if (textureView.getWidth() == 0 || textureView.getHeight() == 0) {
            return;
        }
        // For example 96 / 192 = 0.5, and with a view 1080 pixels wide screenRatioX is 192 / 1080,
        // about 0.178.
        modelRatio = MODEL_OUTPUT_SIZE / (float) MODEL_INPUT_SIZE;
        screenRatioX = MODEL_INPUT_SIZE / (float) textureView.getWidth();
        screenRatioY = MODEL_INPUT_SIZE / (float) textureView.getHeight();
        PoseEstimatorThread.getInstance().setRatiosModel(modelRatio);
        PoseEstimatorThread.getInstance().setRatiosImg(screenRatioX, screenRatioY);
    }

    private void showPageStatus(int status) {
        // Acts only on the tick that enters HISTORY, so the fields are filled and the page reset
        // once per measurement, not on every tick.
        if (status == UI_PAGE_STATUS_HISTORY && shownStatus != UI_PAGE_STATUS_HISTORY) {
            historyPoseResult.updateHisTextFields();
            // The measurement is over; the panel stays until its return label.
            User.setCurrentPage(User.PAGE_DUMMY);
        }
        shownStatus = status;
        // The three seat results keep the menu visible and add the status line.
        boolean seated = status == UI_PAGE_STATUS_HUMPBACK_PASS || status == UI_PAGE_STATUS_HUMPBACK_FAIL
                || status == UI_PAGE_STATUS_HUMPBACK_NOTFOUND;
        menu.setVisibility(status == UI_PAGE_STATUS_ALL || seated ? View.VISIBLE : View.GONE);
        historyPoseResult.setVisibility(status == UI_PAGE_STATUS_HISTORY ? View.VISIBLE : View.GONE);
        settingsView.setVisibility(status == UI_PAGE_STATUS_SETTINGS ? View.VISIBLE : View.GONE);
        helpView.setVisibility(status == UI_PAGE_STATUS_HELP ? View.VISIBLE : View.GONE);
        aboutView.setVisibility(status == UI_PAGE_STATUS_ABOUT ? View.VISIBLE : View.GONE);
        statusText.setVisibility(seated ? View.VISIBLE : View.GONE);
        if (seated) {
            // Picks the text for pass, fail, or no body found; NOTFOUND is the fallback branch.
            String words = status == UI_PAGE_STATUS_HUMPBACK_PASS ? "坐姿端正"
                    : status == UI_PAGE_STATUS_HUMPBACK_FAIL ? "驼背了，请坐直" : "未检测到人体侧面";
            // Integer division drops the remainder: 65400 ms shows as 65 seconds.
            statusText.setText(words + "  已坐 " + totalSeatMillSecs / 1000 + " 秒，驼背 " + humpBackMillSecs / 1000 + " 秒");
        }
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the TextureView release the surface itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    /**
     * Opens the front or the back camera, as GlobalVars.VALUE_TOGGLE_FRONTCAM says.
     */
    private void openCamera() {
        Activity activity = getActivity();
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer resumes the screen, which opens the camera when it was granted.
            if (!permissionAsked) {
                permissionAsked = true;
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Opens the first camera whose facing matches the setting and stops; if none matches,
            // nothing opens and nothing is logged.
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // With the setting true only front cameras pass; with it false every camera that
                // is not front-facing passes, back or external.
                if (facing == null || (facing == CameraCharacteristics.LENS_FACING_FRONT) != GlobalVars.VALUE_TOGGLE_FRONTCAM) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // The chosen size sets both the view's aspect and, later, the preview buffer size
                // in startPreview.
                previewSize = choosePreviewSize(map.getOutputSizes(SurfaceTexture.class));
                // The sensor is landscape and the screen portrait.
                textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                // A new handler thread for each open; closeCamera quits it, so opens and closes
                // must stay paired.
                backgroundThread = new HandlerThread("CameraBackground");
                backgroundThread.start();
                backgroundHandler = new Handler(backgroundThread.getLooper());
                // The result arrives in cameraStateCallback on backgroundThread.
                manager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
                return;
            }
        } catch (CameraAccessException e) {
            LogUtility.e("Camera can't be opened: " + e);
        }
    }

    /**
     * The largest size up to 1920x1080.
     */
    private static Size choosePreviewSize(Size[] sizes) {
        // Ties keep the earlier size since the comparison is strict; from 4000x3000, 1920x1080 and
        // 1280x720 it picks 1920x1080, and if every size exceeds the cap it falls back to the
        // first entry.
        Size best = null;
        for (Size size : sizes) {
            if (size.getWidth() <= 1920 && size.getHeight() <= 1080
                    && (best == null || size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        return best != null ? best : sizes[0];
    }

    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Runs on backgroundThread, so the model is built off the main thread, once per
            // fragment. Classifying starts straight after the preview request, on the same thread.
            cameraDevice = camera;
            if (imageIdentifier == null) {
                imageIdentifier = new ImageIdentifierII(getActivity());
            }
            PoseEstimatorThread.getInstance().toggleJointIndex(GlobalVars.VALUE_TOGGLE_FRONTCAM);
            startPreview();
            backgroundHandler.post(periodicClassify);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Clearing cameraDevice ends periodicClassify and makes a pending onConfigured return
            // without starting the preview.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    private void startPreview() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The buffer takes the chosen camera size; the view's on-screen shape comes from
            // setAspectRatio.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            final CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(surface);
            cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The camera may have closed between createCaptureSession and this callback.
                    if (cameraDevice == null) {
                        return;
                    }
                    captureSession = session;
                    try {
                        // No capture callback is needed: frames are read back from the TextureView
                        // by periodicClassify.
                        session.setRepeatingRequest(request.build(), null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        LogUtility.e("Preview failed: " + e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    LogUtility.e("Preview session failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            LogUtility.e("Preview failed: " + e);
        }
    }

    /**
     * Runs the pose model on the newest preview frame, again and again while the camera is open.
     */
    private final Runnable periodicClassify = new Runnable() {
        @Override
        public void run() {
            // Checked on each run, so closing the camera ends the loop.
            if (cameraDevice == null) {
                return;
            }
            int[] modelSize = ImageIdentifierII.modelSizes[0];
            // getBitmap scales the whole current preview down to the model's input size; it
            // returns null when the surface is not available.
            Bitmap frame = textureView.getBitmap(modelSize[ImageIdentifierII.idxInWidth], modelSize[ImageIdentifierII.idxInHeight]);
            if (frame != null) {
                SpannableStringBuilder textToShow = new SpannableStringBuilder();
                // textToShow is filled and discarded; only the skeleton points and ranks are read
                // afterwards.
                imageIdentifier.classifyFrame(frame, textToShow, false);
                onPoseDetected(imageIdentifier.mSkeletonPoints, imageIdentifier.mSkeletonPointsRank, frame);
            }
            // Reposts immediately, so frames are processed back to back as fast as the model runs.
            backgroundHandler.post(this);
        }
    };

    private void closeCamera() {
        // Session, then device, then thread; quitSafely lets messages already due run before the
        // looper ends. The null checks make a repeated call do nothing.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
        }
    }
}
