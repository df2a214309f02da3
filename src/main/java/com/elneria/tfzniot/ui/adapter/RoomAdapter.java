/*
 * Binds a list of RoomInfo objects into RecyclerView rows that show each room's name, device
 * count, IR channel, picture, presence and VOC icons, and a block of up to four sensor readings.
 * onBindViewHolder fills the fixed views first. It then counts which of the th, hc, pm25 and ls
 * devices exist and passes the row to sensor1, sensor2, sensor3 or sensor4, which inflate
 * templates into the holder's sensorContainer and fill slots in the order th, hc, pm25, ls. Each
 * reading starts as a red "?" and becomes gray text only once its data object is present. Click
 * and long-click events go to an OnItemClickListener that must be registered through
 * setOnItemClickListener before the rows are bound.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.ToolUtil;

import java.util.ArrayList;

/**
 * Keeps the caller's list reference rather than copying it, so changes the caller makes to that
 * list appear once the caller triggers RecyclerView's usual notify calls.
 */
public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.MyViewHolder> {
    public final static int MODIFY_ROOM_NAME = 139810;
    public final static int MODIFY_ROOM_NUM = 209715;
    public final static int DEL_ROOM = 69905;

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<RoomInfo> elements;
    private Handler handler;
    private OnItemClickListener mOnItemClickListener;

    /**
     * elements may be null; getItemCount then reports zero rows and nothing is bound.
     */
    public RoomAdapter(Context context, ArrayList<RoomInfo> elements, Handler handler) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.elements = elements;
        this.handler = handler;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false resolves the row root's layout params against the
        // RecyclerView but leaves adding the row to RecyclerView itself.
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.room_item, parent,
                false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        //获取房间对象
        RoomInfo roomInfo = elements.get(position);

        // The name is shown as stored. The description line below turns the zero-based roomIrIndex
        // text into a one-based channel: count 3 with index "0" gives "设备: 3/IR: 1路". A
        // non-numeric index makes parseInt throw out of this bind.
        holder.roomNameText.setText(roomInfo.roomName);
        //房间描述： 1.4/IR: 1路
        holder.roomDescText.setText("设备: " + roomInfo.roomDevCount
                + "/IR: " + (Integer.parseInt(roomInfo.roomIrIndex) + 1) + "路");
        //设置房间背景图片
        int icon = ToolUtil.getDrawableIdByName(roomInfo.roomIcon);
        // A positive resource id for the icon name sets the picture; any other result clears the
        // image so a recycled row does not keep the previous room's picture.
        if (icon > 0) {
            holder.roomImg.setImageResource(icon);
        } else {
            holder.roomImg.setImageDrawable(null);
        }
        //人体感应，人体红外感应器
        if (roomInfo.bodySensorDevInfo != null) {
            // Visibility is set in both branches because holders are recycled; a room without this
            // device must hide an icon that an earlier room may have shown.
            holder.humanImg.setVisibility(View.VISIBLE);
            // hasHuman 1 and 0 select the two state icons; any other value, such as 2 or -1, shows
            // the question icon.
            if (roomInfo.bodySensorDevInfo.hasHuman == 1) {
                holder.humanImg.setImageResource(R.drawable.ic_human_induction_h);
            } else if (roomInfo.bodySensorDevInfo.hasHuman == 0) {
                holder.humanImg.setImageResource(R.drawable.ic_human_induction_d);
            } else {
                holder.humanImg.setImageResource(R.drawable.ic_human_induction_question);
            }
        } else {
            holder.humanImg.setVisibility(View.GONE);
        }
        //VOC 空气质量检测仪
        if (roomInfo.vocDevInfo != null) {
            holder.vocImg.setVisibility(View.VISIBLE);
            // Only the existence of the voc reading object is checked; its value is not shown on
            // this row.
            if (roomInfo.vocDevInfo.voc != null) {
                holder.vocImg.setImageResource(R.drawable.ic_voc_n);
            } else {
                holder.vocImg.setImageResource(R.drawable.ic_voc_question);
            }
        } else {
            holder.vocImg.setVisibility(View.GONE);
        }

        //先清除，然后根据所带的传感器数量绘制
        holder.sensorContainer.removeAllViews();

        //获取存在的传感器数量
        sensorCount = 0;
        // Each non-null device object counts once, so sensorCount ranges from 0 to 4, for example
        // 2 when only th and ls are present. The container was cleared just above so a recycled
        // holder does not stack the previous room's sensor rows under the new ones.
        if (roomInfo.thDevInfo != null) sensorCount++;
        if (roomInfo.hcDevInfo != null) sensorCount++;
        if (roomInfo.pm25DevInfo != null) sensorCount++;
        if (roomInfo.lsDevInfo != null) sensorCount++;

        // The count alone picks the layout: 0 leaves the container empty, 1 uses the single-slot
        // template, 2 one two-slot row, 3 two rows with the last slot hidden, 4 two full rows.
        // Each sensorN method relies on exactly that many devices being non-null.
        switch (sensorCount) {
            case 0:
                break;
            case 1:
                sensor1(holder, roomInfo);
                break;
            case 2:
                sensor2(holder, roomInfo);
                break;
            case 3:
                sensor3(holder, roomInfo);
                break;
            case 4:
                sensor4(holder, roomInfo);
                break;
        }

        //OnItemClick
        if (mOnItemClickListener != null) {
            // Listeners are attached only if one was registered before this bind, and they report
            // the position this row was bound with, not a position looked up at click time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });

            // Returning true consumes the long press, so no ordinary click is delivered after it.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, position);
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which keeps RecyclerView from calling onBindViewHolder at
        // all.
        return elements != null ? elements.size() : 0;
    }

    /**
     * Scratch value reset and refilled on every onBindViewHolder call just before the switch reads
     * it; it holds no state between rows.
     */
    int sensorCount;

    /**
     * Fills the single-slot template with the first present device in the order th, hc, pm25. The
     * final else reaches ls without a null check only because a count of one guarantees lsDevInfo
     * is the device present.
     */
    private void sensor1(MyViewHolder holder, RoomInfo roomInfo) {
        // With a null root the template's own root layout params are dropped; addView then gives
        // the view default params from sensorContainer.
        View view = mInflater.inflate(R.layout.sensor_temp_1, null);
        holder.sensorContainer.addView(view);

        if (roomInfo.thDevInfo != null) {
            // The holder's sensor fields are reassigned on each bind to the views just inflated,
            // so they refer only to the room most recently bound to this holder.
            holder.thImg = (ImageView) view.findViewById(R.id.sensor_img);
            holder.thText = (TextView) view.findViewById(R.id.sensor_text);

            holder.thImg.setImageResource(R.drawable.ic_humiture);
            // The red "?" is the no-data state; it is replaced by gray text only when the th
            // reading object exists.
            holder.thText.setText("?");
            holder.thText.setTextColor(Color.parseColor("#ff0000"));
            if (roomInfo.thDevInfo.th != null) {
                try {
                    Math.abs(Double.parseDouble(roomInfo.thDevInfo.th.temp));
                    Math.abs(Double.parseDouble(roomInfo.thDevInfo.th.hum));
                } catch (Exception e) {
                }

                // Text is built from the raw strings, so temp "25.5" and hum "60" give
                // "25.5℃/60%".
                holder.thText.setText(roomInfo.thDevInfo.th.temp + "℃/" + roomInfo.thDevInfo.th.hum + "%");
                holder.thText.setTextColor(Color.parseColor("#999999"));
            }
        } else if (roomInfo.hcDevInfo != null) {
            holder.hcImg = (ImageView) view.findViewById(R.id.sensor_img);
            holder.hcText = (TextView) view.findViewById(R.id.sensor_text);

            //甲醛
            holder.hcImg.setImageResource(R.drawable.ic_formaldehyde);
            holder.hcText.setText("?");
            holder.hcText.setTextColor(Color.parseColor("#ff0000"));
            if (roomInfo.hcDevInfo.hc != null) {
                // The hc value is shown as raw text with no unit, unlike pm25.
                holder.hcText.setText(roomInfo.hcDevInfo.hc.value1);
                holder.hcText.setTextColor(Color.parseColor("#999999"));
            }
        } else if (roomInfo.pm25DevInfo != null) {
            holder.pm25Img = (ImageView) view.findViewById(R.id.sensor_img);
            holder.pm25Text = (TextView) view.findViewById(R.id.sensor_text);

            holder.pm25Img.setImageResource(R.drawable.ic_pm25);
            holder.pm25Text.setText("?");
            holder.pm25Text.setTextColor(Color.parseColor("#ff0000"));
            if (roomInfo.pm25DevInfo.pm25 != null) {
                // The pm25 value gets the unit appended directly, so "35" becomes "35ug/m³".
                holder.pm25Text.setText(roomInfo.pm25DevInfo.pm25.value1 + "ug/m³");
                holder.pm25Text.setTextColor(Color.parseColor("#999999"));
            }
        } else {
            holder.lsImg = (ImageView) view.findViewById(R.id.sensor_img);
            holder.lsText = (TextView) view.findViewById(R.id.sensor_text);

            // The ls slot always uses the same lights_0 icon; only the text reflects the reading.
            holder.lsImg.setImageResource(R.drawable.ic_lights_0);
            holder.lsText.setText("?");
            holder.lsText.setTextColor(Color.parseColor("#ff0000"));
            if (roomInfo.lsDevInfo.ls != null) {
                String valueStatus = "";
                try {
                    int lsNum = Integer.parseInt(roomInfo.lsDevInfo.ls.value1);

                    // Thresholds: 2 or below gives 黑, 3 to 10 gives 暗, 11 to 99 gives 明, 100 and
                    // above gives 亮. For example "50" gives "明 50" and "-1" gives "黑 -1".
                    if (lsNum <= 2) {
                        valueStatus = "黑";
                    } else if (lsNum >= 3 && lsNum <= 10) {
                        valueStatus = "暗";
                    } else if (lsNum >= 11 && lsNum <= 99) {
                        valueStatus = "明";
                    } else {
                        valueStatus = "亮";
                    }
                } catch (Exception e) {
                }

                // If parsing failed, the label stays empty, so a value of "abc" renders as " abc"
                // with a leading space and gray color.
                holder.lsText.setText(valueStatus + " " + roomInfo.lsDevInfo.ls.value1);
                holder.lsText.setTextColor(Color.parseColor("#999999"));
            }
        }
    }

    /**
     * Fills one two-slot row. Slot 1 takes the first present device in the order th, hc, pm25, and
     * slot 2 the next present one after it; with exactly two present, each final else can only be
     * ls.
     */
    private void sensor2(MyViewHolder holder, RoomInfo roomInfo) {
        // The same two-slot template is also used by sensor3 and sensor4, which address slots
        // through the sensor1_* and sensor2_* ids.
        View view = mInflater.inflate(R.layout.sensor_temp_2, null);
        holder.sensorContainer.addView(view);

        if (roomInfo.thDevInfo != null) {
            // th, when present, always takes the first slot of the row.
            holder.thImg = (ImageView) view.findViewById(R.id.sensor1_img);
            holder.thText = (TextView) view.findViewById(R.id.sensor1_text);

            //温湿度
            holder.thImg.setImageResource(R.drawable.ic_humiture);
            holder.thText.setText("?");
            holder.thText.setTextColor(Color.parseColor("#ff0000"));
            if (roomInfo.thDevInfo.th != null) {
                try {
                    Math.abs(Double.parseDouble(roomInfo.thDevInfo.th.temp));
                    Math.abs(Double.parseDouble(roomInfo.thDevInfo.th.hum));
                } catch (Exception e) {
                }

                holder.thText.setText(roomInfo.thDevInfo.th.temp + "℃/" + roomInfo.thDevInfo.th.hum + "%");
                holder.thText.setTextColor(Color.parseColor("#999999"));
            }

            //第二个
            if (roomInfo.hcDevInfo != null) {
                // With th in slot 1, slot 2 takes hc if present, otherwise pm25, otherwise ls.
                holder.hcImg = (ImageView) view.findViewById(R.id.sensor2_img);
                holder.hcText = (TextView) view.findViewById(R.id.sensor2_text);

                //甲醛
                holder.hcImg.setImageResource(R.drawable.ic_formaldehyde);
                holder.hcText.setText("?");
                holder.hcText.setTextColor(Color.parseColor("#ff0000"));
                if (roomInfo.hcDevInfo.hc != null) {
                    holder.hcText.setText(roomInfo.hcDevInfo.hc.value1);
                    holder.hcText.setTextColor(Color.parseColor("#999999"));
                }
            } else if (roomInfo.pm25DevInfo != null) {
                holder.pm25Img = (ImageView) view.findViewById(R.id.sensor2_img);
                holder.pm25Text = (TextView) view.findViewById(R.id.sensor2_text);

                holder.pm25Img.setImageResource(R.drawable.ic_pm25);
                holder.pm25Text.setText("?");
                holder.pm25Text.setTextColor(Color.parseColor("#ff0000"));
                if (roomInfo.pm25DevInfo.pm25 != null) {
                    holder.pm25Text.setText(roomInfo.pm25DevInfo.pm25.value1 + "ug/m³");
                    holder.pm25Text.setTextColor(Color.parseColor("#999999"));
                }
            } else {
                holder.lsImg = (ImageView) view.findViewById(R.id.sensor2_img);
                holder.lsText = (TextView) view.findViewById(R.id.sensor2_text);

                holder.lsImg.setImageResource(R.drawable.ic_lights_0);
                holder.lsText.setText("?");
                holder.lsText.setTextColor(Color.parseColor("#ff0000"));
                if (roomInfo.lsDevInfo.ls != null) {
                    String valueStatus = "";
                    try {
                        int lsNum = Integer.parseInt(roomInfo.lsDevInfo.ls.value1);

                        if (lsNum <= 2) {
                            valueStatus = "黑";
                        } else if (lsNum >= 3 && lsNum <= 10) {
                            valueStatus = "暗";
                        } else if (lsNum >= 11 && lsNum <= 99) {
                            valueStatus = "明";
                        } else {
                            valueStatus = "亮";
                        }
                    } catch (Exception e) {
                    }

                    // Same ls label rule as in sensor1, for example "3" gives "暗 3".
                    holder.lsText.setText(valueStatus + " " + roomInfo.lsDevInfo.ls.value1);
                    holder.lsText.setTextColor(Color.parseColor("#999999"));
                }
            }
        } else if (roomInfo.hcDevInfo != null) {
            // Without th, hc takes slot 1, and the one remaining device, pm25 or ls, takes slot 2.
            holder.hcImg = (ImageView) view.findViewById(R.id.sensor1_img);
            holder.hcText = (TextView) view.findViewById(R.id.sensor1_text);

            holder.hcImg.setImageResource(R.drawable.ic_formaldehyde);
            holder.hcText.setText("?");
            holder.hcText.setTextColor(Color.parseColor("#ff0000"));
            // Same hc rule as elsewhere: raw value1, no unit, gray only when the reading exists.
            if (roomInfo.hcDevInfo.hc != null) {
                holder.hcText.setText(roomInfo.hcDevInfo.hc.value1);
                holder.hcText.setTextColor(Color.parseColor("#999999"));
            }

            if (roomInfo.pm25DevInfo != null) {
                holder.pm25Img = (ImageView) view.findViewById(R.id.sensor2_img);
                holder.pm25Text = (TextView) view.findViewById(R.id.sensor2_text);

                holder.pm25Img.setImageResource(R.drawable.ic_pm25);
                holder.pm25Text.setText("?");
                holder.pm25Text.setTextColor(Color.parseColor("#ff0000"));
                if (roomInfo.pm25DevInfo.pm25 != null) {
                    holder.pm25Text.setText(roomInfo.pm25DevInfo.pm25.value1 + "ug/m³");
                    holder.pm25Text.setTextColor(Color.parseColor("#999999"));
                }
            } else {
                holder.lsImg = (ImageView) view.findViewById(R.id.sensor2_img);
                holder.lsText = (TextView) view.findViewById(R.id.sensor2_text);

                holder.lsImg.setImageResource(R.drawable.ic_lights_0);
                holder.lsText.setText("?");
                holder.lsText.setTextColor(Color.parseColor("#ff0000"));
                if (roomInfo.lsDevInfo.ls != null) {
                    String valueStatus = "";
                    try {
                        int lsNum = Integer.parseInt(roomInfo.lsDevInfo.ls.value1);

                        if (lsNum <= 2) {
                            valueStatus = "黑";
                        } else if (lsNum >= 3 && lsNum <= 10) {
                            valueStatus = "暗";
                        } else if (lsNum >= 11 && lsNum <= 99) {
                            valueStatus = "明";
                        } else {
                            valueStatus = "亮";
                        }
                    } catch (Exception e) {
                    }

                    holder.lsText.setText(valueStatus + " " + roomInfo.lsDevInfo.ls.value1);
                    holder.lsText.setTextColor(Color.parseColor("#999999"));
                }
            }
        } else if (roomInfo.pm25DevInfo != null) {
            // Only pm25 and ls can remain here, so ls fills slot 2 without a null check on
            // lsDevInfo.
            holder.pm25Img = (ImageView) view.findViewById(R.id.sensor1_img);
            holder.pm25Text = (TextView) view.findViewById(R.id.sensor1_text);

            holder.pm25Img.setImageResource(R.drawable.ic_pm25);
            holder.pm25Text.setText("?");
            holder.pm25Text.setTextColor(Color.parseColor("#ff0000"));
            if (roomInfo.pm25DevInfo.pm25 != null) {
                holder.pm25Text.setText(roomInfo.pm25DevInfo.pm25.value1 + "ug/m³");
                holder.pm25Text.setTextColor(Color.parseColor("#999999"));
            }

            holder.lsImg = (ImageView) view.findViewById(R.id.sensor2_img);
            holder.lsText = (TextView) view.findViewById(R.id.sensor2_text);

            holder.lsImg.setImageResource(R.drawable.ic_lights_0);
            holder.lsText.setText("?");
            holder.lsText.setTextColor(Color.parseColor("#ff0000"));
            if (roomInfo.lsDevInfo.ls != null) {
                String valueStatus = "";
                try {
                    int lsNum = Integer.parseInt(roomInfo.lsDevInfo.ls.value1);

                    if (lsNum <= 2) {
                        valueStatus = "黑";
                    } else if (lsNum >= 3 && lsNum <= 10) {
                        valueStatus = "暗";
                    } else if (lsNum >= 11 && lsNum <= 99) {
                        valueStatus = "明";
                    } else {
                        valueStatus = "亮";
                    }
                } catch (Exception e) {
                }

                // An ls value of "100" lands in the last branch and renders as "亮 100".
                holder.lsText.setText(valueStatus + " " + roomInfo.lsDevInfo.ls.value1);
                holder.lsText.setTextColor(Color.parseColor("#999999"));
            }
        }
    }

    /**
     * Three devices need two two-slot rows with the second row's second slot hidden. Slots fill in
     * the order row 1 slot 1, row 1 slot 2, row 2 slot 1, taking devices in the order th, hc,
     * pm25, ls.
     */
    private void sensor3(MyViewHolder holder, RoomInfo roomInfo) {
        View view = mInflater.inflate(R.layout.sensor_temp_2, null);
        holder.sensorContainer.addView(view);

        View view2 = mInflater.inflate(R.layout.sensor_temp_2, null);
        // INVISIBLE, unlike GONE, keeps the hidden slot's space in the layout, so the one used
        // slot of row 2 keeps the same space it would have in a full row.
        view2.findViewById(R.id.sensor2_layout).setVisibility(View.INVISIBLE);
        holder.sensorContainer.addView(view2);

        // The cast works only because addView above already gave view2 default LinearLayout
        // params; the top margin from DensityUtil.dip2px(context, 12) separates the second row
        // from the first.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view2.getLayoutParams();
        lp.topMargin = DensityUtil.dip2px(context, 12);
        view2.setLayoutParams(lp);

        // With th present, exactly two of hc, pm25 and ls remain, and the branches below cover
        // each pair.
        if (roomInfo.thDevInfo != null) {
            holder.thImg = (ImageView) view.findViewById(R.id.sensor1_img);
            holder.thText = (TextView) view.findViewById(R.id.sensor1_text);

            //温湿度
            holder.thImg.setImageResource(R.drawable.ic_humiture);
            holder.thText.setText("?");
            holder.thText.setTextColor(Color.parseColor("#ff0000"));
            if (roomInfo.thDevInfo.th != null) {
                try {
                    Math.abs(Double.parseDouble(roomInfo.thDevInfo.th.temp));
                    Math.abs(Double.parseDouble(roomInfo.thDevInfo.th.hum));
                } catch (Exception e) {
                }

                holder.thText.setText(roomInfo.thDevInfo.th.temp + "℃/" + roomInfo.thDevInfo.th.hum + "%");
                holder.thText.setTextColor(Color.parseColor("#999999"));
            }

            //第二个
            if (roomInfo.hcDevInfo != null) {
                // With th in row 1 slot 1, hc, when present, takes row 1 slot 2.
                holder.hcImg = (ImageView) view.findViewById(R.id.sensor2_img);
                holder.hcText = (TextView) view.findViewById(R.id.sensor2_text);

                //甲醛
                holder.hcImg.setImageResource(R.drawable.ic_formaldehyde);
                holder.hcText.setText("?");
                holder.hcText.setTextColor(Color.parseColor("#ff0000"));
                if (roomInfo.hcDevInfo.hc != null) {
                    holder.hcText.setText(roomInfo.hcDevInfo.hc.value1);
                    holder.hcText.setTextColor(Color.parseColor("#999999"));
                }

                //第三个
                if (roomInfo.pm25DevInfo != null) {
                    // With th and hc in row 1, the third device goes to row 2 slot 1: pm25 if
                    // present, otherwise ls.
                    holder.pm25Img = (ImageView) view2.findViewById(R.id.sensor1_img);
                    holder.pm25Text = (TextView) view2.findViewById(R.id.sensor1_text);

                    holder.pm25Img.setImageResource(R.drawable.ic_pm25);
                    holder.pm25Text.setText("?");
                    holder.pm25Text.setTextColor(Color.parseColor("#ff0000"));
                    if (roomInfo.pm25DevInfo.pm25 != null) {
                        holder.pm25Text.setText(roomInfo.pm25DevInfo.pm25.value1 + "ug/m³");
                        holder.pm25Text.setTextColor(Color.parseColor("#999999"));
                    }
                } else {
                    holder.lsImg = (ImageView) view2.findViewById(R.id.sensor1_img);
                    holder.lsText = (TextView) view2.findViewById(R.id.sensor1_text);

                    holder.lsImg.setImageResource(R.drawable.ic_lights_0);
                    holder.lsText.setText("?");
                    holder.lsText.setTextColor(Color.parseColor("#ff0000"));
                    if (roomInfo.lsDevInfo.ls != null) {
                        String valueStatus = "";
                        try {
                            int lsNum = Integer.parseInt(roomInfo.lsDevInfo.ls.value1);

                            if (lsNum <= 2) {
                                valueStatus = "黑";
                            } else if (lsNum >= 3 && lsNum <= 10) {
                                valueStatus = "暗";
                            } else if (lsNum >= 11 && lsNum <= 99) {
                                valueStatus = "明";
                            } else {
                                valueStatus = "亮";
                            }
                        } catch (Exception e) {
                        }

                        holder.lsText.setText(valueStatus + " " + roomInfo.lsDevInfo.ls.value1);
                        holder.lsText.setTextColor(Color.parseColor("#999999"));
                    }
                }
            } else if (roomInfo.pm25DevInfo != null) {
                // th present and hc absent means pm25 and ls are both present: pm25 takes row 1
                // slot 2 and ls takes row 2 slot 1.
                holder.pm25Img = (ImageView) view.findViewById(R.id.sensor2_img);
                holder.pm25Text = (TextView) view.findViewById(R.id.sensor2_text);

                holder.pm25Img.setImageResource(R.drawable.ic_pm25);
                holder.pm25Text.setText("?");
                holder.pm25Text.setTextColor(Color.parseColor("#ff0000"));
                if (roomInfo.pm25DevInfo.pm25 != null) {
                    holder.pm25Text.setText(roomInfo.pm25DevInfo.pm25.value1 + "ug/m³");
                    holder.pm25Text.setTextColor(Color.parseColor("#999999"));
                }

                holder.lsImg = (ImageView) view2.findViewById(R.id.sensor1_img);
                holder.lsText = (TextView) view2.findViewById(R.id.sensor1_text);

                holder.lsImg.setImageResource(R.drawable.ic_lights_0);
                holder.lsText.setText("?");
                holder.lsText.setTextColor(Color.parseColor("#ff0000"));
                if (roomInfo.lsDevInfo.ls != null) {
                    String valueStatus = "";
                    try {
                        int lsNum = Integer.parseInt(roomInfo.lsDevInfo.ls.value1);

                        if (lsNum <= 2) {
                            valueStatus = "黑";
                        } else if (lsNum >= 3 && lsNum <= 10) {
                            valueStatus = "暗";
                        } else if (lsNum >= 11 && lsNum <= 99) {
                            valueStatus = "明";
                        } else {
                            valueStatus = "亮";
                        }
                    } catch (Exception e) {
                    }

                    // A value of "11" is the first to reach 明, giving "明 11".
                    holder.lsText.setText(valueStatus + " " + roomInfo.lsDevInfo.ls.value1);
                    holder.lsText.setTextColor(Color.parseColor("#999999"));
                }
            }
        } else if (roomInfo.hcDevInfo != null) {
            // Without th, hc, pm25 and ls must all be present, which is why pm25DevInfo and
            // lsDevInfo are used below without null checks.
            holder.hcImg = (ImageView) view.findViewById(R.id.sensor1_img);
            holder.hcText = (TextView) view.findViewById(R.id.sensor1_text);

            holder.hcImg.setImageResource(R.drawable.ic_formaldehyde);
            holder.hcText.setText("?");
            holder.hcText.setTextColor(Color.parseColor("#ff0000"));
            if (roomInfo.hcDevInfo.hc != null) {
                holder.hcText.setText(roomInfo.hcDevInfo.hc.value1);
                holder.hcText.setTextColor(Color.parseColor("#999999"));
            }

            holder.pm25Img = (ImageView) view.findViewById(R.id.sensor2_img);
            holder.pm25Text = (TextView) view.findViewById(R.id.sensor2_text);

            holder.pm25Img.setImageResource(R.drawable.ic_pm25);
            holder.pm25Text.setText("?");
            holder.pm25Text.setTextColor(Color.parseColor("#ff0000"));
            if (roomInfo.pm25DevInfo.pm25 != null) {
                holder.pm25Text.setText(roomInfo.pm25DevInfo.pm25.value1 + "ug/m³");
                holder.pm25Text.setTextColor(Color.parseColor("#999999"));
            }

            // ls is the last of the three here and always lands in row 2 slot 1.
            holder.lsImg = (ImageView) view2.findViewById(R.id.sensor1_img);
            holder.lsText = (TextView) view2.findViewById(R.id.sensor1_text);

            holder.lsImg.setImageResource(R.drawable.ic_lights_0);
            holder.lsText.setText("?");
            holder.lsText.setTextColor(Color.parseColor("#ff0000"));
            if (roomInfo.lsDevInfo.ls != null) {
                String valueStatus = "";
                try {
                    int lsNum = Integer.parseInt(roomInfo.lsDevInfo.ls.value1);

                    if (lsNum <= 2) {
                        valueStatus = "黑";
                    } else if (lsNum >= 3 && lsNum <= 10) {
                        valueStatus = "暗";
                    } else if (lsNum >= 11 && lsNum <= 99) {
                        valueStatus = "明";
                    } else {
                        valueStatus = "亮";
                    }
                } catch (Exception e) {
                }

                holder.lsText.setText(valueStatus + " " + roomInfo.lsDevInfo.ls.value1);
                holder.lsText.setTextColor(Color.parseColor("#999999"));
            }
        }
    }

    /**
     * All four devices exist when this runs, so only the reading objects are checked for null. th
     * and hc fill row 1, pm25 and ls fill row 2.
     */
    private void sensor4(MyViewHolder holder, RoomInfo roomInfo) {
        View view = mInflater.inflate(R.layout.sensor_temp_2, null);
        holder.sensorContainer.addView(view);

        View view2 = mInflater.inflate(R.layout.sensor_temp_2, null);
        // Unlike sensor3, both slots of the second row stay visible.
        holder.sensorContainer.addView(view2);

        // Same order rule as in sensor3: addView must come first so the layout params exist before
        // the cast and the 12 top margin.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view2.getLayoutParams();
        lp.topMargin = DensityUtil.dip2px(context, 12);
        view2.setLayoutParams(lp);

        holder.thImg = (ImageView) view.findViewById(R.id.sensor1_img);
        holder.thText = (TextView) view.findViewById(R.id.sensor1_text);

        holder.thImg.setImageResource(R.drawable.ic_humiture);
        holder.thText.setText("?");
        holder.thText.setTextColor(Color.parseColor("#ff0000"));
        if (roomInfo.thDevInfo.th != null) {
            try {
                Math.abs(Double.parseDouble(roomInfo.thDevInfo.th.temp));
                Math.abs(Double.parseDouble(roomInfo.thDevInfo.th.hum));
            } catch (Exception e) {
            }

            holder.thText.setText(roomInfo.thDevInfo.th.temp + "℃/" + roomInfo.thDevInfo.th.hum + "%");
            holder.thText.setTextColor(Color.parseColor("#999999"));
        }

        holder.hcImg = (ImageView) view.findViewById(R.id.sensor2_img);
        holder.hcText = (TextView) view.findViewById(R.id.sensor2_text);

        holder.hcImg.setImageResource(R.drawable.ic_formaldehyde);
        holder.hcText.setText("?");
        holder.hcText.setTextColor(Color.parseColor("#ff0000"));
        if (roomInfo.hcDevInfo.hc != null) {
            holder.hcText.setText(roomInfo.hcDevInfo.hc.value1);
            holder.hcText.setTextColor(Color.parseColor("#999999"));
        }

        holder.pm25Img = (ImageView) view2.findViewById(R.id.sensor1_img);
        holder.pm25Text = (TextView) view2.findViewById(R.id.sensor1_text);

        holder.pm25Img.setImageResource(R.drawable.ic_pm25);
        holder.pm25Text.setText("?");
        holder.pm25Text.setTextColor(Color.parseColor("#ff0000"));
        if (roomInfo.pm25DevInfo.pm25 != null) {
            holder.pm25Text.setText(roomInfo.pm25DevInfo.pm25.value1 + "ug/m³");
            holder.pm25Text.setTextColor(Color.parseColor("#999999"));
        }

        // ls takes the last slot, row 2 slot 2, the only place sensor2_* ids of the second row are
        // used.
        holder.lsImg = (ImageView) view2.findViewById(R.id.sensor2_img);
        holder.lsText = (TextView) view2.findViewById(R.id.sensor2_text);

        holder.lsImg.setImageResource(R.drawable.ic_lights_0);
        holder.lsText.setText("?");
        holder.lsText.setTextColor(Color.parseColor("#ff0000"));
        // Same thresholds as in the other methods: "10" gives "暗 10", while "99" gives "明 99".
        if (roomInfo.lsDevInfo.ls != null) {
            String valueStatus = "";
            try {
                int lsNum = Integer.parseInt(roomInfo.lsDevInfo.ls.value1);

                if (lsNum <= 2) {
                    valueStatus = "黑";
                } else if (lsNum >= 3 && lsNum <= 10) {
                    valueStatus = "暗";
                } else if (lsNum >= 11 && lsNum <= 99) {
                    valueStatus = "明";
                } else {
                    valueStatus = "亮";
                }
            } catch (Exception e) {
            }

            holder.lsText.setText(valueStatus + " " + roomInfo.lsDevInfo.ls.value1);
            holder.lsText.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Must be called before rows are bound; rows bound earlier keep whatever click setup they had
     * until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Both callbacks receive the row's root view and the position the row was bound with;
     * onItemLongClick runs in place of a click because the long press is consumed.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Holds the fixed views found once per inflated row. The sensor image and text fields start
     * null and are replaced only when a bind draws that device, so after a bind with fewer devices
     * they may still point at views from an earlier room.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView roomNameText, roomDescText;
        ImageView vocImg, humanImg, roomImg;
        LinearLayout sensorContainer;
        ImageView thImg;
        TextView thText;
        ImageView hcImg;
        TextView hcText;
        ImageView pm25Img;
        TextView pm25Text;
        ImageView lsImg;
        TextView lsText;

        /**
         * Looks up the fixed views once per inflated row so binds do not repeat findViewById for
         * them; the sensor slots are looked up in each bind because their templates are inflated
         * again every time.
         */
        public MyViewHolder(View view) {
            super(view);
            roomNameText = (TextView) view.findViewById(R.id.room_name_text);
            roomDescText = (TextView) view.findViewById(R.id.room_desc_text);
            vocImg = (ImageView) view.findViewById(R.id.voc_img);
            humanImg = (ImageView) view.findViewById(R.id.human_induction_img);
            roomImg = (ImageView) view.findViewById(R.id.room_img);
            sensorContainer = (LinearLayout) view.findViewById(R.id.sensor_container);
        }
    }
}
