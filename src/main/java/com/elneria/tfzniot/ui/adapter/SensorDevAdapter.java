/*
 * Shows sensor and meter devices in 120 dp rows and turns each device's stored readings into one
 * short status text. getView first resets the value text and its colour, then chooses a branch by
 * deviceType. A listed device with study status "N" shows only the study label. Otherwise each
 * listed type formats its own reading object (th, hc, ls, pm25, voc, water, elec, h2s, nh3) or a
 * plain field (gasValue, hasHuman, commonValue), and most fall back to "?" when the reading is
 * missing. Types outside the list show only their name and icon, and the adapter only reads the
 * DevInfo objects it is given.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ToolUtil;

import java.util.ArrayList;

public class SensorDevAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DevInfo> elements;
    public static final int STUDY = 99999;

    private final String TAG = "DevAdapter";


    public SensorDevAdapter(Context context, ArrayList<DevInfo> elements) {
        this.context = context;
        this.elements = elements;
    }

    @Override
    public final int getCount() {
        return (elements == null) ? 0 : elements.size();
    }

    @Override
    public final Object getItem(final int position) {
        return (elements == null) ? null : elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.room_sensor_dev_item, null);
            // The null parent drops the root layout parameters, so a full-width height of 120 dp,
            // converted to pixels, is set explicitly.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(context.getApplicationContext(), 120)));
            holder.devName = (TextView) convertView.findViewById(R.id.device_name);
            holder.devValue = (TextView) convertView.findViewById(R.id.dev_value);
            // Captures the value view's original colours at inflation, before any branch recolours
            // it, so that every later bind can restore them.
            holder.defaultValueColors = holder.devValue.getTextColors();
            holder.devImg = (ImageView) convertView.findViewById(R.id.ic_dev);
            holder.closeText = (TextView)convertView.findViewById(R.id.close_gas_text);
            holder.studyText = (TextView)convertView.findViewById(R.id.study_textview);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DevInfo devInfo = elements.get(position);
        holder.devName.setText(devInfo.deviceName);


        // An icon name with no drawable gives 0 or less, and the background is cleared so a
        // recycled row does not keep the old icon.
        int source = ToolUtil.getDrawableIdByName(devInfo.deviceIcon);
        if (source > 0) {
            holder.devImg.setBackgroundResource(source);
        } else {
            holder.devImg.setBackgroundResource(0);
        }


        // Text and colour are reset before every bind. The door contact and water logging rows
        // recolour the text, and the gas sensor branch sets no text when gasValue is empty.
        // Without this reset, a recycled row could show the previous device's value or colour.
        holder.devValue.setText("");
        holder.devValue.setTextColor(holder.defaultValueColors);
        // These are the types that get a value line. Any other type hides the value, close and
        // study views.
        if("dev_GanYing".equals(devInfo.deviceType)
                || "dev_WXWenShiDu".equals(devInfo.deviceType)
                ||"dev_GasSensor".equals(devInfo.deviceType)
                || "dev_WXGasSensor".equals(devInfo.deviceType)
                ||"dev_JiaQuan".equals(devInfo.deviceType)
                //人体感应
                ||"dev_BodyInduction".equals(devInfo.deviceType)
                ||"dev_guanggan".equals(devInfo.deviceType)
                ||"dev_pm2.5".equals(devInfo.deviceType)
                ||"dev_voc".equals(devInfo.deviceType)
                ||"dev_waterLogging".equals(devInfo.deviceType)
                //门磁
                ||"dev_doorContact".equals(devInfo.deviceType)
                //水表
                ||"dev_WaterMeter".equals(devInfo.deviceType)
                //电表
                ||"dev_ElecMeter".equals(devInfo.deviceType)
                //NH3
                ||"dev_nh3".equals(devInfo.deviceType)
                //H2S
                ||"dev_h2s".equals(devInfo.deviceType)
                ) {

            // A study status of exactly "N" shows the study label in place of the value, whatever
            // the listed type.
            if("N".equals(devInfo.deviceStudyStatus)) {
                holder.studyText.setVisibility(View.VISIBLE);
                holder.closeText.setVisibility(View.GONE);
                holder.devValue.setVisibility(View.GONE);
            } else {
                if("dev_GanYing".equals(devInfo.deviceType)
                        || "dev_WXWenShiDu".equals(devInfo.deviceType)) {
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.VISIBLE);

                    // temp and hum are parsed only for the range check; the text shown is built
                    // from the raw strings. Both start at 0, so a value that fails to parse,
                    // including a null string, stays 0 and passes the check. Example: temp "25.5"
                    // and hum "60" show 25.5℃/60%. Temp "-120" has absolute value 120, so the
                    // fixed out-of-range text is shown instead.
                    if(devInfo.th != null) {
                        double temp = 0.00d;
                        double hum  = 0.00d;
                        try {
                            temp = Math.abs(Double.parseDouble(devInfo.th.temp));
                            hum   = Math.abs(Double.parseDouble(devInfo.th.hum));
                        } catch (Exception e) {

                        }
                        //数据无效
                        if(temp > 100 || hum > 100) {
                            holder.devValue.setText("无效");
                        } else {
                            holder.devValue.setText(devInfo.th.temp + "℃/" + devInfo.th.hum + "%");
                        }
                    }else {
                        holder.devValue.setText("?");
                    }
                }  else if("dev_JiaQuan".equals(devInfo.deviceType)){
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.VISIBLE);

                    // The hc reading's value1 is shown as stored, with no unit or parsing.
                    if(devInfo.hc != null) {
                        holder.devValue.setText(devInfo.hc.value1);
                    } else {
                        holder.devValue.setText("?");
                    }
                }else if("dev_guanggan".equals(devInfo.deviceType)){
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.VISIBLE);

                    // The light level is bucketed by its integer value. A value of 2 or below,
                    // negatives included, gives the first label, 3 to 10 the second, 11 to 99 the
                    // third, and 100 or more the fourth. The raw value1 always follows after a
                    // space. If value1 is not an integer the label stays empty, so "abc" is shown
                    // as " abc".
                    if(devInfo.ls != null) {
                        String lm = "";
                        try{
                            int value = Integer.parseInt(devInfo.ls.value1);
                            if(value <= 2) {
                                lm = "黑";
                            } else if(value >=3 && value <= 10) {
                                lm = "暗";
                            } else if(value >= 11 && value <= 99) {
                                lm = "明";
                            } else {
                                lm = "亮";
                            }
                        }catch (Exception e) {
                        }
                        holder.devValue.setText( lm + " " + devInfo.ls.value1);
                    } else {
                        holder.devValue.setText("?");
                    }
                } else if ("dev_BodyInduction".equals(devInfo.deviceType))  {
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.VISIBLE);
                    // hasHuman 1 and 0 pick the two fixed labels. Any other value shows a
                    // full-width question mark.
                    if(devInfo.hasHuman == 1) {
                        holder.devValue.setText("有人");
                    } else if(devInfo.hasHuman == 0){
                        holder.devValue.setText("无人");
                    } else {
                        holder.devValue.setText("？");
                    }
                } else if("dev_GasSensor".equals(devInfo.deviceType)) {
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.VISIBLE);

                    // An empty gasValue sets no text, so the row shows the blank left by the reset
                    // before the branches.
                    if(!StringUtils.isEmpty(devInfo.gasValue)) {
                        holder.devValue.setText(devInfo.gasValue);
                    }
                } else if("dev_WXGasSensor".equals(devInfo.deviceType)) {
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);

                    // Wireless gas rows hide the value line. A gasValue of "1" shows the close
                    // text with its fixed label. "0" brings back the value line with a fixed
                    // label, and anything else, empty included, shows "?".
                    holder.devValue.setVisibility(View.GONE);
                    if(!StringUtils.isEmpty(devInfo.gasValue) && "1".equals(devInfo.gasValue)) {
                        holder.closeText.setVisibility(View.VISIBLE);
                        holder.closeText.setText("报警");
                    } else if(!StringUtils.isEmpty(devInfo.gasValue) && "0".equals(devInfo.gasValue)) {
                        holder.devValue.setVisibility(View.VISIBLE);
                        holder.devValue.setText("正常");
                    } else {
                        holder.devValue.setVisibility(View.VISIBLE);
                        holder.devValue.setText("?");
                    }
                } else if("dev_pm2.5".equals(devInfo.deviceType)) {
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.VISIBLE);

                    // Air and meter readings append a unit to the raw value without parsing it,
                    // and show "?" when the reading object is null.
                    if(devInfo.pm25 != null) {
                        holder.devValue.setText(devInfo.pm25.value1 + "ug/m³");
                    } else {
                        holder.devValue.setText("?");
                    }
                } else if ("dev_voc".equals(devInfo.deviceType)) {
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.VISIBLE);

                    // value1 is given in ppb and value2 in ppm, on one line separated by a bar.
                    if(devInfo.voc != null) {
                        holder.devValue.setText(devInfo.voc.value1 + "ppb | " + devInfo.voc.value2 + "ppm");
                    } else {
                        holder.devValue.setText("?");
                    }
                } else if("dev_doorContact".equals(devInfo.deviceType)) {
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.VISIBLE);

                    // Door contacts reuse hasHuman as their state flag. 1 shows the first label
                    // plus tempValue in red, 0 shows the second label plus tempValue in grey
                    // #999999, and any other value shows a full-width question mark in grey.
                    if(devInfo.hasHuman == 1) {
                        holder.devValue.setText("开 " + devInfo.tempValue);
                        holder.devValue.setTextColor(Color.RED);
                    } else if(devInfo.hasHuman == 0){
                        holder.devValue.setText("关 " + devInfo.tempValue);
                        holder.devValue.setTextColor(Color.parseColor("#999999"));
                    } else {
                        holder.devValue.setText("？");
                        holder.devValue.setTextColor(Color.parseColor("#999999"));
                    }
                } else if("dev_WaterMeter".equals(devInfo.deviceType)) {
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.VISIBLE);

                    if(devInfo.water != null) {
                        holder.devValue.setText(devInfo.water.value + "m³");
                    } else {
                        holder.devValue.setText("?");
                    }
                } else if("dev_ElecMeter".equals(devInfo.deviceType)) {
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.VISIBLE);

                    if(devInfo.elec != null) {
                        holder.devValue.setText(devInfo.elec.value + "度");
                    } else {
                        holder.devValue.setText("?");
                    }
                } else if("dev_h2s".equals(devInfo.deviceType)) {
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.VISIBLE);

                    // Like the nh3 branch below, the h2s reading shows its value, then a space,
                    // then ppm.
                    if(devInfo.h2s != null) {
                        holder.devValue.setText(devInfo.h2s.value + " ppm");
                    } else {
                        holder.devValue.setText("?");
                    }
                }else if("dev_nh3".equals(devInfo.deviceType)) {
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.VISIBLE);

                    if(devInfo.nh3 != null) {
                        holder.devValue.setText(devInfo.nh3.value + " ppm");
                    } else {
                        holder.devValue.setText("?");
                    }
                } else if("dev_waterLogging".equals(devInfo.deviceType)) {
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.VISIBLE);

                    // commonValue is shown as stored. It is coloured red unless it equals the same
                    // fixed label the wireless gas branch shows for "0", in which case it is grey.
                    if(holder.devValue != null) {
                        holder.devValue.setText(devInfo.commonValue);
                        if(!"正常".equals(devInfo.commonValue)) {
                            holder.devValue.setTextColor(Color.RED);
                        }else {
                            holder.devValue.setTextColor(Color.parseColor("#999999"));
                        }
                    } else {
                        holder.devValue.setText("?");
                        holder.devValue.setTextColor(Color.parseColor("#999999"));
                    }
                }else {
                    holder.closeText.setVisibility(View.GONE);
                    holder.studyText.setVisibility(View.GONE);
                    holder.devValue.setVisibility(View.GONE);
                }
            }
        }  else {
            holder.closeText.setVisibility(View.GONE);
            holder.studyText.setVisibility(View.GONE);
            holder.devValue.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Views looked up once at inflation and kept in the row's tag, together with the value view's
     * original text colours.
     */
    public class ViewHolder {
        public TextView devName;
        public TextView devValue;
        public ColorStateList defaultValueColors;
        public ImageView devImg;
        public TextView closeText;
        public TextView studyText;
    }
}
