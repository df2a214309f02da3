/*
 * Keeps a 4-column by 7-row occupancy grid for tiles (FuncInfo records) and places each tile in
 * the first free cell range that fits. For each placed tile it builds a view and hands it to the
 * LayoutCallBack, and it lets tiles be moved by a long-press drag. A long press frees the tile's
 * cells and starts a floating bitmap copy, and updateViewPosition moves that copy by the touch
 * offset. endDrag snaps the drop point to a cell, searches for room from there, animates the view
 * in, saves the cell index through DBManager and re-sorts metroList. The grid xy, metroList,
 * metroViewMap and funcMap are shared by every path, so each placement must mark the cells it
 * takes and each removal must clear them. One instance is kept by getInstance until release clears
 * it.
 */
package com.elneria.tfzniot.ui.widget.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.widget.metro.ComplexMetroView;
import com.elneria.tfzniot.ui.widget.metro.SimpleMetroView;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.db.DBManager;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class MetroInteractiveLogic {

	/**
	 * Message code the handler reacts to by removing popView from the window manager.
	 */
	private static final int DISMISS_POP = 0x1000;

	/**
	 * Hooks the host layout implements; onAddLayout must give the view layout params, because
	 * addMetrolayout reads and resizes them right after the call.
	 */
	public interface LayoutCallBack {
		void onCreateTemplate(View view);

		void onDestroyTemplate();

		void onAddLayout(View view);

		void onRemoveLayout(View view);

		void onRequestLayout();
	}

	/**
	 * Receives a tile's FuncInfo and key code when a custom tile is clicked outside edit mode or a
	 * direction-pad button is pressed.
	 */
	public interface OperatorCallBack {
		void pressKeylogic(FuncInfo metro, int keycode);
	}

	private static final String TAG = "MetroInteractiveLogic";


	public final static int MC_COLUMN = 4;// 格子的列数
	public final static int MC_ROW = 7;// 格子的行数

	/**
	 * Occupancy grid indexed [column][row], so x must stay below MC_COLUMN and y below MC_ROW; a
	 * tile covering mWidthT by mHeightT cells from (startX, startY) sets each of those cells to 1.
	 */
	Integer[][] xy = (Integer[][]) Array.newInstance(Integer.class, new int[] { MC_COLUMN, MC_ROW });// 0为未占用，1为占用

	/**
	 * Set by a long press; while true, a tile click leaves edit mode instead of sending a key, and
	 * newly built tiles show their delete control.
	 */
	public boolean isEditing;
	/**
	 * Touch point at drag start and latest touch point; updateViewPosition adds their difference
	 * to startX and startY.
	 */
	protected float touchStartX;
	protected float touchStartY;
	protected float eventX;
	protected float eventY;
	/**
	 * Screen pixel position of the dragged tile's top-left cell, set by startDrag.
	 */
	protected int startX;
	protected int startY;

	protected ImageView dragImageView;
	protected WindowManager.LayoutParams windowParams;

	protected int metroPadding;// metro之间的间距
	protected int metroHeight;// 单个view 的高
	protected int metroWidth;// 单个view 的宽
	protected int metroContainerWidth;// 容器的宽
	protected int metroContainerHeight;// 容器的高

	protected int mPadding;// 容器左右边距
	protected int mLeftLayoutWidth;

	/**
	 * endDrag tests drop points against these bounds to decide whether a tile lands in the grid.
	 */
	int contentX, contentY, contentEndX, contentEndY;// 内容区的区域，处于该源内才可以进行布局
	int screenWidth, screenHeight;
	Bitmap mDragBitmap;
	public HashMap<Long, View> metroViewMap = new HashMap<Long, View>();// view map
																			// key是funcId
	HashMap<Long, ArrayList<FuncInfo>> funcMap = new HashMap<Long, ArrayList<FuncInfo>>();
	/**
	 * Tile view being dragged; set on long press and cleared at the end of endDrag.
	 */
	View dragItemView = null;
	View dragItemTempView = null;
	private WindowManager windowManager;
	private MainView mainView;
	/**
	 * Placed tiles; after invalidateMetroSequence the list is sorted and each tile's index equals
	 * its list position.
	 */
	protected ArrayList<FuncInfo> metroList = new ArrayList<FuncInfo>();
	Context context;
	public LayoutInflater mInflater;
	LayoutCallBack layoutCallBack;
	OperatorCallBack operatorCallBack;
	int statusBarHeight;

	private static MetroInteractiveLogic miLogic = null;
	private static Object syncObject = new Object();

	/**
	 * Double-checked creation: the arguments are used only on the first call, and later calls
	 * return the existing instance until release clears it.
	 */
	protected static MetroInteractiveLogic getInstance(Context context, LayoutCallBack layoutCallBack, OperatorCallBack operatorCallBack) {
		if (miLogic == null) {
			synchronized (syncObject) {
				if (miLogic == null) {
					miLogic = new MetroInteractiveLogic(context, layoutCallBack, operatorCallBack);
				}
			}
		}
		return miLogic;
	}

	/**
	 * init casts the context to Activity, so the context must be an Activity.
	 */
	private MetroInteractiveLogic(Context context, LayoutCallBack layoutCallBack, OperatorCallBack operatorCallBack) {
		this.context = context;
		this.layoutCallBack = layoutCallBack;
		this.operatorCallBack = operatorCallBack;
		init();
	}

	public View getMainView() {
		return mainView;
	}

	public void setMainView(MainView mainView) {
		this.mainView = mainView;
	}

	/**
	 * Reads screen size and status bar height, clears the grid and works out the pixel origin of
	 * the content area from dimension resources.
	 */
	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		Logg.e("SPOON", dm.widthPixels + " x " + dm.heightPixels + "\n" + dm.density + "   " + dm.densityDpi);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		statusBarHeight = CommonUtil.getStatusHeight((Activity) context);
		mInflater = LayoutInflater.from(context);
		// Array.newInstance fills the grid with null Integers, so every cell must be set to 0 here
		// before any placement compares it.
		for (int x = 0; x < MC_COLUMN; x++) {
			for (int y = 0; y < MC_ROW; y++) {
				xy[x][y] = 0;
			}
		}

		// 容器左右边距
		mPadding = context.getResources().getDimensionPixelSize(R.dimen.content_margin_left);
		// metro宽高的间距
		metroPadding = mPadding * 2;
		// 定位到content区域
		contentX = context.getResources().getDimensionPixelSize(R.dimen.content_margin_left)
				+ context.getResources().getDimensionPixelSize(R.dimen.container_margin_left) + mPadding;
		// The top origin also adds the title bar height and the top margins, so row 0 starts below
		// the title bar.
		contentY = context.getResources().getDimensionPixelSize(R.dimen.title_bar_height)
				+ context.getResources().getDimensionPixelSize(R.dimen.content_margin_top)
				+ context.getResources().getDimensionPixelSize(R.dimen.container_margin_top) + mPadding;

		// windowParams is reused for every drag; startDrag refills it each time.
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowParams = new WindowManager.LayoutParams();

	}

	/*-------------------------metro拖拽操作*-------------------------*/

	private void changeMetroStatus(int status) {
		/**
		 * 0：显示删除按钮 8：隐藏删除按钮
		 */
		if (status == 0) {
			// Status 0 shows each tile's delete control; any other value hides it.
			for (Iterator it = metroViewMap.keySet().iterator(); it.hasNext();) {
				long key = (long) it.next();
				metroViewMap.get(key).findViewById(R.id.ic_del).setVisibility(View.VISIBLE);
			}
		} else {
			for (Iterator it = metroViewMap.keySet().iterator(); it.hasNext();) {
				long key = (long) it.next();
				metroViewMap.get(key).findViewById(R.id.ic_del).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * metroView 按住始执行
	 * 
	 * @param dragItemView
	 * @param bm
	 * @param isAddTemp
	 */
	private void startDrag(View dragItemView, Bitmap bm, boolean isAddTemp) {
		// The bitmap is kept so that endDrag can recycle it.
		mDragBitmap = bm;
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		FuncInfo dragObj = (FuncInfo) dragItemView.getTag();
		// 记录 view所在的初始xy坐标
		startX = dragObj.startX * (metroWidth + metroPadding) + contentX;
		// Cell to pixel: column c starts at c * (metroWidth + metroPadding) + contentX; with width
		// 100, padding 20 and contentX 30, column 2 starts at 270.
		startY = dragObj.startY * (metroHeight + metroPadding) + contentY;
		// 悬浮的ImageView初始左上角定位在相应的metroView
		windowParams.x = startX;
		windowParams.y = startY;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.alpha = 0.8f;
		windowParams.format = PixelFormat.TRANSPARENT;
		ImageView iv = new ImageView(context);
		iv.setImageBitmap(bm);
		dragImageView = iv;
		// Redraws mainView now that dragImageView holds the copy.
		mainView.invalidate();
	}

	/**
	 * 拖动悬浮的DragImageView位置
	 */
	protected void updateViewPosition() {
		// The float keeps the offset it had from the finger at touch-down; with startX 270 and the
		// touch moved from 300 to 350, x becomes 320.
		windowParams.x = (int) (startX + eventX - touchStartX);
		windowParams.y = (int) (startY + eventY - touchStartY);
	}

	public void showNoSpaceToast() {
		// The toast is shown only when mainView has a topLayout to anchor it, and the context must
		// be a BaseActivity.
		if (mainView.topLayout != null) {
			((BaseActivity) context).showRightPopToast(mainView.topLayout, "没有多余空间", Color.GREEN);
		}
	}

	/**
	 * 结束拖拽操作
	 */
	protected void endDrag() {

		// Drops the float reference and recycles its bitmap to free its pixels; mDragBitmap must
		// not be used after this.
		if (dragImageView != null) {
			dragImageView = null;

			if (mDragBitmap != null) {
				mDragBitmap.recycle();
				mDragBitmap = null;
			}
		}

		// All grid work below runs only while a tile drag is in progress; otherwise only the flags
		// are reset.
		if (dragItemView != null) {
			// Shows the tile again after onLongClick hid it.
			dragItemView.setVisibility(View.VISIBLE);
			if (dragItemTempView != null) {
				dragItemTempView.setVisibility(View.VISIBLE);
			}
			if (mIsInDragMode) {
				// 区域外面拖拽到区域内
				if (windowParams.x >= contentX && windowParams.y >= contentY) {
					// The drop's top-left lies inside the content area, so the pixel point is
					// turned into the nearest cell and the placement search starts from that cell.
					int destX = windowParams.x < contentX ? contentX : windowParams.x;
					int destY = windowParams.y < contentY ? contentY : windowParams.y;
					int x = destX;
					int y = destY;
					// Pixel to cell with half-up rounding: with cell pitch 120 and contentX 30, x
					// 220 gives 190 / 120 ≈ 1.58, so column 2.
					double tempX = (destX - contentX) * 1.0 / (metroWidth + metroPadding);
					double tempY = (destY - contentY) * 1.0 / (metroHeight + metroPadding);
					destX = new BigDecimal(tempX).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					destY = new BigDecimal(tempY).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					if (dragItemView.getTag() instanceof FuncInfo) {
						// The view is animated from the drop's pixel offset back to zero at its
						// new cell, so it seems to slide from where it was released.
						FuncInfo met = (FuncInfo) dragItemView.getTag();
						// The tile's cells were freed on long press, so the search can reuse them;
						// if no spot fits, startX and startY keep the pre-drag cell.
						layoutMetro(met, destX, destY);
						// Marks the final cells, which are the pre-drag ones when the search found
						// no room.
						for (int col = met.startX; col < met.startX + met.mWidthT; col++) {
							for (int row = met.startY; row < met.startY + met.mHeightT; row++) {
								xy[col][row] = 1;
							}
						}
						// 将指定view移动进区域内的指定位置
						moveAnimation(metroViewMap.get(met.funcId), x - (met.startX * (metroWidth + metroPadding) + contentX), 0,
								y - (met.startY * (metroHeight + metroPadding) + contentY), 0);
						// 更新
						DBManager.getInstance().updateFuncPosition(met.funcId, met.startY * MC_COLUMN + met.startX);
						layoutCallBack.onRequestLayout();
						// metroList排序。
						invalidateMetroSequence();
					}
				} else if (dragItemView.getTag() instanceof FuncInfo) {
					// The drop's top-left lies outside the content area; it still counts if the
					// tile's centre, taken from the pixel size recorded in addMetrolayout, lies
					// strictly inside the content bounds.
					FuncInfo met = (FuncInfo) dragItemView.getTag();// 拖拽的那个view
					// 判断拖拽view的中心是否在内容区内
					if (windowParams.x + met.dragWidthpx / 2 > contentX && windowParams.x + met.dragWidthpx / 2 < contentEndX
							&& windowParams.y + met.dragHeightpx / 2 > contentY && windowParams.y + met.dragHeightpx / 2 < contentEndY) {
						// Coordinates before the content origin are clamped to it, so such drops
						// snap to column 0 or row 0.
						int destX = windowParams.x < contentX ? contentX : windowParams.x;
						int destY = windowParams.y < contentY ? contentY : windowParams.y;
						int x = destX;
						int y = destY;
						double tempX = (destX - contentX) * 1.0 / (metroWidth + metroPadding);
						double tempY = (destY - contentY) * 1.0 / (metroHeight + metroPadding);
						destX = new BigDecimal(tempX).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						destY = new BigDecimal(tempY).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						layoutMetro(met, destX, destY);
						for (int col = met.startX; col < met.startX + met.mWidthT; col++) {
							for (int row = met.startY; row < met.startY + met.mHeightT; row++) {
								xy[col][row] = 1;
							}
						}
						// 将指定view移动进区域内的指定位置
						moveAnimation(metroViewMap.get(met.funcId), x - (met.startX * (metroWidth + metroPadding) + contentX), 0,
								y - (met.startY * (metroHeight + metroPadding) + contentY), 0);
						// 更新
						DBManager.getInstance().updateFuncPosition(met.funcId, met.startY * MC_COLUMN + met.startX);
						layoutCallBack.onRequestLayout();
						// metroList排序。
						invalidateMetroSequence();
					} else {

						// 将拖拽view移动到未并推出区域前的位置去
						moveAnimation(metroViewMap.get(met.funcId), windowParams.x - (met.startX * (metroWidth + metroPadding) + contentX), 0,
								windowParams.y - (met.startY * (metroHeight + metroPadding) + contentY), 0);

						// The centre is outside the grid, so the tile slides back from the release
						// point to its old cell, which is marked occupied again because the long
						// press freed it.
						for (int col = met.startX; col < met.startX + met.mWidthT; col++) {
							for (int row = met.startY; row < met.startY + met.mHeightT; row++) {
								xy[col][row] = 1;
							}
						}
					}

				}
			}
			// Discards the drawing cache that was built for the drag bitmap.
			dragItemView.setDrawingCacheBackgroundColor(0);
			dragItemView.destroyDrawingCache();

			dragItemView = null;
		}
		// Reset even when no tile was dragged, so a later endDrag does no grid work.
		mIsInDragMode = false;

	}

	/**
	 * Places a new tile at the first free spot, scanning from cell (0, 0); on success the tile is
	 * added and saved, otherwise its records are deleted and a no-space toast is shown.
	 */
	protected void addMetroLogicForEndDrag(FuncInfo metro) {
		int destX = 0;
		int destY = 0;
		if (layoutMetro(metro, destX, destY)) {
			addMetroLayoutForEndDrag(metro, -1, -1);
		} else {
			// 没有空间的时候，移除数据库
			DBManager.getInstance().removeCustomDevFunc(metro.funcId);
			if (funcMap.containsKey(metro.funcId)) {
				ArrayList<FuncInfo> funcList = funcMap.remove(metro.funcId);
				if (funcList != null) {
					// Deletes the records of the list entries from index 1 on; the tile's own
					// funcId was removed just above.
					for (int i = 1; i < funcList.size(); i++) {
						FuncInfo fInfo = funcList.get(i);
						DBManager.getInstance().removeCustomDevFunc(fInfo.funcId);
					}
					funcList.clear();
				}
				funcMap.remove(metro.funcId);
			}

			showNoSpaceToast();
		}
	}

	/**
	 * Marks the tile's cells again (layoutMetro already set them), appends the tile, saves its
	 * cell index, builds its view and re-sorts; x and y of -1 skip the slide-in animation.
	 */
	private void addMetroLayoutForEndDrag(FuncInfo met, int x, int y) {
		for (int col = met.startX; col < met.startX + met.mWidthT; col++) {
			for (int row = met.startY; row < met.startY + met.mHeightT; row++) {
				xy[col][row] = 1;
			}
		}
		metroList.add(met);
		// Row-major cell index: column 1, row 2 gives 2 * 4 + 1 = 9.
		met.position = met.startY * MC_COLUMN + met.startX;
		// 写入数据库
		DBManager.getInstance().updateFuncPosition(met.funcId, met.position);
		addMetrolayout(met, x, y);
		invalidateMetroSequence();
	}
	
	/**
	 * First-fit search that starts at row destY and, in every row, at column destX, so columns
	 * before destX are never tried. A spot fits when the tile stays inside the grid and all its
	 * cells are 0; the first fit is written to startX and startY and its cells are marked. When
	 * none fits it returns false and leaves the tile and the grid unchanged.
	 */
	private boolean layoutMetro(FuncInfo metro, int destX, int destY) {
		boolean isLayed = false;
		for (int y = destY; y < MC_ROW; y++) {
			for (int x = destX; x < MC_COLUMN; x++) {
				if (xy[x][y] == 0) {
					boolean isLay = true;
					// The bounds check comes first so that the scan cannot index past the grid; a
					// 2-wide tile at column 3 gives 5 > 4 and is skipped.
					if (metro.mWidthT + x <= MC_COLUMN && metro.mHeightT + y <= MC_ROW) {
						for (int col = x; col < metro.mWidthT + x; col++) {
							for (int row = y; row < metro.mHeightT + y; row++) {
								// break leaves only the row loop; the column loop goes on, but
								// isLay stays false.
								if (xy[col][row] == 1) {
									isLay = false;
									break;
								}
							}
						}
					} else {
						isLay = false;
					}
					isLayed = isLay;
					if (isLay) {
						metro.startX = x;
						metro.startY = y;
						for (int col = x; col < metro.mWidthT + x; col++) {
							for (int row = y; row < metro.mHeightT + y; row++) {
								xy[col][row] = 1;
							}
						}
						return isLayed;
					}
				}
			}
		}
		return isLayed;

	}

	/**
	 * Translates the view by pixel offsets over 500 ms without changing its layout position, so
	 * callers pass the drop point's offset from the new cell and end at 0.
	 */
	protected void moveAnimation(View view, int fromX, int toX, int fromY, int toY) {
		TranslateAnimation translate = new TranslateAnimation(fromX, toX, fromY, toY);
		translate.setDuration(500);
		view.clearAnimation();
		view.startAnimation(translate);
	}

	/**
	 * Packs the tiles in list order, putting each into the first fitting spot found by scanning
	 * the whole grid from (0, 0); a tile with no room keeps its old startX and startY and marks no
	 * cells.
	 */
	private void measureAndLayoutMetro(Integer[][] xy, ArrayList<FuncInfo> metroList) {
		nextMetro:
		for (FuncInfo metro : metroList) {
			for (int y = 0; y < MC_ROW; y++) {
				for (int x = 0; x < MC_COLUMN; x++) {
					if (xy[x][y] == 0) {
						boolean isLay = true;
						if (metro.mWidthT + x <= MC_COLUMN && metro.mHeightT + y <= MC_ROW) {
							for (int col = x; col < metro.mWidthT + x; col++) {
								for (int row = y; row < metro.mHeightT + y; row++) {
									if (xy[col][row] == 1) {
										isLay = false;
										break;
									}
								}
							}
						} else {
							isLay = false;
						}
						if (isLay) {
							metro.startX = x;
							metro.startY = y;
							Logg.e(TAG, metro.funcName + "( " + x + "," + y + " )");
							for (int col = x; col < metro.mWidthT + x; col++) {
								for (int row = y; row < metro.mHeightT + y; row++) {
									xy[col][row] = 1;
								}
							}
							// Goes on to the next tile once this one is placed.
							continue nextMetro;
						}
					}
				}
			}
		}

	}

	/**
	 * Marks the cells of tiles that already have startX and startY, skipping cells past the grid
	 * instead of throwing; overlaps are not checked, so two tiles can mark the same cell.
	 */
	protected void layoutMetro(Integer[][] xy, ArrayList<FuncInfo> metros) {
		for (FuncInfo metro : metros) {
			Logg.e(TAG, metro.funcName + "( " + metro.startX + "," + metro.startY + " )");
			for (int col = metro.startX; col < metro.startX + metro.mWidthT; col++) {
				for (int row = metro.startY; row < metro.startY + metro.mHeightT; row++) {
					if (col < MC_COLUMN && row < MC_ROW)
						xy[col][row] = 1;
				}
			}
		}
	}

	/**
	 * 初始化整个视图中的view，添加view 到mainView 上
	 */
	protected void initLayout() {
		// 占位数组
		layoutMetro(xy, metroList);
		// metroList must already hold positioned tiles; their cells are marked first, then each
		// gets a view with no slide-in animation.
		for (int i = 0; i < metroList.size(); i++) {
			FuncInfo met = metroList.get(i);
			addMetrolayout(met, -1, -1);
		}
		// 布局调整等
		layoutCallBack.onRequestLayout();
		invalidateMetroSequence();
	}

	/**
	 * 通过layoutCallBack将布局layout添加到父布局中。
	 * 
	 * @param met
	 *            view的数据封装体，包含view的特性数据，宽高，行列
	 * @param x
	 *            如果大于-1，带入移动坐标的x
	 * @param y
	 *            如果大于-1，带入移动坐标的y
	 */
	protected void addMetrolayout(final FuncInfo met, int x, int y) {
		// Only the ir_custom and ir_ok_direct types get a prebuilt view; other types take the
		// inflate path.
		int resourceId =-1;
		View tempView = null;
		if ("ir_custom".equals(met.funcType)) {
			tempView = SimpleMetroView.createView(context, met);
		} else if ("ir_ok_direct".equals(met.funcType)) {
			tempView = ComplexMetroView.createView(context, met);
		}
		final View metroView = tempView == null ? mInflater.inflate(resourceId, null, false) : tempView;
		metroView.setTag(met);
		// Every tile view needs a metro_content child, because its background is set without a
		// null check.
		RelativeLayout metroContent = (RelativeLayout) metroView.findViewById(R.id.metro_content);
		TextView title = null;
		if (!StringUtils.isEmpty(met.funcName)) {
			title = (TextView) metroView.findViewById(R.id.metro_title);
			if (title != null) {
				title.setText(met.funcName);
			}
		}

		// 设置诶背景
		if(StringUtils.isEmpty(met.funcbgcolor)){
			// No colour set: plain rect background.
			metroContent.setBackgroundResource(R.drawable.custom_btn_3_rect_bg);
		}else{
			// Colour codes are matched by substring. For each of the three known codes, an empty
			// funcStorageVal gives the btn_1 rect, and a set value gives a white title plus that
			// colour's selector. ir_ok_direct with the 2f2f2f code keeps the plain rect, and
			// unknown codes also get it.
			if(met.funcbgcolor.contains("ab2530")){
				if(StringUtils.isEmpty(met.funcStorageVal)){
					metroContent.setBackgroundResource(R.drawable.btn_1_rect_bg);
				}else{
					if (title != null) {
						title.setTextColor(Color.parseColor("#ffffff"));
					}
					metroContent.setBackgroundResource(R.drawable.custom_btn_1_selector);
				}
			}else if(met.funcbgcolor.contains("256ba7")){
				if(StringUtils.isEmpty(met.funcStorageVal)){
					metroContent.setBackgroundResource(R.drawable.btn_1_rect_bg);
				}else{
					if (title != null) {
						title.setTextColor(Color.parseColor("#ffffff"));
					}
					metroContent.setBackgroundResource(R.drawable.custom_btn_2_selector);
				}
			}else if(met.funcbgcolor.contains("2f2f2f")){
				if("ir_ok_direct".equals(met.funcType)){
					metroContent.setBackgroundResource(R.drawable.custom_btn_3_rect_bg);
				}else if(StringUtils.isEmpty(met.funcStorageVal)){
					metroContent.setBackgroundResource(R.drawable.btn_1_rect_bg);
				}else{
					if (title != null) {
						title.setTextColor(Color.parseColor("#ffffff"));
					}
					metroContent.setBackgroundResource(R.drawable.custom_btn_3_selector);
				}
			}else{
				metroContent.setBackgroundResource(R.drawable.custom_btn_3_rect_bg);
			}
		}
		

		// 添加到父布局上去
		layoutCallBack.onAddLayout(metroView);
		// 设置布局的宽和高
		android.view.ViewGroup.LayoutParams lp = metroView.getLayoutParams();
		// The size spans the tile's cells plus the gaps between them: a 2-by-1 tile with width 100
		// and padding 20 is 220 pixels wide.
		lp.width = metroWidth * met.mWidthT + (met.mWidthT - 1) * metroPadding;
		lp.height = metroHeight * met.mHeightT + (met.mHeightT - 1) * metroPadding;
		metroView.setLayoutParams(lp);
		// Replaces any view stored earlier under the same funcId.
		metroViewMap.put(met.funcId, metroView);
		// 记录拖动时使用的宽高
		met.dragWidthpx = lp.width;
		met.dragHeightpx = lp.height;
		// The tile slides from the given point into its cell only when both coordinates are given.
		if (x > -1 && y > -1) {
			moveAnimation(metroViewMap.get(met.funcId), x - (met.startX * (metroWidth + metroPadding) + contentX), 0,
					y - (met.startY * (metroHeight + metroPadding) + contentY), 0);
		}
		// 为每个载体view添加点击和长按事件
		final View view = metroView;

		// A long press enters edit mode, shows every delete control, copies the view's drawing
		// cache into a bitmap for the float, hides the real view and frees its grid cells so that
		// the drop search can reuse them.
		metroView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// 进入编辑模式
				isEditing = true;
				dragItemView = view;
				dragItemView.destroyDrawingCache();
				dragItemView.setDrawingCacheEnabled(true);
				changeMetroStatus(0);
				Bitmap bm = Bitmap.createBitmap(dragItemView.getDrawingCache(true));
				Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight());
				startDrag(dragItemView, bitmap, false);
				dragItemView.setVisibility(View.INVISIBLE);
				mIsInDragMode = true;
				Logg.e(TAG, "拖拽" + ((FuncInfo) view.getTag()).funcName + " ");
				for (int col = met.startX; col < met.startX + met.mWidthT; col++) {
					for (int row = met.startY; row < met.startY + met.mHeightT; row++) {
						xy[col][row] = 0;
					}
				}

				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});

		metroView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Outside edit mode only ir_custom tiles send their own code; in edit mode any
				// tile click leaves edit mode.
				if (!isEditing) {
					if ("ir_custom".equals(met.funcType)) {
						if (operatorCallBack != null) {
							operatorCallBack.pressKeylogic(met, met.funcCode);
						}
					}
				} else {
					exitEditPattern();
				}
			}
		});
		
		if ("ir_ok_direct".equals(met.funcType)) {
			// The direction pad's sub-functions come from funcMap: entries 1 to 4 feed down, left,
			// right and OK, while up uses the tile's own record. A missing list or entry is
			// caught, and the press does nothing.
			final ArrayList<FuncInfo> funcList = funcMap.get(met.funcId);
			Button upBtn = (Button) metroView.findViewById(R.id.up_btn);
			upBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (operatorCallBack != null) {
						operatorCallBack.pressKeylogic(met, met.funcCode);
					}
				}
			});
			Button downBtn = (Button) metroView.findViewById(R.id.down_btn);
			downBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (operatorCallBack != null) {
						try {
							operatorCallBack.pressKeylogic(funcList.get(1), funcList.get(1).funcCode);
						} catch (Exception e) {
							
						}
					}
				}
			});
			Button leftBtn = (Button) metroView.findViewById(R.id.left_btn);
			leftBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (operatorCallBack != null) {
						try {
							operatorCallBack.pressKeylogic(funcList.get(2), funcList.get(2).funcCode);
						} catch (Exception e) {
							
						}
					}
				}
			});
			Button rightBtn = (Button) metroView.findViewById(R.id.right_btn);
			rightBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (operatorCallBack != null) {
						try {
							operatorCallBack.pressKeylogic(funcList.get(3), funcList.get(3).funcCode);
						} catch (Exception e) {
							
						}
					}
				}
			});
			// The OK button gets white text and the selector only when funcStorageVal is set.
			Button okBtn = (Button) metroView.findViewById(R.id.ok_btn);
			if(!StringUtils.isEmpty(met.funcStorageVal)){
				okBtn.setTextColor(Color.parseColor("#ffffff"));
				okBtn.setBackgroundResource(R.drawable.custom_btn_3_selector);
			}
			okBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (operatorCallBack != null) {
						try {
							operatorCallBack.pressKeylogic(funcList.get(4), funcList.get(4).funcCode);
						} catch (Exception e) {
							
						}
					}
				}
			});
		}

		// Delete control visibility follows the current edit mode, so tiles added while editing
		// show it at once.
		LinearLayout delView = (LinearLayout) metroView.findViewById(R.id.ic_del);
		if (isEditing) {
			delView.setVisibility(View.VISIBLE);
		} else {
			delView.setVisibility(View.GONE);
		}

		delView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the tile from the map and the list, frees its cells, detaches its view
				// and deletes its record and those of the list entries from index 1 on; the freed
				// gap stays until another tile is placed there.
				metroViewMap.remove(met.funcId);
				metroList.remove(met);
				for (int col = met.startX; col < met.startX + met.mWidthT; col++) {
					for (int row = met.startY; row < met.startY + met.mHeightT; row++) {
						xy[col][row] = 0;
					}
				}
				
				layoutCallBack.onRemoveLayout(view);
				// 删除数据库记录
				DBManager.getInstance().removeCustomDevFunc(met.funcId);
				if (funcMap.containsKey(met.funcId)) {
					ArrayList<FuncInfo> funcList = funcMap.remove(met.funcId);
					if (funcList != null) {
						for (int i = 1; i < funcList.size(); i++) {
							FuncInfo fInfo = funcList.get(i);
							DBManager.getInstance().removeCustomDevFunc(fInfo.funcId);
						}
						funcList.clear();
					}
					funcMap.remove(met.funcId);
				}
				invalidateMetroSequence();
			}
		});

	}

	/** 退出编辑模式 隐藏所有删除按钮 */
	protected void exitEditPattern() {
		// onDestroyTemplate is called only when an active edit mode ends; the delete controls are
		// hidden either way.
		if (isEditing) {
			layoutCallBack.onDestroyTemplate();
		}
		isEditing = false;
		changeMetroStatus(8);
		mainView.invalidate();
	}

	/**
	 * Sorts metroList by FuncInfo's natural order and writes each tile's list position into its
	 * index.
	 */
	private void invalidateMetroSequence() {
		// 排序和索引纠正
		Collections.sort(metroList);
		for (int i = 0; i < metroList.size(); i++) {
			FuncInfo sortMetro = metroList.get(i);
			sortMetro.index = i;
			Logg.e("SPOON", sortMetro.index + "  , " + sortMetro.funcName + "\n");
		}
	}

	protected void release() {
		// Clears the stored instance, so the next getInstance builds a new one with fresh
		// callbacks and an empty grid.
		miLogic = null;
	}

	/**
	 * True from a long press until endDrag; gates endDrag's grid updates.
	 */
	boolean mIsInDragMode;
	/**
	 * Handler bound to the looper of the thread that creates this object; DISMISS_POP removes
	 * popView from the window when one is set.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS_POP:

				if (popView != null) {
					windowManager.removeView(popView);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Popup view that the DISMISS_POP message removes.
	 */
	View popView = null;

}
