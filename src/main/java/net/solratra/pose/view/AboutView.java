/*
 * Builds the about page from its layout and wires two texts: tapping the debug label quickly
 * enough sets the current page to the debug camera with a toast, and the underlined return text,
 * guarded against repeats, sets the camera fragment's UI status back to showing all.
 */
package net.solratra.pose.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.solratra.pose.R;
import net.solratra.pose.TopApplication;
import net.solratra.pose.fragment.FragmentCamera2;
import net.solratra.pose.model.User;

public class AboutView extends LinearLayout {
    private long firstClickTimeStamp = 0l;

    private TextView debug_mode_text;
    private TextView returnTextviewAbout;
    /**
     * Static, so a return click on any instance blocks return clicks on every instance for the
     * next second.
     */
    private static long lastClickTime;

    public AboutView(Context context) {
        super(context);
        init(context);
    }

    public AboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public AboutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all instances; only clearClickNum zeroes it, so the next tap starts a fresh
     * three-second window.
     */
    private static int click_number;

    public void clearClickNum() {
        click_number = 0;
    }


    /**
     * Parameters come as left, right, top, bottom and are passed on in setMargins' left, top,
     * right, bottom order; existing margin params are reused, other params are wrapped in new
     * margin params.
     */
    public static ViewGroup.LayoutParams setViewMargin(View v, int l, int r, int t, int b) {
        if (v == null)
            return null;
        ViewGroup.LayoutParams p = v.getLayoutParams();
        ViewGroup.MarginLayoutParams mp = null;
        if (p instanceof ViewGroup.MarginLayoutParams) {
            mp = (ViewGroup.MarginLayoutParams) p;
        } else {
            mp = new ViewGroup.MarginLayoutParams(p);
        }
        mp.setMargins(l, t, r, b);
        v.setLayoutParams(mp);
        return mp;
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.about_view, this);

        debug_mode_text = (TextView) view.findViewById(R.id.debug_mode_tv);

        // seven clicks within three seconds switch to debug mode
        debug_mode_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click_number++;
                // The first tap stamps the window start; e.g. first tap at 0 ms and seventh at
                // 2500 ms enters debug mode, while a seventh at 3200 ms does nothing.
                if (click_number == 1) {
                    firstClickTimeStamp = System.currentTimeMillis();
                }

                if (click_number == 7) {
                    if ((System.currentTimeMillis() - firstClickTimeStamp) < 3000) {
                        User.setCurrentPage(User.PAGE_DEBUG_CAMERA);
                        Toast.makeText(TopApplication.getContext(), "现在进入调试模式", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        returnTextviewAbout = (TextView) view.findViewById(R.id.return_about_text);
        // setFlags replaces the whole flag set with underline alone.
        returnTextviewAbout.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        returnTextviewAbout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                FragmentCamera2.setUiPageStatus(FragmentCamera2.UI_PAGE_STATUS_ALL);
            }
        });
    }
}
