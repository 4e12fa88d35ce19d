/*
 * Turns raw keypoint coordinates into a shared list of 14 points, checks that they describe an
 * upright body, and draws the skeleton on a Canvas. A BodyUtils instance must be constructed first
 * to create the static list. setBodyDrawPoint then fills the list, and the static drawBodySkeleton
 * reads it, calling checkPoints and drawing lines and points only when that returns 0. The list
 * and the paint are static, so every caller shares them and overwrites them.
 */
package net.solratra.pose.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;

public class BodyUtils {

    /**
     * Euclidean distance between two points; for (0,0) and (3,4) it returns 5.
     */
    public static float getDistance(float x1,float y1,float x2,float y2){
        float xdis = x1 - x2;
        float ydis = y1 - y2;
        return (float) Math.sqrt(xdis*xdis + ydis*ydis);
    }

    /*--------------------------------------------------------------------------------
       针对骨架数据的处理工具，功能：
       1、对原始数据进行处理，抽出关键点数据；
       2、对骨架进行绘制。
     ---------------------------------------------------------------------------------*/

    //骨架关键点数组list
   public static ArrayList<PointF> mBodyDrawPoint;

   /**
    * This one paint is reused by every drawing call, and its colour and text size are changed in
    * place, so after a full skeleton draw the text size stays at 30.
    */
   public static Paint mBodyPaint = new Paint();//骨架画笔

   public BodyUtils(){
       // Each construction replaces the static list, which drops points set through an earlier
       // instance; until the first construction the list is null.
       mBodyDrawPoint = new ArrayList<>();//构造函数中初始化

   }

   //将原始数据处理后放到list中
   public final void setBodyDrawPoint(float[][] rescoord, float origin_scale, float dst_width, float dst_height){
        //清空list
        mBodyDrawPoint.clear();
        //关键点标志
        for (int i = 0; i <= BodyParts14.r_ankle;i++){
            // Row 0 of rescoord holds x values and row 1 holds y values, and each needs at least
            // 14 entries. Only indices 0 to 13 are copied, so the list always ends with the exact
            // 14 entries that checkPoints requires. Example: an x of 200 with origin_scale 0.5 and
            // dst_width 2 gives 200 / 0.5 / 2 = 200.
            float x = rescoord[0][i] / origin_scale / dst_width;//读取到的为放缩原始图像的坐标
            float y = rescoord[1][i] / origin_scale / dst_height;
            PointF point = new PointF(x,y);
            mBodyDrawPoint.add(point);

        }
    }

   //画骨架
    public static void drawBodySkeleton(Canvas canvas, int width, int height, int[] color) {

        // The two red corner circles are drawn on every call, before validation. width and height
        // only place these markers and the centre passed to drawBodyNotFound; keypoints are drawn
        // at their stored coordinates without any scaling.
        mBodyPaint.setColor(Color.RED);
        canvas.drawCircle(20,20,10,mBodyPaint);
        canvas.drawCircle(width-20,height-20,10,mBodyPaint);
        //如果未检测到人体
        if (mBodyDrawPoint.isEmpty() || checkPoints() != 0){
            // Any nonzero code from checkPoints skips all lines and points, not only an empty
            // list.
            drawBodyNotFound(canvas, width/2, height/2);
            return;
        }
        /////////////////////////////////////////////////////////////////////////////////////////////////
        //画线
        mBodyPaint.setColor(Color.WHITE);

        //头——颈
        canvas.drawLine(
                mBodyDrawPoint.get(BodyParts14.top).x,
                mBodyDrawPoint.get(BodyParts14.top).y,
                mBodyDrawPoint.get(BodyParts14.neck).x,
                mBodyDrawPoint.get(BodyParts14.neck).y,
                mBodyPaint);
        //颈——左肩
        canvas.drawLine(
                mBodyDrawPoint.get(BodyParts14.neck).x,
                mBodyDrawPoint.get(BodyParts14.neck).y,
                mBodyDrawPoint.get(BodyParts14.l_shoulder).x,
                mBodyDrawPoint.get(BodyParts14.l_shoulder).y,
                mBodyPaint);
        //颈——右肩
        canvas.drawLine(
                mBodyDrawPoint.get(BodyParts14.neck).x,
                mBodyDrawPoint.get(BodyParts14.neck).y,
                mBodyDrawPoint.get(BodyParts14.r_shoulder).x,
                mBodyDrawPoint.get(BodyParts14.r_shoulder).y,
                mBodyPaint);
        //颈——左臀
        canvas.drawLine(
                mBodyDrawPoint.get(BodyParts14.neck).x,
                mBodyDrawPoint.get(BodyParts14.neck).y,
                mBodyDrawPoint.get(BodyParts14.l_hip).x,
                mBodyDrawPoint.get(BodyParts14.l_hip).y,
                mBodyPaint);
        //颈——右臀
        canvas.drawLine(
                mBodyDrawPoint.get(BodyParts14.neck).x,
                mBodyDrawPoint.get(BodyParts14.neck).y,
                mBodyDrawPoint.get(BodyParts14.r_hip).x,
                mBodyDrawPoint.get(BodyParts14.r_hip).y,
                mBodyPaint);
        //左肩——左肘
        canvas.drawLine(
                mBodyDrawPoint.get(BodyParts14.l_shoulder).x,
                mBodyDrawPoint.get(BodyParts14.l_shoulder).y,
                mBodyDrawPoint.get(BodyParts14.l_elbow).x,
                mBodyDrawPoint.get(BodyParts14.l_elbow).y,
                mBodyPaint);
        //左肘——左腕
        canvas.drawLine(
                mBodyDrawPoint.get(BodyParts14.l_elbow).x,
                mBodyDrawPoint.get(BodyParts14.l_elbow).y,
                mBodyDrawPoint.get(BodyParts14.l_wrist).x,
                mBodyDrawPoint.get(BodyParts14.l_wrist).y,
                mBodyPaint);
        //右肩——右肘
        canvas.drawLine(
                mBodyDrawPoint.get(BodyParts14.r_shoulder).x,
                mBodyDrawPoint.get(BodyParts14.r_shoulder).y,
                mBodyDrawPoint.get(BodyParts14.r_elbow).x,
                mBodyDrawPoint.get(BodyParts14.r_elbow).y,
                mBodyPaint);
        //右肘——右腕
        canvas.drawLine(
                mBodyDrawPoint.get(BodyParts14.r_elbow).x,
                mBodyDrawPoint.get(BodyParts14.r_elbow).y,
                mBodyDrawPoint.get(BodyParts14.r_wrist).x,
                mBodyDrawPoint.get(BodyParts14.r_wrist).y,
                mBodyPaint);
        //左臀——左膝
        canvas.drawLine(
                mBodyDrawPoint.get(BodyParts14.l_hip).x,
                mBodyDrawPoint.get(BodyParts14.l_hip).y,
                mBodyDrawPoint.get(BodyParts14.l_knee).x,
                mBodyDrawPoint.get(BodyParts14.l_knee).y,
                mBodyPaint);
        //左膝——左踝
        canvas.drawLine(
                mBodyDrawPoint.get(BodyParts14.l_knee).x,
                mBodyDrawPoint.get(BodyParts14.l_knee).y,
                mBodyDrawPoint.get(BodyParts14.l_ankle).x,
                mBodyDrawPoint.get(BodyParts14.l_ankle).y,
                mBodyPaint);
        //右臀——右膝
        canvas.drawLine(
                mBodyDrawPoint.get(BodyParts14.r_hip).x,
                mBodyDrawPoint.get(BodyParts14.r_hip).y,
                mBodyDrawPoint.get(BodyParts14.r_knee).x,
                mBodyDrawPoint.get(BodyParts14.r_knee).y,
                mBodyPaint);
        //右膝——右踝
        canvas.drawLine(
                mBodyDrawPoint.get(BodyParts14.r_knee).x,
                mBodyDrawPoint.get(BodyParts14.r_knee).y,
                mBodyDrawPoint.get(BodyParts14.r_ankle).x,
                mBodyDrawPoint.get(BodyParts14.r_ankle).y,
                mBodyPaint);
        //画点
        for (int i = 0; i <= BodyParts14.r_ankle; i++){
            // Points are drawn after the lines, so each circle covers the line ends. color needs
            // at least 14 entries, one per keypoint, and each circle is labelled in white with its
            // index.
            mBodyPaint.setColor(color[i]);
            canvas.drawCircle(mBodyDrawPoint.get(i).x, mBodyDrawPoint.get(i).y,20,mBodyPaint);
            mBodyPaint.setColor(Color.WHITE);
            mBodyPaint.setTextSize(30);
            canvas.drawText(Integer.toString(i),mBodyDrawPoint.get(i).x, mBodyDrawPoint.get(i).y,mBodyPaint);
        }
    }

    //设置提示文字的画笔，目前不做实际绘制
    public static void drawBodyNotFound(Canvas canvas, float x, float y) {
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setTextSize(60);
        p.setStyle(Paint.Style.STROKE);
        p.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        // In Paint.FontMetrics, top is negative and bottom is positive, so this difference comes
        // out negative.
        float fontTotalHeight = fontMetrics.top - fontMetrics.bottom;
    }

    //检测点的合理性：0 正常，-99 点数不符，-1 缺失点过多，-2 上下颠倒，-3/-4 未站立
    public static int checkPoints(){
        // Returns -99 unless the list has exactly 14 points.
        if (mBodyDrawPoint.size() != 14){
            return -99;
        }
        int _missnum = 0;
        for (int i = 0; i < mBodyDrawPoint.size();++i)
        {
            // A point at exactly (0,0) counts as missing. The check inside the loop returns -1 as
            // soon as the sixth missing point is seen, so up to five missing points are tolerated.
            if (mBodyDrawPoint.get(i).x == 0 && mBodyDrawPoint.get(i).y == 0){
                _missnum++;
            }
            if (_missnum > 5){
                return -1;
            }
        }
        // Canvas y grows downward. The checks run in order and the first failure wins: a head
        // below the neck gives -2, a neck below either hip gives -3, and a neck below either ankle
        // gives -4. Equal y values pass. Example: top.y 120 and neck.y 100 returns -2 before the
        // hips are checked.
        if (mBodyDrawPoint.get(BodyParts14.top).y > mBodyDrawPoint.get(BodyParts14.neck).y){
            return -2;
        }
        else if (mBodyDrawPoint.get(BodyParts14.neck).y > mBodyDrawPoint.get(BodyParts14.l_hip).y ||
                mBodyDrawPoint.get(BodyParts14.neck).y > mBodyDrawPoint.get(BodyParts14.r_hip).y){
            return -3;
        }

        else if (mBodyDrawPoint.get(BodyParts14.neck).y > mBodyDrawPoint.get(BodyParts14.l_ankle).y ||
                mBodyDrawPoint.get(BodyParts14.neck).y > mBodyDrawPoint.get(BodyParts14.r_ankle).y) {
            return -4;
        }
        return 0;
    }

}
