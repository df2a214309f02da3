/*
 * Shows a grid of remote-control key tiles and drives it through a shared MetroInteractiveLogic,
 * which holds the tile list, the edit state and the drag state. createView inflates the view and
 * records the activity. onCreate then builds the logic with callbacks that add, remove and
 * relayout children of the content group, and it loads the device's functions as tiles. After the
 * first pre-draw sets the cell size, a handler message lays out the tiles. Touches passed to
 * onViewTouchEvent drive dragging, and dispatchDraw paints the dragged tile.
 */
package com.elneria.tfzniot.ui.widget.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.ui.activity.control.CustomRCPanelActivity;
import com.elneria.tfzniot.ui.widget.metro.MetroViewGroup;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MainView extends RelativeLayout {
	private static final String	TAG =	"MainView";

	/**
	 * Points at the most recently constructed instance; onDestroy clears it only while it still
	 * points at this view.
	 */
	public static MainView mThis	=	null;

	/**
	 * Set only by createView and then used as the logic's activity and cast to
	 * CustomRCPanelActivity, so createView must run before onCreate.
	 */
	private static	Activity mActivity	=	null;
	private Context	mContext		=	null;
	private Handler	mHandler		=	null;
	public View		topLayout;

	private MetroViewGroup mContent		=	null;

	public MetroInteractiveLogic miLogic;

	public MainView(Context context) {
		super(context);
		init(context);
	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mThis		=	this;
		mHandler	=	new Handler(mCallback);
	}

	public static View createView(Activity context) {
		MainView view = (MainView)LayoutInflater.from(context).inflate(R.layout.custom_config_dev, null);

		mActivity	=	context;
		context.setContentView(view);
		return view;
	}

	/**
	 * With a null device no tiles are loaded, but the layout callbacks, the measuring listener and
	 * the click handlers are still wired.
	 */
	public void onCreate(DevInfo inDev) {
		miLogic	=	MetroInteractiveLogic.getInstance(mActivity, new MetroInteractiveLogic.LayoutCallBack() {

			@Override
			public void onRequestLayout() {
				mContent.requestLayout();
			}

			@Override
			public void onRemoveLayout(View metroView) {
				mContent.removeView(metroView);
			}

			@Override
			public void onAddLayout(View metroView) {
				mContent.addView(metroView);
			}

			@Override
			public void onDestroyTemplate()	{
			}

			@Override
			public void onCreateTemplate(View metroView) {
			}
		}, new MetroInteractiveLogic.OperatorCallBack() {

			@Override
			public void pressKeylogic(FuncInfo func, int code) {
				((CustomRCPanelActivity)mActivity).pressInfraredKeylogic(func, code);
			}
		});
		miLogic.setMainView(this);
		initViews();

		if (inDev != null) {
			ArrayList<FuncInfo> arrFuncs	=	DBManager.getInstance().qryFuncs(inDev.deviceId);

			if (arrFuncs != null) {

				// Direction-pad functions are set aside here and placed in the second loop, so
				// they skip the per-item sizing below.
				ArrayList<FuncInfo> okFunc	=	new ArrayList<>();
				for (FuncInfo ins : arrFuncs) {
					if ("ir_ok_direct".equals(ins.funcType)) {
						okFunc.add(ins);
						continue;
					}

					// Positions run row by row across four columns: position 9 gives startX 1 and
					// startY 2.
					ins.startX		=	(int)(ins.position % 4);
					ins.startY		=	(int)(ins.position / 4);
					// A custom key is one row tall and as many cells wide as its funcSize, so
					// funcSize 2 spans two columns.
					if ("ir_custom".equals(ins.funcType)) {
						ins.mWidthT	=	(int)(ins.funcSize);
						ins.mHeightT=	1;
					} else if ("ir_ok_direct".equals(ins.funcType)) {
						ins.mWidthT	=	4;
						ins.mHeightT=	3;
					}

					// Any item whose width or height is not positive is left out of the tile list.
					if (ins.mWidthT <= 0 || ins.mHeightT <= 0)
						continue;

					miLogic.metroList.add(ins);
				}
				// The direction-pad functions are taken in groups of five. Every fifth one,
				// starting at index 0, becomes a 4x3 tile, and all five in its group are filed in
				// funcMap under that tile's funcId. With seven items, items 0 to 4 go under item
				// 0's id and items 5 and 6 go under item 5's id, and only items 0 and 5 are
				// placed.
				long	curFuncId	=	0;
				for (int i = 0; i < okFunc.size(); i ++) {
					FuncInfo	ins		=	okFunc.get(i);
					if	(i % 5 == 0)	{
						curFuncId	=	ins.funcId;
						ins.startX			=	(int)(ins.position % 4);
						ins.startY			=	(int)(ins.position / 4);
						ins.mWidthT			=	4;
						ins.mHeightT		=	3;
						miLogic.metroList.add(ins);

						if (!miLogic.funcMap.containsKey(curFuncId)) {
							ArrayList<FuncInfo> tempList	=	new ArrayList<>();
							miLogic.funcMap.put(curFuncId, tempList);
						}
						miLogic.funcMap.get(curFuncId).add(ins);
					} else {
						if (!miLogic.funcMap.containsKey(curFuncId)) {
							ArrayList<FuncInfo> tempList	=	new ArrayList<>();
							miLogic.funcMap.put(curFuncId, tempList);
						}
						miLogic.funcMap.get(curFuncId).add(ins);
					}
				}
			}
		}

		// The cell size depends on the content's measured size, which is only known once a draw is
		// about to happen.
		ViewTreeObserver vto	=	mContent.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				// The flag makes the sizing and the startup message happen once, even though the
				// listener stays attached for every later pre-draw.
				if (!mIsContentHasMeasured)	{
					mIsContentHasMeasured	=	true;

					Logg.e(TAG, "content.getWidth() = "+mContent.getWidth());
					Logg.e(TAG, "content.getHeight() = "+mContent.getHeight());
					miLogic.metroContainerHeight	=	mContent.getHeight();
					miLogic.metroContainerWidth		=	mContent.getWidth();
					// Four columns by seven rows: a width of 1080 with padding 10 gives cells 260
					// wide.
					miLogic.metroWidth				=	miLogic.metroContainerWidth / 4 - miLogic.metroPadding;
					miLogic.metroHeight				=	mContent.getHeight() / 7 - miLogic.metroPadding;
					miLogic.contentEndX				=	miLogic.contentX + miLogic.metroContainerWidth;
					miLogic.contentEndY				=	miLogic.contentY + mContent.getHeight();
					Logg.e(TAG, "metroPadding = "+miLogic.metroPadding+"\nmetroWidth = "+miLogic.metroWidth+" \nmetroHeight = "+miLogic.metroHeight);

					mContent.metroHeight	=	miLogic.metroHeight;
					mContent.metroWidth		=	miLogic.metroWidth;
					mContent.metroPadding	=	miLogic.metroPadding;
					mContent.mPadding		=	miLogic.mPadding;

					// Tile layout runs from the handler on a later turn of the message loop
					// instead of inside this callback.
					mHandler.sendEmptyMessage(MSG_WHAT_STARTUP);
				}
				return true;
			}
		});
		
		mContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miLogic.exitEditPattern();
			}
		});
		
		mContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press only switches on editing, and only consumes the event, when the
				// grid has no tiles.
				if (mContent.getChildCount() < 1) {
					miLogic.isEditing = true;
					return true;
				} else
					return false;
			}
		});
	}

	private void initViews() {
		mContent		=	(MetroViewGroup) findViewById(R.id.content);

		topLayout		=	(View)	findViewById(R.id.top_rlayout);
	}
	
	public void addMetroLogic(FuncInfo ins) {
		miLogic.addMetroLogicForEndDrag(ins);
	}
	
	public HashMap<Long, ArrayList<FuncInfo>> getFuncMap() {
		return miLogic.funcMap;
	}
	
	public HashMap<Long, View> getMetroViewMap() {
		return miLogic.metroViewMap;
	}
	
	/**
	 * Every event updates the logic's current touch point before it is dispatched by action.
	 */
	public void onViewTouchEvent(MotionEvent event) {
		miLogic.eventX	=	(int) event.getX();
		miLogic.eventY	=	(int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			miLogic.touchStartX	=	event.getX();
			miLogic.touchStartY	=	event.getY();
			break;
		case MotionEvent.ACTION_UP:
			invalidate();
			miLogic.endDrag();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves change nothing unless a drag image exists.
			if (miLogic.dragImageView != null) {
				miLogic.updateViewPosition();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			miLogic.endDrag();
			break;
		}
	}
	
	/**
	 * Releases the logic and drops a startup message still waiting in the queue. The static fields
	 * are cleared only if they still refer to this instance.
	 */
	public void onDestroy() {
		miLogic.release();
		mHandler.removeMessages(MSG_WHAT_STARTUP);
		if (mThis == this)
			mThis = null;
		if (mActivity == mContext)
			mActivity = null;
	}
	
	boolean	mIsContentHasMeasured;
	private static final int	MSG_WHAT_STARTUP		=	0;
	Handler.Callback	mCallback	=	new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case MSG_WHAT_STARTUP:
				miLogic.initLayout();
				((CustomRCPanelActivity)mActivity).invalidateKeyStatus();
				break;
			}
			// Returning false reports the message as not handled by this callback.
			return false;
		}
	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// The dragged tile is drawn after the children so it stays on top, at the logic's window
		// position.
		if (miLogic.mIsInDragMode && miLogic.mDragBitmap != null)
		{
			Bitmap bitmap = miLogic.mDragBitmap;
			/* Draw the bitmap being dragged on current location */
			Paint mDragPaint = new Paint();
			// An alpha of 128 out of 255 draws the bitmap about half transparent.
			mDragPaint.setAlpha(128);
			canvas.save();
			canvas.translate( miLogic.windowParams.x, miLogic.windowParams.y );
			canvas.drawBitmap( bitmap, 0.f, 0.f, mDragPaint );
			canvas.restore();
		}
	}
}
