/*
 * Bottom popup that lists the controller functions available for one route index, as a four-column
 * grid. The function list comes from DevInfraredHelper.getChooseFuncList once, in the constructor.
 * Tapping a grid item forwards its FuncInfo to the OnChooseItemListener, if one is set. When
 * curInfraredCode is non-empty, the OK button writes that code plus an underscore into the DevInfo
 * from setTarget and notifies the OK listener; in every case it then closes the popup. The two
 * private builders make rows and separators for a linear button list.
 */
package com.elneria.tfzniot.ui.widget.customview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.ui.adapter.ControllerChooseItemAdapter;
import com.elneria.tfzniot.utils.linxin.DevInfraredHelper;
import com.elneria.tfzniot.utils.linxin.U;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class InfraredCtrlAddItemDrawerMenu extends BasePopupWindow {
	private String curInfraredCode=null;
	private OnOKClickListener onOKBtnListener = null;

	private View okBtn;
	private View panelNoDev;

	private DevInfo target;
	private Context context;
	private LinearLayout btnContainer;
	private RecyclerView ctrlBtnContainer;
	private ControllerChooseItemAdapter chooseItemAdapter;

	private OnChooseItemListener onChooseItemListener;

	public InfraredCtrlAddItemDrawerMenu(Context context, String routeIndex){
		super(context);
		setBackground(0);
		this.context=context;
		btnContainer=(LinearLayout)findViewById(R.id.btn_container);
		okBtn=findViewById(R.id.ok_btn);
		ctrlBtnContainer=(RecyclerView)findViewById(R.id.ctrl_btn_container);
		panelNoDev=findViewById(R.id.panel_no_dev);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null or empty code skips both the target update and the listener. For example,
				// code 12 would give deviceCode 12_. setTarget must have been called first.
				if(curInfraredCode!=null&&curInfraredCode.length()>0){
					target.deviceCode=curInfraredCode+"_";
					if(onOKBtnListener!=null){
						onOKBtnListener.onClick(view,target);
					}
				}
				dismiss();

			}
		});
		//初始化控制按钮
		List<FuncInfo> chooseFuncList= DevInfraredHelper.getChooseFuncList(routeIndex);
		chooseItemAdapter=new ControllerChooseItemAdapter(context,chooseFuncList);
		chooseItemAdapter.setOnItemClickListener(new ControllerChooseItemAdapter.OnItemClickListener() {
			@Override
			public void onClick(View view, FuncInfo funcInfo, int position) {
				// Taps are ignored when no listener is set, and the adapter position is not passed
				// on.
				if(onChooseItemListener!=null){
					onChooseItemListener.choose(funcInfo);
				}
			}
		});
		ctrlBtnContainer.setAdapter(chooseItemAdapter);
		// Four items per grid row.
		ctrlBtnContainer.setLayoutManager(new GridLayoutManager(context,4));

		setOnBeforeShowCallback(new OnBeforeShowCallback() {
			@Override
			public boolean onBeforeShow(View contentView, View anchorView, boolean hasShowAnimate) {
				refreshMenu();
				return true;
			}
		});
	}



	/**
	 * 确认按钮的点击监听器
	 */
	public void setOnOKBtnListener(OnOKClickListener onOKBtnListener) {
		this.onOKBtnListener = onOKBtnListener;
	}


	public void setTarget(DevInfo target){
		this.target=target;
	}

	public OnChooseItemListener getOnChooseItemListener() {
		return onChooseItemListener;
	}

	public void setOnChooseItemListener(OnChooseItemListener onChooseItemListener) {
		this.onChooseItemListener = onChooseItemListener;
	}

	private void refreshMenu() {

	}


	/**
	 * Builds one clickable list row: a full-width LinearLayout of height U.dp(49) that centres a
	 * 16sp label. The label is drawn in the highlight colour when isChoose is set and in grey
	 * otherwise. The row's click goes to the item's own listener, which may be null.
	 */
	private LinearLayout buildBtnItem(BtnListItem item){
		LinearLayout resultLayout=new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, U.dp(49));
		resultLayout.setLayoutParams(layoutParams);
		resultLayout.setGravity(Gravity.CENTER);

		TextView textView=new TextView(context);
		LinearLayout.LayoutParams textLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textLayoutParams);
		textView.setTextSize(16);
		textView.setText(item.label);
		if(item.isChoose){
			textView.setTextColor(Color.parseColor("#FF6F0C"));
		}else{
			textView.setTextColor(Color.parseColor("#666666"));
		}
		resultLayout.addView(textView);
		resultLayout.setOnClickListener(item.onClickListener);
		return resultLayout;
	}

	/**
	 * A full-width divider, U.dp(1) tall, in light grey, for placing between rows built by
	 * buildBtnItem.
	 */
	private View buildBtnSeparator(){
		View resultView=new View(context);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, U.dp(1));
		resultView.setLayoutParams(layoutParams);
		resultView.setBackgroundColor(Color.parseColor("#ffebebeb"));
		return resultView;
	}

	/**
	 * Plain holder for one list row. Its fields are package-private and set directly; the caller
	 * sets isChoose and onClickListener after construction.
	 */
	public static class BtnListItem{
		public BtnListItem() {
		}
		public BtnListItem(String label, long deviceId, String deviceCode) {
			this.label = label;
			this.deviceCode=deviceCode;
			this.deviceId = deviceId;
		}
		String label;
		long deviceId;
		boolean isChoose;
		String deviceCode;
		View.OnClickListener onClickListener;
	}

	@Override
	public View onCreateContentView() {
		return createPopupById(R.layout.popup_drawer_infrared_ctrl_add_item);
	}

	@Override
	protected Animation onCreateShowAnimation() {
		// Slides vertically from offset 1 to 0 over 300 ms; the dismiss animation runs 0 to 1.
		return getTranslateVerticalAnimation(1, 0, 300);
	}

	@Override
	protected Animation onCreateDismissAnimation() {
		return getTranslateVerticalAnimation(0, 1, 300);
	}

	public interface OnOKClickListener {
		void onClick(View view, DevInfo target);
	}

	public interface OnChooseItemListener {
		/**
		 * Receives the FuncInfo of the tapped grid item.
		 */
		void choose(FuncInfo funcInfo);
	}
}
