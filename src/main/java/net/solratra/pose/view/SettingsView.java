/*
 * Builds a settings panel from the settings_view layout, with four spinners and a return link, and
 * keeps their choices in static GlobalVars fields. At construction, init inflates the layout and
 * fills each spinner from a fixed label array. It then preselects the entry that matches the
 * current global value and registers this view as the listener of all four spinners. When the user
 * picks an entry, onItemSelected tells the spinners apart by view id and writes the matching
 * number or flag back into GlobalVars. The return link sets the camera fragment's UI page status
 * to UI_PAGE_STATUS_ALL, ignoring taps that come less than one second after the last handled one.
 */
package net.solratra.pose.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.solratra.pose.R;
import net.solratra.pose.TopApplication;
import net.solratra.pose.fragment.FragmentCamera2;
import net.solratra.pose.util.GlobalVars;

/**
 * 系统设置菜单项
 */
public class SettingsView extends LinearLayout implements AdapterView.OnItemSelectedListener{

    DecimalFormat f2 = new DecimalFormat("0.00");
    TextView returnTextSettings;
    Spinner spinner_humpback,spinner_model,spinner_voice,spinner_beeper;
    /**
     * The order of these labels matters: onItemSelected maps positions 0, 1 and 2 to the humpback
     * values 30, 45 and 20, so reordering this array changes which value each label sets.
     */
    String [] humpback_threshhold = {"默认","低","高"};
    /**
     * onItemSelected maps these positions to the model values 0.4, 0.5 and 0.3, in that order.
     */
    String [] model_threshhold = {"默认","高","低"};
    /**
     * In both on/off arrays, index 0 means enabled and index 1 means disabled.
     */
    String [] voice_threshhold = {"打开","关闭"};
    String [] beeper_threshhold = {"打开","关闭"};
    /**
     * init replaces these empty lists with copies of the label arrays.
     */
    ArrayList<String> humpbackThreshStrs = new ArrayList<String>();
    ArrayList<String> modelThreshStrs = new ArrayList<String>();
    ArrayList<String> voiceThreshStrs = new ArrayList<String>();
    ArrayList<String> beeperThreshStrs = new ArrayList<String>();

    /**
     * Every constructor ends in init, so the layout and spinners are ready as soon as the view
     * exists.
     */
    public SettingsView(Context context) {
        super(context);
        init(context);
    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public SettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**设置view的边距
     * @param v
     * @param l
     * @param r
     * @param t
     * @param b
     */
    public static ViewGroup.LayoutParams setViewMargin(View v, int l, int r, int t, int b) {
        // A null view gives null; otherwise the method returns the params it applied.
        if (v == null) {
            return null;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        MarginLayoutParams mlp = null;
        if (lp instanceof MarginLayoutParams) {
            mlp = (MarginLayoutParams) lp;
        } else {
            // Params without margin support are wrapped in a new MarginLayoutParams that keeps
            // their width and height, so margins can be set under any parent type.
            mlp = new MarginLayoutParams(lp);
        }
        // The arguments arrive as left, right, top, bottom, but setMargins takes left, top, right,
        // bottom; e.g. setViewMargin(v, 1, 2, 3, 4) gives left 1, top 3, right 2, bottom 4.
        mlp.setMargins(l, t, r, b);
        v.setLayoutParams(mlp);
        return mlp;
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout to it and returns this view, so
        // self is the panel itself and the alpha fades the whole panel.
        View self = LayoutInflater.from(context).inflate(R.layout.settings_view, this);
        self.setAlpha(0.90f);
        returnTextSettings = (TextView) self.findViewById(R.id.settings_return_text);
        // setFlags replaces all of the paint's flags with the underline flag alone.
        returnTextSettings.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        returnTextSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                /////如果点击的时间间隔小于1000ms, 不处理.
                if ((System.currentTimeMillis()-lastClickTime) < 1000) {
                    return;
                }
                // Only taps that pass the check are stamped, so the window counts from the last
                // handled tap; e.g. taps at 5000, 5600 and 6100 ms run only the first and third.
                lastClickTime = System.currentTimeMillis();
                FragmentCamera2.setUiPageStatus(FragmentCamera2.UI_PAGE_STATUS_ALL);
            }
        });

        // Each count equals the length of its label array; a larger count would index past the
        // array and throw.
        modelThreshStrs = getModelThreshholdArray(3); // 计算模型阈值数组
        humpbackThreshStrs = getHumpbackThreshholdArray(3); // 计算驼背阈值数组
        voiceThreshStrs = getVoiceThreshholdArray(2); // 计算语音阈值数组
        beeperThreshStrs = getBeeperThreshholdArray(2); // 计算蜂鸣器阈值数组

        String[] humpback_items = humpbackThreshStrs.toArray(new String[humpbackThreshStrs.size()]);
        String[] model_items = modelThreshStrs.toArray(new String[modelThreshStrs.size()]);
        String[] voice_items = voiceThreshStrs.toArray(new String[voiceThreshStrs.size()]);
        String[] beeper_items = beeperThreshStrs.toArray(new String[beeperThreshStrs.size()]);
        // A missing id leaves the field null, and the setAdapter call below then fails.
        spinner_humpback = (Spinner) findViewById(R.id.bumpback_id);
        spinner_model = (Spinner) findViewById(R.id.model_id);
        spinner_voice = (Spinner) findViewById(R.id.voice_id);
        spinner_beeper = (Spinner) findViewById(R.id.beeper_id);

        //建立Adapter并且绑定数据源
        ArrayAdapter<String> adapter_humpback = new ArrayAdapter<String>(
                TopApplication.getContext(), android.R.layout.simple_spinner_item, humpback_items);
        //绑定 Adapter到控件
        adapter_humpback.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_humpback.setAdapter(adapter_humpback);
        // The spinner also reports its initial selection to onItemSelected, which writes the value
        // back; a stored threshold other than 45 or 20 selects index 0 and so becomes 30.
        spinner_humpback.setOnItemSelectedListener(this);
        // This is the inverse of the mapping in onItemSelected: 45 selects index 1, 20 selects
        // index 2, and anything else selects index 0.
        if(GlobalVars.VALUE_SETTING_HUMPBACKTHRESH == 45) {
            spinner_humpback.setSelection(1);
        }else if(GlobalVars.VALUE_SETTING_HUMPBACKTHRESH == 20) {
            spinner_humpback.setSelection(2);
        }else {
            spinner_humpback.setSelection(0);
        }

        ArrayAdapter<String> adapter_model = new ArrayAdapter<String>(
                TopApplication.getContext(), android.R.layout.simple_spinner_item, model_items);
        adapter_model.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_model.setAdapter(adapter_model);
        spinner_model.setOnItemSelectedListener(this);
        // Exact float equality holds because onItemSelected stores these same literals; any other
        // value selects index 0, which maps to 0.4.
        if(GlobalVars.VALUE_SETTING_MODELTHRESH == 0.5f) {
            spinner_model.setSelection(1);
        }else if(GlobalVars.VALUE_SETTING_MODELTHRESH == 0.3f) {
            spinner_model.setSelection(2);
        }else {
            spinner_model.setSelection(0);
        }

        ArrayAdapter<String> adapter_voice = new ArrayAdapter<String>(
                TopApplication.getContext(), android.R.layout.simple_spinner_item, voice_items);
        adapter_voice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_voice.setAdapter(adapter_voice);
        spinner_voice.setOnItemSelectedListener(this);
        if(GlobalVars.VALUE_SETTING_VOICEENABLE){
            spinner_voice.setSelection(0);
        }else{
            spinner_voice.setSelection(1);
        }

        ArrayAdapter<String> adapter_beeper = new ArrayAdapter<String>(
                TopApplication.getContext(), android.R.layout.simple_spinner_item, beeper_items);
        adapter_beeper.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_beeper.setAdapter(adapter_beeper);
        spinner_beeper.setOnItemSelectedListener(this);
        // This uses the same index order as voice, with the test negated: disabled selects index 1
        // and enabled selects index 0.
        if(!GlobalVars.VALUE_SETTING_BEEPERENABLE){
            spinner_beeper.setSelection(1);
        }else{
            spinner_beeper.setSelection(0);
        }
    }

    /**
     * 获取出现所有可能的蜂鸣器阈值选项
     * @param cnt
     * @return
     */
    private ArrayList<String> getBeeperThreshholdArray(int cnt) {
        // Copies the first cnt labels in order; a cnt of zero gives an empty list, and a cnt above
        // the array length throws ArrayIndexOutOfBoundsException.
        ArrayList<String> beeperThreshStr = new ArrayList<String>();
        for (int i = 0; i < cnt; i++) {
            beeperThreshStr.add((beeper_threshhold[i]));
        }
        return beeperThreshStr;
    }

    /**
     * 获取出现所有可能的语音阈值选项
     * @param cnt
     * @return
     */
    private ArrayList<String> getVoiceThreshholdArray(int cnt) {
        // This builds the list the same way as the beeper list, but from the voice labels.
        ArrayList<String> voiceThreshStr = new ArrayList<String>();
        for (int i = 0; i < cnt; i++) {
            voiceThreshStr.add((voice_threshhold[i]));
        }
        return voiceThreshStr;
    }

    /**
     * 获取出现所有可能的模型阈值选项
     * @param cnt
     * @return
     */
    private ArrayList<String> getModelThreshholdArray(int cnt) {
        ArrayList<String> modelThreshStr = new ArrayList<String>();
        for (int i = 0; i < cnt; i++) {
            modelThreshStr.add((model_threshhold[i]));
        }
        return modelThreshStr;
    }

    /**
     * 获取出现所有可能的驼背阈值选项
     * @param cnt
     * @return
     */
    private ArrayList<String> getHumpbackThreshholdArray(int cnt) {
        ArrayList<String> humpbackThreshStr = new ArrayList<String>();
        for (int i = 0; i < cnt; i++) {
            humpbackThreshStr.add((humpback_threshhold[i]));
        }
        return humpbackThreshStr;
    }


    /**
     * Holds the time of the last handled tap in milliseconds and is shared by every instance; it
     * starts at 0, so the first tap always passes.
     */
    static long lastClickTime;

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // One listener serves all four spinners, so the view id picks which global to update, and
        // i is the chosen position in that spinner's label list.
        if(adapterView.getId() == R.id.bumpback_id){
            switch (i)
            {
                case 0:
                    // 默认
                    GlobalVars.VALUE_SETTING_HUMPBACKTHRESH = 30;
                    break;
                case 1:
                    // 低
                    GlobalVars.VALUE_SETTING_HUMPBACKTHRESH = 45;
                    break;
                case 2:
                    // 高
                    GlobalVars.VALUE_SETTING_HUMPBACKTHRESH = 20;
                    break;
            }
        }else if(adapterView.getId() == R.id.model_id){
            switch (i)
            {
                case 0:
                    // 默认
                    GlobalVars.VALUE_SETTING_MODELTHRESH = 0.4f;
                    break;
                case 1:
                    // 高
                    GlobalVars.VALUE_SETTING_MODELTHRESH = 0.5f;
                    break;
                case 2:
                    // 低
                    GlobalVars.VALUE_SETTING_MODELTHRESH = 0.3f;
                    break;
            }
        }else if(adapterView.getId() == R.id.voice_id){
            switch (i)
            {
                case 0:
                    // 打开
                    GlobalVars.VALUE_SETTING_VOICEENABLE = true;
                    break;
                case 1:
                    // 关闭
                    GlobalVars.VALUE_SETTING_VOICEENABLE = false;
                    break;
                // The voice labels have only two entries, so this branch catches any other index
                // and turns voice off.
                default:
                    GlobalVars.VALUE_SETTING_VOICEENABLE = false;
                    break;
            }
        }else if(adapterView.getId() == R.id.beeper_id){
            switch (i)
            {
                case 0:
                    // 打开
                    GlobalVars.VALUE_SETTING_BEEPERENABLE = true;
                    break;
                case 1:
                    // 关闭
                    GlobalVars.VALUE_SETTING_BEEPERENABLE = false;
                    break;
                // Unlike voice, an out-of-range index leaves the beeper enabled.
                default:
                    GlobalVars.VALUE_SETTING_BEEPERENABLE = true;
                    break;
            }
        }
    }

    /**
     * Clearing the selection changes nothing, so the globals keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
