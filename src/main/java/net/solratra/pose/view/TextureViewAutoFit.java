/*
 * A TextureView that, once given a width-to-height ratio, measures itself to the largest size of
 * that ratio fitting the space its parent offers, and otherwise takes the offered size.
 * setAspectRatio stores the ratio and requests a new layout so that onMeasure applies it.
 */
package net.solratra.pose.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 *
 * 自适应屏幕的TextureView
 */

public class TextureViewAutoFit extends TextureView{
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public TextureViewAutoFit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextureViewAutoFit(Context context) {
        this(context, null);
    }

    public TextureViewAutoFit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置显示的比例
     *
     * @param width 宽度
     * @param height 高度
     */
    public void setAspectRatio(int width, int height) {
        // Zero is allowed and turns the ratio off.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout(); // 请求重新布局
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // 如果宽高任一未定为0， 直接设置宽为width，高为height
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else { // 否则设置宽、高为计算比例后的数值
            // For example, a 4:3 ratio in 1080 by 1920: 1920*4/3 = 2560 exceeds 1080, so the width
            // stays 1080 and the height is 1080*3/4 = 810, with integer division truncating.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }
}
