/*
 * Shows one infrared device's remote as a panel of movable buttons, and lets the user press,
 * arrange, add, delete and learn those buttons. initData loads the device's FuncInfo rows from
 * DBManager, turns each into a LayoutItem in layoutItemList, and hands that list to CustCtrlPanel.
 * curMode decides what a tap does: in control mode it sends the command, in learn mode it
 * re-learns the button. editBtn's label and click listener are swapped as the mode changes, and
 * refreshCurStat resets them from deviceRouteIndex. DevInfraredHelper calls report back through
 * callbacks, which post all view changes to simpleHandler.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.models.UdpBackBean;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.widget.customview.CustCtrlPanel;
import com.elneria.tfzniot.ui.widget.customview.InfraredCtrlAddItemDrawerMenu;
import com.elneria.tfzniot.ui.widget.customview.SimpleAlertDlg;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.linxin.DevInfraredHelper;
import com.elneria.tfzniot.utils.linxin.InfraredDevTool;
import com.elneria.tfzniot.utils.linxin.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustInfraredCtrlPanelActivity extends BaseActivity {
    private CustCtrlPanel custCtrlPanel;
    private DevInfo devInfo;
    private SceneInfo pattern;
    /**
     * Created with no Looper argument, so it posts to the thread that built the activity. Every
     * DevInfraredHelper callback posts here before it touches a view or dialog.
     */
    private Handler simpleHandler = new Handler();
    private TextView devNameText;
    private Button editBtn;
    private Button addItemBtn;

    /**
     * Header with wind, mode, temperature and on/off values. It is shown for route index 001,
     * hidden for other route indexes, and filled by refreshPanelValues.
     */
    private View airHeadPanel;
    private TextView windLevelView;
    private TextView modeView;
    private TextView tempValView;
    private TextView openCloseView;

    /**
     * Filled by initData in database order and passed to the panel. getCurFuncList and
     * handleIntoCustomerClickStudy pair the j-th entry with panel item j, so the order must match
     * the panel's indexes.
     */
    List<CustCtrlPanel.LayoutItem<?>> layoutItemList = new ArrayList<>();
    public boolean isEditPattern;
    private String roomIrIndex;

    public static final int PANEL_MODE_CTRL = 0;
    public static final int PANEL_MODE_EDIT = 1;
    public static final int PANEL_MODE_LEARN = 2;
    /**
     * Read by the tap handler: PANEL_MODE_CTRL sends a command, PANEL_MODE_LEARN re-learns, and
     * PANEL_MODE_EDIT falls through both branches, so a tap does nothing.
     */
    int curMode = PANEL_MODE_CTRL;

    /**
     * Reads the extras, binds the views, starts the header query for route index 001, and installs
     * the tap and edit-state listeners. initData reads custCtrlPanel and devInfo, which are set
     * here, so it depends on this running first.
     */
    @Override
    public void initView() {
        setContentView(R.layout.cust_infrared_ctrl_panel);
        Intent intent = getIntent();
        // With no extras, devInfo stays null and the block that sets the name and header is
        // skipped.
        if (intent.getExtras() != null) {
            Bundle data = intent.getExtras();
            devInfo = (DevInfo) data.getSerializable("dev_info");
            pattern = (SceneInfo) data.getSerializable("pattern");
            isEditPattern = data.getBoolean("isEditPattern", false);
            roomIrIndex = data.getString("roomIrIndex");
        }
        topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
        devNameText = (TextView) findViewById(R.id.dev_name);
        editBtn = (Button) findViewById(R.id.edit_btn);
        addItemBtn = (Button) findViewById(R.id.add_item_btn);

        airHeadPanel = findViewById(R.id.air_controller_panel_head);
        windLevelView = (TextView) findViewById(R.id.wind_level);
        modeView = (TextView) findViewById(R.id.mode);
        tempValView = (TextView) findViewById(R.id.temp_value);
        openCloseView = (TextView) findViewById(R.id.open_close);

        if (devInfo != null) {
            devNameText.setText(devInfo.deviceName);
            if ("001".equals(devInfo.deviceRouteIndex)) {
                airHeadPanel.setVisibility(View.VISIBLE);
                // Queried once when the screen opens. Success fills the header from cached state,
                // and failure only shows a toast.
                DevInfraredHelper.airQueryStat(this, devInfo, new DevInfraredHelper.UdpCallbackListener() {
                    @Override
                    public void success(final DevInfo devInfo) {
                        simpleHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshPanelValues(devInfo);
                            }
                        });
                    }

                    @Override
                    public void fail(UdpBackBean backBean) {
                        simpleHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CustInfraredCtrlPanelActivity.this, "查询状态失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            } else {
                airHeadPanel.setVisibility(View.GONE);
            }
        }

        custCtrlPanel = (CustCtrlPanel) findViewById(R.id.cust_ctrl_panel);
        // Route indexes 003 to 007 make the panel editable here. Other indexes leave the panel's
        // own default.
        if ("003".equals(devInfo.deviceRouteIndex) || "004".equals(devInfo.deviceRouteIndex) || "005".equals(devInfo.deviceRouteIndex) || "006".equals(devInfo.deviceRouteIndex) || "007".equals(devInfo.deviceRouteIndex)) {
            custCtrlPanel.setEditAble(true);
        }
        custCtrlPanel.setOnItemClick(new CustCtrlPanel.OnItemClick() {
            //普通控制
            @Override
            public void handle(CustCtrlPanel.LayoutItem layoutItem, final int index, View rawView, MotionEvent ev) {
                // In control mode the progress dialog is opened first, and every branch below
                // closes it, including the not-learned branch, which never contacts the device.
                if (curMode == PANEL_MODE_CTRL) {
                    final FuncInfo funcInfo = (FuncInfo) layoutItem.targetObj;
                    //发送指令
                    showMyProgress2Dialog("正在发送指令...");
                    // A button that isFuncStudy reports as not learned is not sent. The user gets
                    // the 按键未学习 toast instead.
                    if (DevInfraredHelper.isFuncStudy(devInfo, funcInfo)) {
                        DevInfraredHelper.control(CustInfraredCtrlPanelActivity.this, devInfo, funcInfo, new DevInfraredHelper.UdpCallbackListener() {
                            @Override
                            public void success(final DevInfo devInfo) {
                                simpleHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeMyProgress2Dialog();
                                        // The header exists only for route index 001, so other
                                        // devices skip the refresh after a successful command.
                                        if ("001".equals(devInfo.deviceRouteIndex)) {
                                            refreshPanelValues(devInfo);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void fail(UdpBackBean backBean) {
                                simpleHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeMyProgress2Dialog();
                                        Toast.makeText(CustInfraredCtrlPanelActivity.this, "控制失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                    } else {
                        closeMyProgress2Dialog();
                        Toast.makeText(CustInfraredCtrlPanelActivity.this, "按键未学习", Toast.LENGTH_LONG).show();
                    }
                } else if (curMode == PANEL_MODE_LEARN) {
                    //重新学习
                    final FuncInfo funcInfo = (FuncInfo) layoutItem.targetObj;
                    // A null or empty funcStorageVal counts as not learned, and that button goes
                    // straight to learning. A learned button needs confirmation, then a clearBtn
                    // call, and learning restarts only after the clear succeeds.
                    if (funcInfo.funcStorageVal != null && funcInfo.funcStorageVal.length() > 0) {
                        final SimpleAlertDlg simpleAlertDlg = new SimpleAlertDlg(CustInfraredCtrlPanelActivity.this, "清除学习状态并重新学习？");
                        simpleAlertDlg.setOnCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                simpleAlertDlg.dismiss();
                            }
                        });
                        simpleAlertDlg.setOnOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showMyProgressDialog("正在清除学习状态，请稍候。。。");
                                DevInfraredHelper.clearBtn(CustInfraredCtrlPanelActivity.this, devInfo, funcInfo, new DevInfraredHelper.UdpCallbackListener() {
                                    @Override
                                    public void success(DevInfo devInfo) {
                                        simpleHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // After the clear succeeds, the item gets the
                                                // not-learned icon and a red label, matching how
                                                // buildLayoutItemByFuncInfo marks unlearned buttons.
                                                // Learning then restarts for the same index.
                                                custCtrlPanel.actionItem(index, CustCtrlPanel.ICON_TYPE_NOSTUDY, true);
                                                custCtrlPanel.modifyItemView(index, new CustCtrlPanel.OnItemLayoutChange() {
                                                    @Override
                                                    public void change(View view) {
                                                        TextView labelView = (TextView) view.findViewById(R.id.text);
                                                        labelView.setTextColor(Color.parseColor("#ff0000"));
                                                    }
                                                });
                                                custCtrlPanel.refreshPanel();
                                                closeMyProgressDialog();
                                                handleMoreClickStudy(funcInfo, index);
                                            }
                                        });
                                    }

                                    @Override
                                    public void fail(UdpBackBean backBean) {
                                        simpleHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeMyProgressDialog();
                                                Toast.makeText(CustInfraredCtrlPanelActivity.this, "清除学习状态失败", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                                // The dialog closes as soon as the clear request is sent, without
                                // waiting for the reply. The result shows through the progress
                                // dialog and toasts.
                                simpleAlertDlg.dismiss();
                            }
                        });
                        simpleAlertDlg.showPopupWindow();
                    } else {
                        handleMoreClickStudy(funcInfo, index);
                    }
                }
            }
        });
        //编辑模式切换
        custCtrlPanel.setOnEditStatChange(new CustCtrlPanel.OnEditStatChange() {
            @Override
            public void handle(boolean isEdit) {
                // Only entering edit is handled here. Leaving edit happens in the 完成 click below,
                // which calls setEdit(false) itself.
                if (isEdit) {
                    //进入编辑状态
                    curMode = PANEL_MODE_EDIT;
                    editBtn.setText("完成");
                    // 完成 first copies each item's current x and y into its FuncInfo, then writes
                    // every FuncInfo back with updateDevFunc. After that it leaves edit mode,
                    // hides the add button, and lets refreshCurStat reinstall editBtn's normal
                    // label and listener.
                    editBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<FuncInfo> funcInfoList = new ArrayList<FuncInfo>();
                            for (CustCtrlPanel.LayoutItem<?> layoutItem : layoutItemList) {
                                FuncInfo funcInfo = (FuncInfo) layoutItem.targetObj;
                                funcInfo.modifyPosition(layoutItem.x, layoutItem.y);
                                funcInfoList.add(funcInfo);
                            }
                            for (FuncInfo funcInfo : funcInfoList) {
                                DBManager.getInstance().updateDevFunc(funcInfo);
                            }
                            custCtrlPanel.setEdit(false);
                            curMode = PANEL_MODE_CTRL;
                            addItemBtn.setVisibility(View.GONE);
                            refreshCurStat();
                        }
                    });
                    addItemBtn.setVisibility(View.VISIBLE);

                    //按钮全部显示可删除标识
                    custCtrlPanel.actionAll(CustCtrlPanel.ICON_TYPE_DELETE);
                    //每个按钮的具体操作
                    custCtrlPanel.setOnItemAction(CustCtrlPanel.ICON_TYPE_DELETE, new CustCtrlPanel.OnItemAction() {
                        // A learned button is deleted on the device first, and the panel item is
                        // removed only when delBtn succeeds. An unlearned button is removed from
                        // the list by index at once and its custom row is dropped from the
                        // database. Both branches return true, the remote one before the device
                        // replies.
                        @Override
                        public boolean handle(final List<CustCtrlPanel.LayoutItem<?>> layoutItemList, final CustCtrlPanel.LayoutItem layoutItem, final int index) {
                            FuncInfo funcInfo = (FuncInfo) layoutItem.targetObj;
                            if (funcInfo.funcStorageVal != null && funcInfo.funcStorageVal.length() > 0) {
                                //通知设备删除按键
                                showMyProgressDialog("正在删除按钮，请稍候。。。");
                                DevInfraredHelper.delBtn(CustInfraredCtrlPanelActivity.this, devInfo, funcInfo, new DevInfraredHelper.UdpCallbackListener() {
                                    @Override
                                    public void success(DevInfo devInfo) {
                                        // The item captured when the delete icon was tapped is
                                        // removed on the UI thread, inside the posted runnable.
                                        simpleHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                layoutItemList.remove(layoutItem);
                                                custCtrlPanel.refreshPanel();
                                                closeMyProgressDialog();
                                                Toast.makeText(CustInfraredCtrlPanelActivity.this, "删除按钮成功", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void fail(UdpBackBean backBean) {
                                        simpleHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeMyProgressDialog();
                                                Toast.makeText(CustInfraredCtrlPanelActivity.this, "删除按钮失败", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                            } else {
                                //本地删除
                                layoutItemList.remove(index);
                                DBManager.getInstance().removeCustomDevFunc(funcInfo.funcId);
                            }
                            return true;
                        }
                    });
                }
            }
        });

        // The panel starts in control mode, whatever the listeners above might set later.
        curMode = PANEL_MODE_CTRL;

    }

    /**
     * Learns a single button at the given panel index while a progress dialog asks the user to
     * press the remote. On success the item gets the learned icon and a black label. On failure
     * the item stays as it was and only a retry toast is shown.
     */
    private void handleMoreClickStudy(final FuncInfo funcInfo, final int index) {
        showMyProgressDialog("正在学习，请点击遥控器上的按钮...");
        DevInfraredHelper.custBtnStudy(this, devInfo, funcInfo, new DevInfraredHelper.UdpCallbackListener() {
            @Override
            public void success(DevInfo devInfo) {
                simpleHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeMyProgressDialog();
                        Toast.makeText(CustInfraredCtrlPanelActivity.this, "学习成功", Toast.LENGTH_LONG).show();

                        custCtrlPanel.actionItem(index, CustCtrlPanel.ICON_TYPE_STUDY, true);
                        custCtrlPanel.modifyItemView(index, new CustCtrlPanel.OnItemLayoutChange() {
                            @Override
                            public void change(View view) {
                                TextView labelView = (TextView) view.findViewById(R.id.text);
                                labelView.setTextColor(Color.parseColor("#000000"));
                            }
                        });
                    }
                });

            }

            @Override
            public void fail(UdpBackBean backBean) {
                simpleHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeMyProgressDialog();
                        Toast.makeText(CustInfraredCtrlPanelActivity.this, "学习按钮失败，请重试", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * 刷新空调状态值
     *
     * @param devInfo
     */
    private void refreshPanelValues(DevInfo devInfo) {
        //获取缓存值
        Map<String, Object> devParams = InfraredDevTool.getDevCacheStat(devInfo.deviceId);
        // Reads the cached state for this deviceId, not the DevInfo passed in, and parses it into
        // temp, mode, wind and openClose entries. Each value is cast to String before display.
        Map<String, Object> parseDevParams = InfraredDevTool.parseAirParam(devParams);
        tempValView.setText((String) parseDevParams.get("temp"));
        modeView.setText((String) parseDevParams.get("mode"));
        windLevelView.setText((String) parseDevParams.get("wind"));
        // Only an exact "A1" shows 开. A missing value or any other value shows 关.
        String openClose = "A1".equals(parseDevParams.get("openClose")) ? "开" : "关";
        openCloseView.setText(openClose);
    }

    /**
     * 执行一键学习，
     */
    private void handleOneClickStudy() {
        // Closes whatever progress dialog is open, such as the address dialog from refreshCurStat,
        // before showing the learning prompt. It is posted because the storage success callback
        // calls this method without posting.
        final Runnable progressShow = new Runnable() {
            @Override
            public void run() {
                closeMyProgressDialog();
                showMyProgressDialog("学习中，请按遥控器电源键");
            }
        };
        simpleHandler.post(progressShow);

        // Learns the whole device in one step. On success refreshCurStat runs again, so editBtn's
        // label follows the device's learned status.
        DevInfraredHelper.oneClickStudy(this, devInfo, new DevInfraredHelper.UdpCallbackListener() {
            @Override
            public void success(DevInfo devInfo) {
                simpleHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCurStat();
                        closeMyProgressDialog();
                        Toast.makeText(CustInfraredCtrlPanelActivity.this, "学习成功", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void fail(final UdpBackBean backBean) {
                simpleHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeMyProgressDialog();
                        // The failure toast appends the reply's resultCode and resultMess, for
                        // example "学习失败，" + code + ":" + message.
                        Toast.makeText(CustInfraredCtrlPanelActivity.this, "学习失败，" + backBean.resultCode + ":" + backBean.resultMess, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

    }

    /**
     * Enters per-button learn mode. Turning editing off leaves taps with the learn branch of the
     * tap handler. Each button is then badged as learned or not learned by its position in
     * getCurFuncList.
     */
    private void handleIntoCustomerClickStudy() {
        curMode = PANEL_MODE_LEARN;
        custCtrlPanel.setEditAble(false);
        List<FuncInfo> funcInfoList = getCurFuncList();

        for (int j = 0; j < funcInfoList.size(); j++) {
            FuncInfo funcInfo = funcInfoList.get(j);
            // A null or empty funcStorageVal counts as not learned.
            custCtrlPanel.actionItem(j, funcInfo.funcStorageVal != null && funcInfo.funcStorageVal.length() > 0 ? CustCtrlPanel.ICON_TYPE_STUDY : CustCtrlPanel.ICON_TYPE_NOSTUDY, true);
        }
        editBtn.setText("完成");
        // 完成 calls actionItem with false on every index, returns to control mode, makes the panel
        // editable again, and lets refreshCurStat restore editBtn.
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<FuncInfo> funcInfoList = getCurFuncList();
                for (int j = 0; j < funcInfoList.size(); j++) {
                    custCtrlPanel.actionItem(j, CustCtrlPanel.ICON_TYPE_DELETE, false);
                }
                curMode = PANEL_MODE_CTRL;
                custCtrlPanel.setEditAble(true);
                refreshCurStat();
            }
        });
    }


    /**
     * Clears all item badges, then sets editBtn by route index. 001 and 002 learn the whole device
     * in one step, and their label follows deviceStudyStatus. 003 to 007 learn button by button,
     * and their label follows whether every button is learned. For any other index, editBtn's
     * label and listener are left as they were.
     */
    private void refreshCurStat() {
        //先移除所有按钮角标
        custCtrlPanel.disActionAll();
        if ("001".equals(devInfo.deviceRouteIndex) || "002".equals(devInfo.deviceRouteIndex)) {
            //查看状态,判断是否学习
            if ("Y".equals(devInfo.deviceStudyStatus)) {
                //已学习
                editBtn.setText("重新学习");
            } else {
                //未学习
                editBtn.setText("一键学习");
            }
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A device without an address gets one from storage first, and learning starts
                    // only after that succeeds. A device that already has an address goes straight
                    // to learning.
                    if (!DevInfraredHelper.isAddrGot(devInfo)) {
                        //获取地址
                        showMyProgressDialog("正在获取地址，请稍候。。。");
                        DevInfraredHelper.storage(CustInfraredCtrlPanelActivity.this, devInfo, new DevInfraredHelper.UdpCallbackListener() {
                            @Override
                            public void success(DevInfo devInfo) {
                                // Not posted here, because handleOneClickStudy posts its own
                                // dialog change. That change also closes the address dialog opened
                                // above.
                                handleOneClickStudy();
                            }

                            @Override
                            public void fail(final UdpBackBean backBean) {
                                simpleHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeMyProgressDialog();
                                        Toast.makeText(CustInfraredCtrlPanelActivity.this, "获取地址失败，" + backBean.resultCode + ":" + backBean.resultMess, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                    } else {
                        handleOneClickStudy();
                    }
                }
            });
        } else if ("003".equals(devInfo.deviceRouteIndex) || "004".equals(devInfo.deviceRouteIndex) || "005".equals(devInfo.deviceRouteIndex) || "006".equals(devInfo.deviceRouteIndex) || "007".equals(devInfo.deviceRouteIndex)) {
            //查看状态,判断是否都学习
            if (DevInfraredHelper.isAllFuncStudy(getCurFuncList())) {
                //都学习
                editBtn.setText("重新学习");
            } else {
                editBtn.setText("学习模式");
            }
            // Same address check as the one-step branch, but success enters per-button learn mode.
            // That step changes views, so it is posted to simpleHandler.
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DevInfraredHelper.isAddrGot(devInfo)) {
                        //获取地址
                        showMyProgressDialog("正在获取地址，请稍候。。。");
                        DevInfraredHelper.storage(CustInfraredCtrlPanelActivity.this, devInfo, new DevInfraredHelper.UdpCallbackListener() {
                            @Override
                            public void success(DevInfo devInfo) {
                                simpleHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeMyProgressDialog();
                                        //选择进入模式
                                        handleIntoCustomerClickStudy();
                                    }
                                });
                            }

                            @Override
                            public void fail(final UdpBackBean backBean) {
                                simpleHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeMyProgressDialog();
                                        Toast.makeText(CustInfraredCtrlPanelActivity.this, "获取地址失败，" + backBean.resultCode + ":" + backBean.resultMess, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                    } else {
                        //选择进入模式
                        handleIntoCustomerClickStudy();
                    }
                }
            });
        }
    }

    /**
     * Builds a new list on every call, in layoutItemList order, by casting each item's targetObj
     * to FuncInfo.
     */
    private List<FuncInfo> getCurFuncList() {
        List<FuncInfo> funcInfoList = new ArrayList<>();
        for (CustCtrlPanel.LayoutItem<?> l : layoutItemList) {
            funcInfoList.add((FuncInfo) l.targetObj);
        }
        return funcInfoList;
    }


    /**
     * Inflates one button view with the function's name and its drawable, looked up as "ic_" +
     * funcType. Unlearned functions get a red label and learned ones a black label. Returns null
     * when no LayoutInflater is available.
     */
    private CustCtrlPanel.LayoutItem<?> buildLayoutItemByFuncInfo(FuncInfo funcInfo) {
        CustCtrlPanel.LayoutItem item = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.infrared_ctrl_item, null);
            TextView labelView = (TextView) view.findViewById(R.id.text);
            labelView.setText(funcInfo.funcName);
            if (!DevInfraredHelper.isFuncStudy(devInfo, funcInfo)) {
                //未学习
                labelView.setTextColor(Color.parseColor("#ff0000"));
            } else {
                labelView.setTextColor(Color.parseColor("#000000"));
            }
            ((ImageView) view.findViewById(R.id.icon_content)).setImageResource(ResourceUtil.getResourceIdByName(CustInfraredCtrlPanelActivity.this, "ic_" + funcInfo.funcType, "drawable"));
            // Measured with no size limits, so the view has its measured size before it goes to
            // the panel.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int[] posInfo = funcInfo.getPosInfo();
            // posInfo holds two corners, and width and height are their differences. For example,
            // {10, 20, 110, 70} places the item at x 10, y 20 with width 100 and height 50.
            item = new CustCtrlPanel.LayoutItem(posInfo[0], posInfo[1], view, posInfo[2] - posInfo[0], posInfo[3] - posInfo[1], funcInfo);
        }
        return item;
    }

    @Override
    public void initData() {
        // Loads the stored functions for this device and skips any item that could not be built.
        // The list goes to the panel before refreshCurStat, which reads it through getCurFuncList.
        List<FuncInfo> funcInfoList = DBManager.getInstance().qryFuncs(devInfo.deviceId);
        for (FuncInfo funcInfo : funcInfoList) {
            CustCtrlPanel.LayoutItem<?> layoutItem = buildLayoutItemByFuncInfo(funcInfo);
            if (layoutItem != null) {
                layoutItemList.add(layoutItem);
            }
        }
        custCtrlPanel.setLayoutItems(layoutItemList);

        refreshCurStat();
    }

    public void back(View view) {
        finish();
    }

    /**
     * Lets the user pick a new function from a drawer menu filtered by route index. The function
     * is built into a panel item, and it is saved to the database only when the panel accepts it.
     */
    public void handleAddItem(View view) {
        InfraredCtrlAddItemDrawerMenu drawerMenu = new InfraredCtrlAddItemDrawerMenu(this, devInfo.deviceRouteIndex);
        drawerMenu.setOnChooseItemListener(new InfraredCtrlAddItemDrawerMenu.OnChooseItemListener() {
            @Override
            public void choose(FuncInfo funcInfo) {
                // A null item list, or a list already at 40 or more items, rejects the pick. With
                // 40 buttons the 40-button toast shows and nothing is added.
                if (custCtrlPanel.getLayoutItems() == null || custCtrlPanel.getLayoutItems().size() >= 40) {
                    Toast.makeText(ctx, "按钮不能超过40个", Toast.LENGTH_LONG).show();
                    return;
                }
                // deviceId is set before the item is built and saved, so the new database row
                // belongs to this device.
                funcInfo.deviceId = devInfo.deviceId;
                CustCtrlPanel.LayoutItem layoutItem = buildLayoutItemByFuncInfo(funcInfo);
                boolean isAddSuccess = custCtrlPanel.addItem(layoutItem);
                // addItem returning false means the panel had no room. Nothing is saved and the
                // 放不下更多按钮 toast is shown.
                if (!isAddSuccess) {
                    Toast.makeText(ctx, "放不下更多按钮", Toast.LENGTH_LONG).show();
                } else {
                    DBManager.getInstance().addDevFunc(funcInfo);
                    // Delete badges are reapplied to every item, so the new button gets one like
                    // the rest.
                    custCtrlPanel.actionAll(CustCtrlPanel.ICON_TYPE_DELETE);
                }
            }
        });
        drawerMenu.showPopupWindow();
    }
}
