/*
 * Lists the infrared transmitters stored for the current dev_key and lets the user add, learn,
 * query and clear them. initData loads the rows from DBManager into dataList and hands them to
 * IntraredItemAdapter. bindItemListener then wires the adapter's per-row learn, query-address and
 * clear buttons. Learning runs on ThreadPool, calls InfraredNewTool synchronously, writes the
 * returned device fields to the database and reloads the list; query and clear go through
 * DevInfraredHelper callbacks. Any UI work from those paths is posted through simpleHandler, and
 * tapping a row opens InfraredDevManagerActivity only once that transmitter has been learned.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.UdpBackBean;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.IntraredItemAdapter;
import com.elneria.tfzniot.ui.widget.customview.SimpleAlertDlg;
import com.elneria.tfzniot.ui.widget.customview.SimpleEditorDlg;
import com.elneria.tfzniot.ui.widget.customview.SimpleWheelDlg;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.linxin.DevInfraredHelper;
import com.elneria.tfzniot.utils.linxin.InfraredNewTool;
import com.elneria.tfzniot.utils.linxin.LangUtil;
import com.elneria.tfzniot.utils.linxin.ThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 功能: 红外转发器列表界面
 */
public class InfraredTransActivity extends BaseActivity {
    /**
     * Created once with dataList in initData; later reloads go through replaceAll, so the same
     * adapter instance stays bound to itemList.
     */
    IntraredItemAdapter adapter;
    ListView itemList;

    /**
     * Rows read by the item click handler; a ListView position indexes straight into this list, so
     * it has to hold the rows in the order the adapter shows them.
     */
    List<DevInfo> dataList;


    @Override
    public void initView() {
        setContentView(R.layout.setting_infrared_trans);
        itemList = (ListView) findViewById(R.id.item_list);
    }

    @Override
    public void initData() {
        // Loads only the transmitters belonging to the current dev_key.
        dataList = DBManager.getInstance().getAllInfraredTrans(BoniApplication.getInstance().dev_key);
        adapter = new IntraredItemAdapter(this, dataList);

        bindItemListener();

        itemList.setAdapter(adapter);
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a transmitter whose deviceStudyStatus is "Y", which a successful learn
                // sets, opens the manager screen, with its deviceCode passed under TRANS_CODE;
                // taps on unlearned rows do nothing.
                if ("Y".equals(dataList.get(position).deviceStudyStatus)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TRANS_CODE", dataList.get(position).deviceCode);
                    jumpToPage(InfraredDevManagerActivity.class, bundle, false);
                }
            }
        });
    }


    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the main looper; the worker thread and helper callbacks use it to reach dialogs, toasts
     * and the adapter.
     */
    Handler simpleHandler = new Handler();

    /**
     * Registers three row-button handlers on the adapter: learn, query stored addresses, and clear
     * stored devices. Each handler receives the DevInfo of the row that was tapped.
     */
    private void bindItemListener() {
        adapter.setOnStudyClickListener(new IntraredItemAdapter.OnClickListener() {
            @Override
            public void onClick(View v, final DevInfo item) {
                // 开始学习
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a ThreadPool thread, so the progress dialog is posted to the
                        // main thread before the blocking study call below.
                        simpleHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String stuMsg = "zaiot".equals("souxin") ? "长按红外发射器，自动配对学习" : "正在学习，请按红外发射器上的按钮...";
                                showMyProgressDialog(stuMsg);
                            }
                        });
                        // Blocks this worker thread until the tool returns a UdpBackBean, whose
                        // resultCode and resultMess describe the outcome of the study request for
                        // this item.
                        final UdpBackBean backBean = InfraredNewTool.getInstance(InfraredTransActivity.this).run(item, null, "study_infrareGate_2", "getIP", "");
                        // Success needs a resultCode starting with "1", so "100" passes while
                        // null, "" or "000" fail; on failure the dialog is closed, and a null code
                        // appears as "null" in the toast text.
                        if (backBean.resultCode == null || !backBean.resultCode.startsWith("1")) {
                            simpleHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    closeMyProgressDialog();
                                    Toast.makeText(InfraredTransActivity.this, "学习失败，" + backBean.resultCode + ":" + backBean.resultMess, Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                        // A success code that comes without a result map is still treated as a
                        // failure and gets the same message.
                        Map<String, Object> resultMap = backBean.getResultMap();
                        if (resultMap == null) {
                            simpleHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    closeMyProgressDialog();
                                    Toast.makeText(InfraredTransActivity.this, "学习失败，" + backBean.resultCode + ":" + backBean.resultMess, Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                        // Copies the address, code, route index, storage index and description
                        // reported by the transmitter onto the row item, reading each key from the
                        // result map.
                        item.deviceIp = LangUtil.getMapStrVal(resultMap, "device_ip");
                        item.deviceCode = LangUtil.getMapStrVal(resultMap, "device_code");
                        item.deviceRouteIndex = LangUtil.getMapStrVal(resultMap, "device_route_index");
                        item.deviceStorageIndex = LangUtil.getMapStrVal(resultMap, "device_storage_index");
                        item.deviceDescription = LangUtil.getMapStrVal(resultMap, "device_description");
                        // Marking the row as learned is what lets the list click handler open it
                        // afterwards.
                        item.deviceStudyStatus = "Y";
                        // Persisted on the worker thread before the UI runnable is posted, so the
                        // reload below reads the updated record.
                        DBManager.getInstance().updateDevConfig(item);
                        simpleHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                closeMyProgressDialog();
                                Toast.makeText(InfraredTransActivity.this, "学习成功", Toast.LENGTH_LONG).show();
                                // Rebuilds the rows from the database rather than from item, so
                                // the list shows what was actually stored.
                                adapter.replaceAll(DBManager.getInstance().getAllInfraredTrans(BoniApplication.getInstance().dev_key));
                            }
                        });
                    }
                });
            }
        });

        adapter.setOnQryAddrClickListener(new IntraredItemAdapter.OnClickListener() {
            @Override
            public void onClick(View v, final DevInfo item) {
                // Wheel choices map a three-digit type code to its label; "001" is preselected.
                final ArrayMap<String, String> keyMap = new ArrayMap<>();
                keyMap.put("001", "一键空调");
                keyMap.put("002", "一键风扇");
                keyMap.put("003", "自定义电视");
                keyMap.put("004", "自定义机顶盒");
                keyMap.put("005", "自定义空调");
                keyMap.put("006", "自定义风扇");
                keyMap.put("007", "其他自定义");
                final SimpleWheelDlg editorDlg = new SimpleWheelDlg(InfraredTransActivity.this, "设置查询的设备类型", keyMap);
                editorDlg.setDefaultValue("001");
                editorDlg.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editorDlg.dismiss();
                    }
                });
                editorDlg.setOnOkListener(new SimpleWheelDlg.OnDlgOkListener() {
                    @Override
                    public void onClick(View v, String editContent) {
                        // Only a value found in this code list is accepted; anything else,
                        // including null, falls through to the "device type does not exist" toast.
                        String[] typeArr = new String[]{"001", "002", "003", "004", "005", "006", "007", "008", "009"};
                        boolean isTypeExist = false;
                        for (String type : typeArr) {
                            if (type.equals(editContent)) {
                                isTypeExist = true;
                                break;
                            }
                        }
                        if (isTypeExist) {
                            // Collects the lines from both query rounds; it is final so that the
                            // nested callbacks can append to it.
                            final List<String> totalResultList = new ArrayList<>();
                            showMyProgressDialog("查询保存的" + editContent + "设备地址，请稍候...");
                            // Queries with argument 1 first. The second query, with argument 2, is
                            // started only from this success callback, so its lines come after the
                            // first round's and a failure here skips it.
                            DevInfraredHelper.queryAddr(InfraredTransActivity.this, item, editContent, 1, new DevInfraredHelper.QryAddrCallbackListener() {
                                @Override
                                public void success(DevInfo devInfo, List<String> resultList) {
                                    totalResultList.addAll(resultList);
                                    DevInfraredHelper.queryAddr(InfraredTransActivity.this, item, editContent, 2, new DevInfraredHelper.QryAddrCallbackListener() {
                                        @Override
                                        public void success(DevInfo devInfo, List<String> resultList) {
                                            totalResultList.addAll(resultList);
                                            // Closing the progress dialog and building the alert
                                            // are posted, so they run on the main thread whichever
                                            // thread delivers this callback.
                                            simpleHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    closeMyProgressDialog();
                                                    // 弹窗提示
                                                    String showStr = "";
                                                    // Joins the lines with a trailing newline each, e.g.
                                                    // ["a", "b"] gives "a\nb\n"; no lines gives an empty
                                                    // alert.
                                                    for (String itemStr : totalResultList) {
                                                        showStr += (itemStr + "\n");
                                                    }
                                                    final SimpleAlertDlg alertDlg = new SimpleAlertDlg(InfraredTransActivity.this, showStr);
                                                    alertDlg.setOnCancelListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            alertDlg.dismiss();
                                                        }
                                                    });
                                                    alertDlg.setOnOkListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            alertDlg.dismiss();
                                                        }
                                                    });
                                                    alertDlg.showPopupWindow();
                                                }
                                            });
                                        }

                                        @Override
                                        public void fail(final UdpBackBean backBean) {
                                            // A failure in either round closes the progress dialog
                                            // and shows the returned code and message.
                                            simpleHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    closeMyProgressDialog();
                                                    Toast.makeText(InfraredTransActivity.this, "查询失败，" + backBean.resultCode + ":" + backBean.resultMess, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void fail(final UdpBackBean backBean) {
                                    simpleHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeMyProgressDialog();
                                            Toast.makeText(InfraredTransActivity.this, "查询失败，" + backBean.resultCode + ":" + backBean.resultMess, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            });
                        } else {
                            Toast.makeText(InfraredTransActivity.this, "设备类型不存在", Toast.LENGTH_LONG).show();
                        }
                        // The wheel dialog is dismissed once the choice is handled, whether a
                        // query was started or the type was rejected.
                        editorDlg.dismiss();
                    }
                });
                editorDlg.showPopupWindow();
            }
        });

        // 清空设备
        adapter.setOnRemoveDevsClickListener(new IntraredItemAdapter.OnClickListener() {
            @Override
            public void onClick(View v, final DevInfo item) {
                // Same choices as the query dialog plus "000" for all devices, which is the
                // default selection.
                final ArrayMap<String, String> keyMap = new ArrayMap<>();
                keyMap.put("000", "全部设备");
                keyMap.put("001", "一键空调");
                keyMap.put("002", "一键风扇");
                keyMap.put("003", "自定义电视");
                keyMap.put("004", "自定义机顶盒");
                keyMap.put("005", "自定义空调");
                keyMap.put("006", "自定义风扇");
                keyMap.put("007", "其他自定义");
                final SimpleWheelDlg editorDlg = new SimpleWheelDlg(InfraredTransActivity.this, "设置清空的设备类型", keyMap);
                editorDlg.setDefaultValue("000");
                editorDlg.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editorDlg.dismiss();
                    }
                });
                editorDlg.setOnOkListener(new SimpleWheelDlg.OnDlgOkListener() {
                    @Override
                    public void onClick(View v, final String editContent) {
                        String[] typeArr = new String[]{"000", "001", "002", "003", "004", "005", "006", "007", "008", "009"};
                        boolean isTypeExist = false;
                        for (String type : typeArr) {
                            if (type.equals(editContent)) {
                                isTypeExist = true;
                                break;
                            }
                        }
                        if (isTypeExist) {
                            // "000" clears every stored device through clearAll; any other
                            // accepted code clears only that type through clearType, with the code
                            // shown in the progress and result texts.
                            if ("000".equals(editContent)) {
                                showMyProgressDialog("正在清空设备，请稍候...");
                                DevInfraredHelper.clearAll(InfraredTransActivity.this, item, new DevInfraredHelper.UdpCallbackListener() {
                                    @Override
                                    public void success(DevInfo backDevInfo) {
                                        simpleHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeMyProgressDialog();
                                                Toast.makeText(InfraredTransActivity.this, "清空设备成功", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void fail(final UdpBackBean backBean) {
                                        simpleHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeMyProgressDialog();
                                                Toast.makeText(InfraredTransActivity.this, "清空设备失败，" + backBean.resultCode + ":" + backBean.resultMess, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                            } else {
                                showMyProgressDialog("正在清空" + editContent + "类型的设备，请稍候...");
                                DevInfraredHelper.clearType(InfraredTransActivity.this, item, editContent, new DevInfraredHelper.UdpCallbackListener() {
                                    @Override
                                    public void success(DevInfo backDevInfo) {
                                        simpleHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeMyProgressDialog();
                                                Toast.makeText(InfraredTransActivity.this, "清空" + editContent + "类型设备成功", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void fail(final UdpBackBean backBean) {
                                        simpleHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeMyProgressDialog();
                                                Toast.makeText(InfraredTransActivity.this, "清空" + editContent + "类型设备失败", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(InfraredTransActivity.this, "设备类型不存在", Toast.LENGTH_LONG).show();
                        }
                        // Dismissed in both the accepted and rejected cases, after any clear
                        // request has been started.
                        editorDlg.dismiss();
                    }
                });
                editorDlg.showPopupWindow();
            }
        });
    }

    /**
     * Prompts for a name, stores a new unlearned transmitter for the current dev_key and reloads
     * the list.
     */
    public void toAddIntraredTrans(View view) {
        final SimpleEditorDlg editorDlg = new SimpleEditorDlg(this, "添加红外发射器");
        // The default name's suffix is cut from the text of a random float seeded with the current
        // time, e.g. "0.7312945" gives substring(3, 7) = "3129".
        String randomFloat = "" + new Random(System.currentTimeMillis()).nextFloat();
        editorDlg.setDefaultText("红外发射器" + randomFloat.substring(3, 7));
        editorDlg.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorDlg.dismiss();
            }
        });
        editorDlg.setOnOkListener(new SimpleEditorDlg.OnDlgOkListener() {
            @Override
            public void onClick(View v, String content) {
                DevInfo devInfo = new DevInfo();
                devInfo.deviceName = content;
                // New rows start unlearned ("N"), so the list click handler ignores them until a
                // learn succeeds.
                devInfo.deviceStudyStatus = "N";
                devInfo.deviceType = "dev_Custom_infrareGate2";
                devInfo.zkId = application.dev_key;
                DBManager.getInstance().addDev(devInfo);
                // Both dataList and the adapter get the fresh rows, so click positions keep
                // matching what is displayed.
                dataList = DBManager.getInstance().getAllInfraredTrans(BoniApplication.getInstance().dev_key);
                adapter.replaceAll(dataList);
                editorDlg.dismiss();
            }
        });
        editorDlg.showPopupWindow();
    }

    /**
     * Closes this screen.
     */
    public void back(View v) {
        finish();
    }
}
