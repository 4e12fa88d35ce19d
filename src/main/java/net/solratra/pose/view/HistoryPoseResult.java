/*
 * Renders a stored body-proportion result: setPoseValuesInPage only copies six measured ratios
 * into a static array, and updateHisTextFields later reads them back, computes an overall
 * percentage score against model values read from string resources, and has each per-measure
 * setter show the formatted value, a check or cross icon and a verdict text. Because the array is
 * static, values stored through one instance are what every instance renders, and they stay until
 * overwritten. The view references are bound once in init; the return text, guarded against
 * repeated clicks, sets the camera fragment's UI status back to showing all.
 */
package net.solratra.pose.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import net.solratra.pose.R;
import net.solratra.pose.fragment.FragmentCamera2;

public class HistoryPoseResult extends LinearLayout {
    private static final String DATE_FORMAT = "%02d:%02d:%02d";

    private TextView headBodyRatioText;
    private TextView headShoulderText;
    private TextView armLengthRatioText;
    private TextView legLengthRatioText;
    private TextView shankText;
    private TextView forearmText;

    private TextView returnTextviewHis;

    private TextView result_head_body_tv;
    private TextView result_head_shoulder_tv;
    private TextView result_armlength_tv;
    private TextView result_leglength_tv;
    private TextView result_shank_tv;
    private TextView result_forearm_tv;

    private ImageView imageView_head_shoulder_compare;
    private ImageView imageView_head_body_compare;
    private ImageView imageView_armlength_compare;
    private ImageView imageView_leglength_compare;
    private ImageView imageView_shank_compare;
    private ImageView imageView_forearm_compare;
    private TextView scoreTextView;

    /**
     * Package-visible and static: one-second click guard shared by all instances of this view.
     */
    static long lastClickTime;

    /**
     * DecimalFormat rounds half-even by default, so 7.256 shows as 7.26 and 0.5 as 0.50.
     */
    DecimalFormat f2 =  new DecimalFormat("0.00");//设置数据的显示位数,保留两位小数

    public HistoryPoseResult(Context context) {
        super(context);
        init(context);
    }

    public HistoryPoseResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public HistoryPoseResult(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Check only for ratios above 6.5 up to 9.5, split into four verdict bands; everything else
     * gets a cross and one of four bands. E.g. 7.3 takes the check and the 7.0–8.0 text, while
     * exactly 6.5 falls to the cross and the 5.5–6.5 text.
     */
    private  void  setHeadBody(double  headBodyRatio){
        headBodyRatioText.setText(f2.format(headBodyRatio));

        String detailText = new String();

        if(headBodyRatio > 6.5  &&  headBodyRatio <= 9.5) {
            imageView_head_body_compare.setImageResource(R.drawable.ic_check_black_24dp);
            if (headBodyRatio > 6.5 && headBodyRatio < 7.0) {


              detailText +="亚洲标准身材，无可挑剔";
            } else if (headBodyRatio >= 7.0 && headBodyRatio < 8.0) {


                detailText += "完美身材，模特标准七头身";

            } else if (headBodyRatio >= 8.0 && headBodyRatio < 9.0) {

                detailText += "超级身材，古希腊最美八头身比例";

            } else if (headBodyRatio >= 9.0 && headBodyRatio <= 9.5) {

                detailText += "天赋异禀，专业模特或运动员";

            }
        }else {
            imageView_head_body_compare.setImageResource(R.drawable.ic_cross);

            if(headBodyRatio >= 5.5 && headBodyRatio <= 6.5){
                detailText += "身材正常，略显头大";

            } else if (headBodyRatio >= 4.5 && headBodyRatio < 5.5) {

                detailText += "心宽体胖可爱类型";


            }else if (headBodyRatio < 4.5){
                detailText += "外星人，不在我了解范围之内";

            }else if (headBodyRatio > 9.5){
                detailText += "比例不协调，只有专业运动员能匹配你";
            }

        }

        result_head_body_tv.setText(detailText);

    }


    /**
     * Ratios of 2.8 or more get the check, with texts for above 2.8 to 3.2, 3.2 to 3.5, and 3.5 or
     * more; lower ratios get a cross. E.g. 3.3 shows the second check text, 2.0 the 1.8–2.3 cross
     * text.
     */
    private  void setHeadShoulder(double  headShoulderRatio) {

         headShoulderText.setText(f2.format(headShoulderRatio));
        String detailText = new String();

        if(headShoulderRatio >= 2.8 ) {

            imageView_head_shoulder_compare.setImageResource(R.drawable.ic_check_black_24dp);

            if (headShoulderRatio > 2.8 && headShoulderRatio < 3.2) {


                detailText += "标准头肩比，无可挑剔";
            } else if (headShoulderRatio >= 3.2 && headShoulderRatio < 3.5) {


                detailText += "完美身材，模特标准";

            } else if (headShoulderRatio >= 3.5) {

                detailText += "天赋异禀，健美达人";

            }
        }else{
            imageView_head_shoulder_compare.setImageResource(R.drawable.ic_cross);
            if(headShoulderRatio >= 2.3 && headShoulderRatio <=2.8){
                detailText += "头显大，可爱";

            }else if(headShoulderRatio >= 1.8 && headShoulderRatio < 2.3){
                detailText += "头有点显大，智商不低";


            }else if(headShoulderRatio < 1.8){
                detailText += "不在分析能力之内";
            }
        }

        result_head_shoulder_tv.setText(detailText);


    }

    /**
     * Only 0.95–1.05 earns the check. Above it, the bands are 1.05–1.1, 1.1–1.2 and 1.2 or more.
     */
    private  void setArmRatio(double  armRatio){

        armLengthRatioText.setText(f2.format(armRatio));
        String detailText = new String();

        if(armRatio <= 1.05 && armRatio >= 0.95){
            imageView_armlength_compare.setImageResource(R.drawable.ic_check_black_24dp);
            detailText +=   "比例协调";


        }else if(armRatio > 1.05 && armRatio < 1.1){
            imageView_armlength_compare.setImageResource(R.drawable.ic_cross);
            detailText +=   "手臂修长";
        }else if(armRatio >= 1.1 & armRatio < 1.2){
            imageView_armlength_compare.setImageResource(R.drawable.ic_cross);
            detailText +=   "手臂比例长，同等身材中的运动达人";
        }else if(armRatio >= 1.2){
            imageView_armlength_compare.setImageResource(R.drawable.ic_cross);
            detailText +=   "不在我分析范围之内";
        }else if(armRatio <= 0.95 && armRatio >= 0.85){
            imageView_armlength_compare.setImageResource(R.drawable.ic_cross);
            detailText +=   "正常范围，穿衣百搭";
        }

        else if(armRatio < 0.85  && armRatio > 0.80){
            imageView_armlength_compare.setImageResource(R.drawable.ic_cross);
            detailText +=   "手臂比例略短";
        }else if(armRatio < 0.80){
            imageView_armlength_compare.setImageResource(R.drawable.ic_cross);
            detailText +=   "手臂比例短";
        }

        result_armlength_tv.setText(detailText);

    }

    /**
     * Thresholds are tested from the top down, so each branch only sees values below the previous
     * one; the check covers 0.45 up to just under 0.65. E.g. 0.52 fails 0.65, 0.60 and 0.55 and
     * stops at 0.5 with the check.
     */
    private  void setLegRatio(double  legRatio){

        legLengthRatioText.setText(f2.format(legRatio));

        String detailText = new String();
        if(legRatio >= 0.65){
            imageView_leglength_compare.setImageResource(R.drawable.ic_cross);
            detailText += "逆天大长腿，但比例有点吓人";

        }else if(legRatio >= 0.60) {

            imageView_leglength_compare.setImageResource(R.drawable.ic_check_black_24dp);
            detailText += "逆天大长腿，必须要当模特";
        }else if(legRatio >= 0.55) {
            imageView_leglength_compare.setImageResource(R.drawable.ic_check_black_24dp);
            detailText += "逆天大长腿，百里挑一";

        }else if(legRatio >= 0.5) {
            imageView_leglength_compare.setImageResource(R.drawable.ic_check_black_24dp);
            detailText += "黄金分割完美比例，绝对标准";
        }else if(legRatio >= 0.45) {
            imageView_leglength_compare.setImageResource(R.drawable.ic_check_black_24dp);
            detailText += "标准身材，比例协调";
        }else if(legRatio >= 0.40) {
            imageView_leglength_compare.setImageResource(R.drawable.ic_cross);
            detailText += "腿略显短，下盘稳定";
        }else if(legRatio >= 0.35) {
            imageView_leglength_compare.setImageResource(R.drawable.ic_cross);
            detailText += "腿比例短，衣服要好好搭配一下";

        }else if(legRatio >= 0.30) {
            imageView_leglength_compare.setImageResource(R.drawable.ic_cross);
            detailText += "腿比例短，检测不准";
        }else if(legRatio < 0.30) {
            imageView_leglength_compare.setImageResource(R.drawable.ic_cross);
            detailText += "大郎，您是站立在检测么？";
        }

        result_leglength_tv.setText(detailText);

    }

    /**
     * Shows the measured value divided by the model_arm2 resource rather than the raw ratio, with
     * the check for quotients 0.64 to 1.17 inclusive; a value 20% above the model gives 1.20 and a
     * cross.
     */
    private  void setForearmRatio(double  forearmRatio){



       //根据测试的所得的大小臂数据，与实际的数据模型进行比例的计算；
        double modelData = Float.parseFloat(getResources().getString(R.string.model_arm2));

        double ratio = forearmRatio/modelData;

        String detailText = new String();

        forearmText.setText(f2.format(ratio));
        if(ratio <= 1.17 && ratio >= 0.64) {
            imageView_forearm_compare.setImageResource(R.drawable.ic_check_black_24dp);
            detailText +=   "手臂比例适中";


        } else  {
            imageView_forearm_compare.setImageResource(R.drawable.ic_cross);
            detailText +=   "手臂比例不协调，拍摄角度要调整";
        }

        result_forearm_tv.setText(detailText);
    }

    /**
     * Compares against the model_leg2 resource and shows the quotient; 0.75 to 1.2 inclusive gets
     * the check, and outside it exactly one of the two ifs below matches, chosen by which side the
     * quotient falls on.
     */
    private  void setShankRatio(double shankRatio){

        //根据测试的所得的大小腿数据，与实际的数据模型进行比例的计算；
        double modelData = Float.parseFloat(getResources().getString(R.string.model_leg2));

        double  shankModel = shankRatio / modelData;


        shankText.setText(f2.format(shankModel));

        String detailText = new String();
        if(shankModel >= 0.75 && shankModel <= 1.2){


            imageView_shank_compare.setImageResource(R.drawable.ic_check_black_24dp);
            detailText +=   "大腿小腿比例标准";

        }else {
            imageView_shank_compare.setImageResource(R.drawable.ic_cross);

            if(shankModel > 1.2){
                detailText += "鸵鸟腿，一定是短跑名将";

            }

            if(shankModel < 0.75){
                detailText += "大腿长，一定是跳远名将";

            }
        }

        result_shank_tv.setText(detailText);


    }

    /**
     * Only stores the six ratios, narrowed to float, in the static array; nothing on screen
     * changes until updateHisTextFields runs.
     */
    public void setPoseValuesInPage(  double  headBodyRatio,double headShoulderRatio,double armRatio ,
                                      double legRatio ,double shank ,double forearmRatio) {

        savedHistoryPoseResult[0] = (float)headBodyRatio;
        savedHistoryPoseResult[1] = (float)headShoulderRatio;
        savedHistoryPoseResult[2] = (float)armRatio;
        savedHistoryPoseResult[3] = (float)legRatio;
        savedHistoryPoseResult[4] = (float)shank;
        savedHistoryPoseResult[5] = (float)forearmRatio;


    }

    /**
     * Index order: 0 head-body, 1 head-shoulder, 2 arm, 3 leg, 4 shank, 5 forearm; shared by every
     * instance.
     */
    public static float savedHistoryPoseResult[] =  new float[]{0.0f, 0.0f,   0.0f,  0.0f, 0.0f, 0.0f };
    /**
     * Reads the stored ratios, draws the forearm row, computes the score, then draws the remaining
     * five rows; the score uses the raw stored shank and forearm values, while their rows show
     * quotients against the model.
     */
    public  void  updateHisTextFields() {


        float headBodyRatio,headShoulderRatio,armRatio ,legRatio ,shank ,forearmRatio;
        forearmRatio = savedHistoryPoseResult[5];
        headBodyRatio = savedHistoryPoseResult[0];
        headShoulderRatio = savedHistoryPoseResult[1];
        armRatio =  savedHistoryPoseResult[2] ;
        shank = savedHistoryPoseResult[4] ;
        legRatio = savedHistoryPoseResult[3];

        setForearmRatio(forearmRatio);

        //compute score
        float score = 0;
        double modelData = Float.parseFloat(getResources().getString(R.string.model_head_body));
        // Each term is 1 minus the relative deviation from the model, so a ratio equal to its
        // model adds 1, one 10% off adds 0.9, and one more than double the model adds a negative
        // amount.
        score += (1-Math.abs(headBodyRatio-(float)modelData)/(float)modelData);

        modelData = Float.parseFloat(getResources().getString(R.string.model_head_shoulder));
        score += (1-Math.abs(headShoulderRatio-(float)modelData)/(float)modelData);



        modelData = Float.parseFloat(getResources().getString(R.string.model_arm));
        score += (1-Math.abs(armRatio-(float)modelData)/(float)modelData);


        modelData = Float.parseFloat(getResources().getString(R.string.model_leg));
        score += (1-Math.abs(legRatio-(float)modelData)/(float)modelData);


        modelData = Float.parseFloat(getResources().getString(R.string.model_leg2));
        score += (1-Math.abs(shank-(float)modelData)/(float)modelData);


        modelData = Float.parseFloat(getResources().getString(R.string.model_arm2));
        score += (1-Math.abs(forearmRatio-(float)modelData)/(float)modelData);


        //赋予得分比例
        score = score *100/6;
        float finishScore = (float)(score + (100-score)*0.3); //转换算法为比人均值高多少
        // Averaging the six terms gives a percentage, then 30% of the gap to 100 is added: an
        // average term of 0.8 gives 80, then 80 + 6 = 86; a perfect match reaches 100 and is
        // capped to 99, and the int cast below truncates.
        if (finishScore >= 99){
            finishScore = 99;
        }
        scoreTextView.setText("身材比例已经超越 " + String.valueOf((int)finishScore)+"% 的人");


        // The remaining setters run after the score, each reading only its own ratio, so their
        // order among themselves does not matter.
        setHeadBody(headBodyRatio);
        setHeadShoulder(headShoulderRatio);
        setArmRatio(armRatio);
        setLegRatio(legRatio);
        setShankRatio(shank);


    }


    private void init(Context context) {
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.history_pose_result_view, this);

        returnTextviewHis = (TextView) view.findViewById(R.id.his_return_text);
        // setFlags replaces the paint's whole flag set with underline alone.
        returnTextviewHis.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        returnTextviewHis.setOnClickListener(new OnClickListener() {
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

        // Each measure has a value text, a compare icon and a verdict text; these must be bound
        // here before updateHisTextFields calls the setters.
        headBodyRatioText = (TextView) view.findViewById(R.id.head_body_ratio_me);
        imageView_head_body_compare = (ImageView)view.findViewById(R.id.head_body_compare);
        result_head_body_tv = (TextView)view.findViewById(R.id.result_head_body);



        headShoulderText = (TextView) view.findViewById(R.id.head_shoulder_ratio_me);
        imageView_head_shoulder_compare = (ImageView)view.findViewById(R.id.head_shoulder_compare);
        result_head_shoulder_tv = (TextView)view.findViewById(R.id.result_head_shoulder);


        armLengthRatioText = (TextView) view.findViewById(R.id.armlength_ratio_me);
        imageView_armlength_compare = (ImageView)view.findViewById(R.id.armlength_ratio_compare);
        result_armlength_tv = (TextView)view.findViewById(R.id.arm_length_text);

        legLengthRatioText = (TextView) view.findViewById(R.id.leglength_ratio_me);
        imageView_leglength_compare = (ImageView)view.findViewById(R.id.leglength_ratio_compare);
        result_leglength_tv = (TextView)view.findViewById(R.id.leg_length_text);


        shankText = (TextView) view.findViewById(R.id.shank_me);
        imageView_shank_compare = (ImageView)view.findViewById(R.id.shank_compare);
        result_shank_tv = (TextView)view.findViewById(R.id.shank_text);


        forearmText = (TextView) view.findViewById(R.id.forearm_me);
        imageView_forearm_compare = (ImageView)view.findViewById(R.id.forearm_compare);
        result_forearm_tv = (TextView)view.findViewById(R.id.forearm_text);

        scoreTextView = (TextView)view.findViewById(R.id.pose_score);

    }
}
