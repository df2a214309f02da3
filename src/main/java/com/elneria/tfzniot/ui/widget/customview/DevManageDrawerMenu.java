/*
 * Bottom popup that pairs a target device with a learned infrared transmitter and a control type.
 * The constructor fills two wheels. One holds a fixed type list; the other holds transmitters read
 * once from DBManager for the application's current dev_key. Before each show, refreshMenu
 * switches between the content panel and the empty panel. On OK, the chosen transmitter code and
 * type key are written into the DevInfo given by setTarget and passed to the OK listener, and then
 * the popup closes.
 */
package com.elneria.tfzniot.ui.widget.customview;

import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.ui.widget.wheel.WheelVerticalView;
import com.elneria.tfzniot.ui.widget.wheel.adapter.AbstractWheelTextAdapter;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class DevManageDrawerMenu extends BasePopupWindow{
	/**
	 * Maps type key to wheel label. ArrayMap keeps entries ordered by key hash, not insertion
	 * order, so wheel positions follow that order. The adapter and the OK handler both resolve
	 * positions with keyAt, which keeps them in step.
	 */
	private ArrayMap<String, String> selectorMap;

	private WheelVerticalView transSelector;
	private ArrayMap<String, String> transSelectorMap;

	private OnOKClickListener onOKBtnListener = null;

	private View okBtn;
	private View panelNoDev;
	private View contentContainer;

	private DevInfo target;
	private Context context;
	/**
	 * Loaded once in the constructor and never re-queried, so refreshMenu reflects the list as it
	 * was when the popup was built.
	 */
	List<DevInfo> devInfos;

	private WheelVerticalView typeSelector;


	public DevManageDrawerMenu(Context context){
		super(context);
		selectorMap=new ArrayMap<>();
		transSelectorMap=new ArrayMap<>();
		this.context=context;
		okBtn=findViewById(R.id.ok_btn);
		panelNoDev=findViewById(R.id.panel_no_dev);
		contentContainer=findViewById(R.id.panel_has_content);

		selectorMap.put("001","一键空调");
		selectorMap.put("002","一键风扇");
		selectorMap.put("003","自定义电视");
		selectorMap.put("004","自定义机顶盒");
		selectorMap.put("005","自定义空调");
		selectorMap.put("006","自定义风扇");
		selectorMap.put("007","其他自定义");

		typeSelector = (WheelVerticalView) findViewById(R.id.type_selector);
		typeSelector.setViewAdapter(new TypeSelectorAdapter(context,selectorMap));
		typeSelector.setCyclic(false);
		typeSelector.setCurrentItem(0);

		int index=0;
		devInfos= DBManager.getInstance().getStudyInfraredTrans(BoniApplication.getInstance().dev_key);
		// For example, two transmitters that both have code A1 become keys A1!!0 and A1!!1, so the
		// second does not overwrite the first.
		for(DevInfo info:devInfos){
			// index suffix keeps keys unique when device codes repeat
			transSelectorMap.put(info.deviceCode+"!!"+index,info.deviceName);
			index++;
		}

		transSelector = (WheelVerticalView) findViewById(R.id.trans_selector);
		transSelector.setViewAdapter(new TypeSelectorAdapter(context,transSelectorMap));
		transSelector.setCyclic(false);
		transSelector.setCurrentItem(0);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The transmitter wheel position maps to a map key. setTarget must have been
				// called before OK is pressed with a transmitter selected, because target is
				// written directly.
				String curInfraredCode=transSelectorMap.keyAt(transSelector.getCurrentItem());

				if(curInfraredCode!=null&& curInfraredCode.length()>0){
					// Drops the !!index suffix added when the map was filled. For example, A1!!1
					// becomes A1, giving a target code of A1-00000000. The route index is the type
					// key at the type wheel's position.
					curInfraredCode=curInfraredCode.split("!!")[0];
					target.deviceCode=curInfraredCode+"-00000000";
					target.deviceRouteIndex=selectorMap.keyAt(typeSelector.getCurrentItem());
					if(onOKBtnListener!=null){
						onOKBtnListener.onClick(view,target);
					}
				}
				// Runs whether or not a selection was applied.
				dismiss();
			}
		});

		setOnBeforeShowCallback(new OnBeforeShowCallback() {
			@Override
			public boolean onBeforeShow(View contentView, View anchorView, boolean hasShowAnimate) {
				refreshMenu();

				// Returning true lets the show go ahead.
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

	private void refreshMenu() {
		// A null or empty list shows the no-device panel instead of the wheels.
		if(devInfos!=null&&devInfos.size()>0){
			contentContainer.setVisibility(View.VISIBLE);
			panelNoDev.setVisibility(View.GONE);
		}else{
			contentContainer.setVisibility(View.GONE);
			panelNoDev.setVisibility(View.VISIBLE);
		}
	}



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
		return createPopupById(R.layout.popup_drawer_menu);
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
		void onClick(View view,DevInfo target);
	}

	private class TypeSelectorAdapter extends AbstractWheelTextAdapter{
		private ArrayMap<String, String> selectorMap;

		protected TypeSelectorAdapter(Context context,ArrayMap<String, String> selectorMap) {
			super(context, R.layout.text_item, NO_RESOURCE);
			this.selectorMap=selectorMap;
			setItemTextResource(R.id.item_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}
		@Override
		public int getItemsCount() {
			// Count and text both come from the same map, so the wheel size always matches its
			// entry count.
			return selectorMap.entrySet().size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return selectorMap.get(selectorMap.keyAt(index));
		}
	}
}
