/*
 * Shows infrared transmitters as 60dp rows, each with buttons to learn, rename, delete, remove
 * devices, query addresses and show a description. Renaming and deleting are handled in place: a
 * dialog confirms, DBManager writes the change, and the whole list is reloaded from the database
 * for the current dev_key through replaceAll. Learning, device removal and address queries are
 * only forwarded to listeners the host screen sets, the last two only for transmitters whose study
 * status is "Y". Rows are recycled via a ViewHolder tag, and every bind reattaches the click
 * handlers to the current item.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.ui.widget.customview.SimpleAlertDlg;
import com.elneria.tfzniot.ui.widget.customview.SimpleEditorDlg;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.List;

public class IntraredItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Same list object the caller passed; replaceAll empties and refills it rather than replacing
     * it.
     */
    private List<DevInfo> elements;
    /**
     * These use the adapter's own OnClickListener, which passes the DevInfo along with the view,
     * not View.OnClickListener.
     */
    private OnClickListener onStudyClickListener = null;
    private OnClickListener onRemoveDevsClickListener = null;
    private OnClickListener onQryAddrClickListener = null;

    public IntraredItemAdapter(Context context, List<DevInfo> elements) {
        this.context = context;
        this.elements = elements;
    }

    /**
     * Update data
     *
     * @param data
     */
    public void replaceAll(List<DevInfo> data) {
        // Reloads after a rename or delete land here, so any list the caller still holds reflects
        // the database contents afterwards.
        elements.clear();
        elements.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return elements == null ? 0 : elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements == null ? null : elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.setting_infrared_trans_item, null);
            // With no parent given to inflate, the 60dp row height has to be set explicitly.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context.getApplicationContext(), 60)));
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_text_view);
            viewHolder.studyBtn = (Button) convertView.findViewById(R.id.infrared_study);
            viewHolder.arrowImg = convertView.findViewById(R.id.arrow_img);
            viewHolder.editNameBtn = (Button) convertView.findViewById(R.id.edit_name);
            viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.remove_dev);
            viewHolder.removeDevsBtn = (Button) convertView.findViewById(R.id.remove_devs);
            viewHolder.qryAddrBtn = (Button) convertView.findViewById(R.id.qry_addrs);
            viewHolder.qryDescBtn = (Button) convertView.findViewById(R.id.qry_desc);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DevInfo item = elements.get(position);
        viewHolder.nameView.setText(item.deviceName);
        // A status of exactly "Y" counts as learned: the arrow shows and the study button hides;
        // any other value, including null, shows the study button instead.
        if ("Y".equals(item.deviceStudyStatus)) {
            viewHolder.arrowImg.setVisibility(View.VISIBLE);
            viewHolder.studyBtn.setVisibility(View.GONE);
        } else {
            viewHolder.arrowImg.setVisibility(View.GONE);
            viewHolder.studyBtn.setVisibility(View.VISIBLE);
        }
        // Handlers are reattached on each bind and capture the final item, so a recycled row
        // always acts on the transmitter it currently displays.
        viewHolder.studyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at tap time; without a registered listener the study button does
                // nothing.
                if (onStudyClickListener!= null) {
                    onStudyClickListener.onClick(view, item);
                }
            }
        });

        viewHolder.editNameBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SimpleEditorDlg editorDlg = new SimpleEditorDlg(context, "修改名称");
                editorDlg.setDefaultText(item.deviceName);
                editorDlg.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editorDlg.dismiss();
                    }});
                editorDlg.setOnOkListener(new SimpleEditorDlg.OnDlgOkListener() {
                    @Override
                    public void onClick(View v, String content) {
                        // The new name is written into the row's DevInfo before it is saved, then
                        // the list is rebuilt from the database for the current dev_key so the row
                        // shows what was stored.
                        item.deviceName = content;
                        DBManager.getInstance().updateDevName(item);
                        replaceAll(DBManager.getInstance().getAllInfraredTrans(BoniApplication.getInstance().dev_key));
                        editorDlg.dismiss();
                    }});
                editorDlg.showPopupWindow();
            }});

        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SimpleAlertDlg alertDlg = new SimpleAlertDlg(context, "是否删除该发射器");
                alertDlg.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDlg.dismiss();
                    }
                });

                alertDlg.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal happens only after the confirm button; cancel just closes the
                        // dialog. The reload then drops the deleted row from the list.
                        DBManager.getInstance().removeInfraredTrans(item);
                        replaceAll(DBManager.getInstance().getAllInfraredTrans(BoniApplication.getInstance().dev_key));
                        alertDlg.dismiss();
                    }
                });
                alertDlg.showPopupWindow();
            }
        });

        viewHolder.removeDevsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a registered listener and a study status of "Y" are required; otherwise the
                // tap is silently ignored.
                if (onRemoveDevsClickListener != null) {
                    if ("Y".equals(item.deviceStudyStatus)) {
                        onRemoveDevsClickListener.onClick(v, item);
                    }
                }
            }
        });
        viewHolder.qryAddrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onQryAddrClickListener != null) {
                    if ("Y".equals(item.deviceStudyStatus)) {
                        onQryAddrClickListener.onClick(v, item);
                    }
                }
            }
        });
        viewHolder.qryDescBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The description is shown as the dialog's message; both dialog buttons only close
                // it.
                final SimpleAlertDlg alertDlg = new SimpleAlertDlg(context, item.deviceDescription);
                alertDlg.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDlg.dismiss();
                    }
                });

                alertDlg.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDlg.dismiss();
                    }
                });
                alertDlg.showPopupWindow();

            }
        });


        return convertView;
    }

    public class ViewHolder {
        public TextView nameView;
        public Button studyBtn;
        public View arrowImg;
        public Button editNameBtn;
        public Button deleteBtn;
        public Button removeDevsBtn;
        public Button qryAddrBtn;
        public Button qryDescBtn;
    }

    /**
     * Setters may be called after rows exist, since each click handler reads its listener field
     * when tapped.
     */
    public void setOnStudyClickListener(OnClickListener onStudyClickListener) {
        this.onStudyClickListener = onStudyClickListener;
    }

    /**
     * Callback shared by the study, remove-devices and address-query taps; it receives the tapped
     * view and the row's DevInfo.
     */
    public interface OnClickListener {
        void onClick(View view, DevInfo object);
    }

    public void setOnRemoveDevsClickListener(OnClickListener onRemoveDevsClickListener) {
        this.onRemoveDevsClickListener = onRemoveDevsClickListener;
    }
    public void setOnQryAddrClickListener(OnClickListener onQryAddrClickListener) {
        this.onQryAddrClickListener = onQryAddrClickListener;
    }
}
