package net.solratra.pose.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Pictures made from keypoints, as the pose classifier reads them.
 */
public class EnvUtility {
    private static final int PICTURE_SIZE = 48;
    /**
     * Pairs of keypoint indices (BodyParts14) joined by a bone.
     */
    private static final int[][] BONES = {{0, 1}, {1, 2}, {2, 3}, {3, 4}, {1, 5}, {5, 6}, {6, 7},
            {1, 8}, {8, 9}, {9, 10}, {1, 11}, {11, 12}, {12, 13}};

    /**
     * Draws the skeleton of points (row 0 x, row 1 y, 14 columns), scaled to fill a 48x48 black
     * picture, in white lines lineWidth pixels wide. name only labels the log line.
     */
    public static Bitmap generatePictures(int lineWidth, float[][] points, String name) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < points[0].length; i++) {
            minX = Math.min(minX, points[0][i]);
            maxX = Math.max(maxX, points[0][i]);
            minY = Math.min(minY, points[1][i]);
            maxY = Math.max(maxY, points[1][i]);
        }
        float margin = lineWidth;
        float scale = (PICTURE_SIZE - 2 * margin) / Math.max(Math.max(maxX - minX, maxY - minY), 1);

        Bitmap bitmap = Bitmap.createBitmap(PICTURE_SIZE, PICTURE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(lineWidth);
        for (int[] bone : BONES) {
            canvas.drawLine(margin + (points[0][bone[0]] - minX) * scale, margin + (points[1][bone[0]] - minY) * scale,
                    margin + (points[0][bone[1]] - minX) * scale, margin + (points[1][bone[1]] - minY) * scale, paint);
        }
        LogUtility.d("picture " + name + " drawn");
        return bitmap;
    }
}
