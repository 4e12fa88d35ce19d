/*
 * Shows the help page from its layout with one underlined return text; a click on it, unless
 * within one second of the previous accepted click, sets the camera fragment's UI status back to
 * showing all.
 */
package net.solratra.pose.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.solratra.pose.R;
import net.solratra.pose.fragment.FragmentCamera2;

public class HelpView extends LinearLayout {

    private TextView returnTextview;
    /**
     * Static, so the one-second guard is shared by every help view instance.
     */
    private static long lastClickTime;

    @SuppressLint("NewApi")
    public HelpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HelpView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Same margin helper as the about view: arguments arrive as left, right, top, bottom and are
     * passed to setMargins as left, top, right, bottom, reusing existing margin params or wrapping
     * other params in new ones.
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
        View view = LayoutInflater.from(context).inflate(R.layout.helpview, this);
        returnTextview = (TextView) view.findViewById(R.id.return_text);
        // setUnderlineText sets only the underline bit, leaving the paint's other flags as they
        // were.
        returnTextview.getPaint().setUnderlineText(true);
        returnTextview.setOnClickListener(new OnClickListener() {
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
