package net.solratra.pose.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.solratra.pose.model.BodyUtils;
import net.solratra.pose.model.User;

/**
 * Drawn over the camera preview. Only in debug mode (page 99) it shows the skeleton that BodyUtils
 * holds and whether the pose thread found a body.
 */
public class SkeletonView extends View {
    private static final int[] JOINT_COLORS = {
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.LTGRAY,
            0xFFFF8800, 0xFF88FF00, 0xFF00FF88, 0xFF0088FF, 0xFF8800FF, 0xFFFF0088, 0xFF884400};

    private static volatile boolean findSuccessFlag = false;

    /**
     * Holds the points that BodyUtils' static drawing reads.
     */
    public final BodyUtils bodyUtils = new BodyUtils();
    private final Paint textPaint = new Paint();

    public SkeletonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40);
    }

    public static void setFindSuccessFlag(boolean found) {
        findSuccessFlag = found;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (User.getCurrentPage() != User.PAGE_DEBUG_CAMERA) {
            return;
        }
        BodyUtils.drawBodySkeleton(canvas, getWidth(), getHeight(), JOINT_COLORS);
        canvas.drawText(findSuccessFlag ? "已找到人体" : "未找到人体", 40, 80, textPaint);
    }
}
