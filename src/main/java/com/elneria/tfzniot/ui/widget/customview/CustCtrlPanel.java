/*
 * Lays out item views on a grid of square cells, colCount wide with gapWidth pixels around and
 * between cells, and lets the user drag them in edit mode and snap them back onto free cells. Each
 * LayoutItem is wrapped in a RelativeLayout container that holds its view as child 0 and an action
 * icon as child 1. init rebuilds every container and the occupied-cell list posPlaceList from
 * layoutItemList, and onLayout then places containers by index, so the item list and the container
 * list must stay in step. Each public mutator changes layoutItemList and calls refreshPanel, which
 * reruns init. Outside edit mode, a touch on an item becomes a click or, after one second, a long
 * press that can enter edit mode; in edit mode, dragging a container ends in backToGrid.
 */
package com.elneria.tfzniot.ui.widget.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.utils.linxin.U;

import java.util.ArrayList;
import java.util.List;

public class CustCtrlPanel extends ViewGroup {
    private static final String TAG = CustCtrlPanel.class.getSimpleName();

    /**
     * Icon type keys shared by iconDrawableMap and iconActionCallbackMap; the constructor loads
     * the drawables for these three types from styleable indexes 0, 1 and 2.
     */
    public static int ICON_TYPE_DELETE = 1;

    public static int ICON_TYPE_STUDY = 2;

    public static int ICON_TYPE_NOSTUDY = 3;

    /**
     * Called when an item's action icon is clicked; it receives the live item list, so it may
     * remove entries, and returning true makes the panel rebuild.
     */
    public interface OnItemAction {
        boolean handle(List<LayoutItem<?>> layoutItemList, LayoutItem layoutItem, int index);
    }

    /**
     * Returns an icon type for an item; a value above 0 shows that icon, while 0 or less leaves
     * the item unchanged.
     */
    public interface ActionItemCondition {
        int content(LayoutItem layoutItem);
    }

    /**
     * Fired on ACTION_UP outside edit mode, but only if the one-second long-press timer did not
     * fire first.
     */
    public interface OnItemClick {
        void handle(LayoutItem layoutItem, int index, View view, MotionEvent event);
    }

    public interface OnEditStatChange {
        void handle(boolean isEdit);
    }

    /**
     * Old coordinates are -1, -1 when init places an item, which happens on every refresh;
     * otherwise it comes from backToGrid, even when a drop lands back on the same cell.
     */
    public interface OnItemPosChange {
        void handle(int oldX, int oldY, int newX, int newY, Object targetObj);
    }

    public interface OnItemLayoutChange {
        void change(View view);
    }

    /**
     * Pixel gap used at the outer edges and between neighbouring cells.
     */
    private int gapWidth = 10;

    private int left;

    private int right;

    private int top;

    private int bottom;

    /**
     * Cells at column colCount or beyond are rejected by findPos and isPosCover; rows have no
     * upper bound except findPos's search limit.
     */
    private int colCount = 4;

    /**
     * Derived in onLayout from the panel width; unitHeight uses the same formula, so cells are
     * square.
     */
    private int unitWidth;

    private int unitHeight;

    /**
     * Raw screen coordinates of the last drag event, used to compute per-move deltas; a single
     * pair is shared by all containers.
     */
    private int curTouchX;

    private int curTouchY;

    private Context context;

    private boolean isEdit = false;

    // 是否可编辑
    private boolean editAble = false;

    /**
     * Side length of the square action icon drawn in each container's top-right corner.
     */
    private int deleteBtnSize = U.dp(30.0F);

    private LongSparseArray<Drawable> iconDrawableMap = new LongSparseArray<>();

    private LongSparseArray<OnItemAction> iconActionCallbackMap = new LongSparseArray<>();

    private List<LayoutItem<?>> layoutItemList = new ArrayList<>();

    private List<RelativeLayout> layoutItemContainerList = new ArrayList<>();

    /**
     * Occupied cells as "x_y" strings, one entry for each cell an item covers. Because it is a
     * list, overlapping items add duplicate entries, and each remove takes out only one of them.
     */
    List<String> posPlaceList = new ArrayList<>();

    /**
     * The no-argument Handler binds to the looper of the constructing thread; it runs the delayed
     * long-press runnable.
     */
    private Handler handler = new Handler();

    /**
     * Only the runnable from the latest ACTION_DOWN is kept, so ACTION_UP or ACTION_CANCEL can
     * cancel only that one.
     */
    private Runnable itemLongClickRunnable = null;

    // 标识view的点击事件是否完整地执行过，用于区分短按和长按，TODO 和长按是否抬起没有绑定
    private boolean isViewClickHandled = false;

    /**
     * x and y are the column and row of the top-left cell; a negative x or y passed to addItem
     * asks for automatic placement.
     */
    public static class LayoutItem<T>{
        public int x ;
        public int y;
        public int iconType; // 图标类型Id，在map中进行找，从而实现按类型点击不同处理。
        public boolean isIconShow; // icon的显示还是隐藏
        public int colSpan; // 经历列数
        public int rowSpan; // 经历行数
        public View view;
        public T targetObj ;

        public LayoutItem(int x, int y, View view, int colSpan, int rowSpan){
            this(x,y, view, colSpan, rowSpan, null);
        }

        public LayoutItem(int x, int y, View view, int colSpan, int rowSpan, T targetObj){
            this.x = x;
            this.y = y;
            this.view = view;
            this.colSpan = colSpan;
            this.rowSpan = rowSpan;
            this.targetObj = targetObj;
        }

    }

    public CustCtrlPanel(Context context) {
        this(context, null);
    }

    public CustCtrlPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustCtrlPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustCtrlPanel, defStyleAttr, 0);

        this.context = context;

        // init runs while layoutItemList is still empty, so here it only clears the views and
        // lists.
        init();

        iconDrawableMap.put(ICON_TYPE_DELETE, a.getDrawable(0));
        iconDrawableMap.put(ICON_TYPE_STUDY, a.getDrawable(1));
        iconDrawableMap.put(ICON_TYPE_NOSTUDY, a.getDrawable(2));

        a.recycle();

        // A long press on the panel itself enters edit mode only when editAble is set and the
        // panel is not already editing.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (editAble && !isEdit) {
                    setEdit(true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Marks the target cells as occupied without freeing any cells first.
     */
    private void posTo(int x, int y, int colSpan, int rowSpan){
        posFromTo(-1,-1,x,y,colSpan,rowSpan);
    }

    /**
     * Frees the cells of the old footprint and marks the new one; when the old and new corners
     * match, nothing changes. Example: a 2x1 item moving from (0,0) to (1,0) removes "0_0" and
     * "1_0", then adds "1_0" and "2_0".
     */
    private void posFromTo(int x, int y, int toX, int toY, int colSpan, int rowSpan) {
        if(x < 0 || y < 0 || x != toX || y != toY){
            if(x >= 0 && y >= 0){
                for(int i = 0; i < colSpan; i++){
                    for(int j = 0; j < rowSpan; j++) {
                        posPlaceList.remove((x + i) + "_" + (y + j));
                    }
                }
            }
            if(toX >= 0 && toY >= 0) {
                for(int i = 0; i < colSpan; i++){
                    for(int j = 0; j < rowSpan; j++) {
                        posPlaceList.add((toX+i) + "_" + (toY+j));
                    }
                }
            }
        }
    }

    // 当前位置是否已经被覆盖，指定位置不与自己的原位置在同一列，距离左边列数为x， 距离上面行数为y
    private boolean isPosCover(int x1, int y1, int x2, int y2, int colSpan, int rowSpan) {
        // The result is true, meaning the drop is refused, when the target corner is negative,
        // when any target cell lies past the last column, or when a target cell is occupied by a
        // cell outside the item's own old footprint. Example: a 2x1 item at (0,0) moving to (1,0)
        // ignores "1_0", because it is its own cell, and checks only "2_0".
        int res = 0; // 0 表示没有全部匹配，1表示查询到列表中有重复，2表示查询完列表中没有重复
        List<String> posList = new ArrayList<>();
        for(int i = 0; i < colSpan; i++){
            for(int j = 0; j < rowSpan; j++) {
                posList.add((x1+i) + "_" + (y1+j));
            }
        }
        if(x2 >= 0 && y2 >= 0) {
            for(int i = 0; i < colSpan; i++){
                for(int j = 0; j < rowSpan; j++) {
                    String currPos = (x2+i) + "_" + (y2+j);
                    if((posPlaceList.contains(currPos) && !posList.contains(currPos)) || x2+i >= this.colCount){
                        res = 1;
                        break;
                    }
                }
                if(res != 0){
                    break;
                }
            }
            if(res == 0){
                res = 2;
            }
        } else {
            res = 1;
        }

        return res == 1;
    }

    /**
     * Example: width 1000, colCount 4, gap 10 gives unitWidth (1000 - 50) / 4 = 237. Containers
     * are then positioned by index, which assumes layoutItemContainerList matches layoutItemList.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.left = l;
        this.top = t;
        this.right = r;
        this.bottom = b;
        this.unitWidth = (r - l - ((this.colCount+1) * gapWidth)) / this.colCount;
        this.unitHeight = (r - l - ((this.colCount+1) * gapWidth)) / this.colCount;

        if(layoutItemList != null && layoutItemList.size() > 0) {
            for(int i=0; i<layoutItemList.size(); i++){
                LayoutItem layoutItem = layoutItemList.get(i);
                childLayout(layoutItemContainerList.get(i), layoutItem.x, layoutItem.y, layoutItem.colSpan, layoutItem.rowSpan);
            }
        }
    }

    /**
     * Rebuilds from scratch on every refresh: each item's cells are re-marked, onItemPosChange
     * fires with -1, -1, and a new container is built. All containers are built before any is
     * added to the panel.
     */
    private void init() {
        this.removeAllViews();
        layoutItemContainerList.clear();
        posPlaceList.clear();
        if(layoutItemList != null && layoutItemList.size()>0){

            for(int i=0; i<layoutItemList.size(); i++){
                LayoutItem layoutItem = layoutItemList.get(i);
                posTo(layoutItem.x, layoutItem.y, layoutItem.colSpan, layoutItem.rowSpan);
                if(onItemPosChange != null){
                    onItemPosChange.handle(-1, -1, layoutItem.x, layoutItem.y, layoutItem.targetObj);
                }

                RelativeLayout layoutItemContainer = buildContainerByItem(layoutItem.view, i);
                layoutItemContainerList.add(layoutItemContainer);
            }

            for(RelativeLayout itemContainer : layoutItemContainerList){
                this.addView(itemContainer);
            }
        }
    }

    /**
     * Switching edit mode either way resets every item to the delete icon and shows it only while
     * editing, then rebuilds, then notifies the listener.
     */
    public void setEdit(boolean isEdit) {
        if (isEdit != this.isEdit) {
            this.isEdit = isEdit;
            if (layoutItemList != null) {
                for(LayoutItem<?> layoutItem : layoutItemList){
                    layoutItem.iconType = ICON_TYPE_DELETE;
                    layoutItem.isIconShow = isEdit;
                }
            } else {
                layoutItemList = new ArrayList<>();
            }
            refreshPanel();
            if (onEditStatChange != null) {
                onEditStatChange.handle(isEdit);
            }
        }
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Scans rows 0 to 59 top to bottom and columns left to right, and returns the first corner
     * where the whole span avoids every occupied cell. It returns an empty array if no such corner
     * exists. Example: with 4 columns and cells "0_0" and "1_0" taken, a 2x1 item is placed at
     * [2,0].
     */
    private int[] findPos(int colSpan, int rowSpan) {
        List<String> placePosList = new ArrayList<>();
        String resultPos = null;
        for(int y=0; resultPos == null && y < 60; y++){
            for(int x=0; x + colSpan <= colCount; x++){
                placePosList.clear();
                for(int i=0; i<colSpan; i++) {
                    for(int j=0; j<rowSpan; j++) {
                        placePosList.add((x + i) + "_" + (y + j));
                    }
                }
                boolean isFindCover = false;
                for(String placePos : placePosList){
                    if(posPlaceList.contains(placePos)){
                        isFindCover = true;
                        break;
                    }
                }
                if(!isFindCover){
                    resultPos = x + "_" + y;
                    break;
                }
            }
        }

        int[] targetArr = null;
        if(resultPos == null){
            targetArr = new int[]{};
        } else {
            String[] posStrArr = resultPos.split("_");
            targetArr = new int[]{ Integer.parseInt(posStrArr[0]), Integer.parseInt(posStrArr[1])};
        }

        return targetArr;
    }

    /**
     * Only a negative coordinate triggers findPos, and the call returns false when no free spot
     * exists. Explicit coordinates are accepted without an overlap check. Cells are marked by the
     * refresh.
     */
    public boolean addItem(LayoutItem layoutItem) {
        if(layoutItemList == null) layoutItemList = new ArrayList<>();

        if(layoutItem.x < 0 || layoutItem.y < 0) {
            int[] pos = this.findPos(layoutItem.colSpan, layoutItem.rowSpan);
            if (pos.length <= 1) {
                return false;
            }
            layoutItem.x = pos[0];
            layoutItem.y = pos[1];
        }

        layoutItemList.add(layoutItem);

        refreshPanel();

        return true;
    }

    /**
     * The list is kept by reference, so later changes by the caller are seen at the next refresh.
     */
    public void setLayoutItems(List<LayoutItem<?>> list){
        layoutItemList = list;
        refreshPanel();
    }

    public List<LayoutItem<?>> getLayoutItems(){
        return this.layoutItemList;
    }

    public void setOnItemAction(int iconType, OnItemAction action) {
        iconActionCallbackMap.put(iconType, action);
    }

    private OnItemClick onItemClick;

    public OnItemClick getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    private OnEditStatChange onEditStatChange;

    public OnEditStatChange getOnEditStatChange() {
        return onEditStatChange;
    }

    public void setOnEditStatChange(OnEditStatChange onEditStatChange) {
        this.onEditStatChange = onEditStatChange;
    }

    private OnItemPosChange onItemPosChange;

    public OnItemPosChange getOnItemPosChange() {
        return onItemPosChange;
    }

    public void setOnItemPosChange(OnItemPosChange onItemPosChange) {
        this.onItemPosChange = onItemPosChange;
    }

    /**
     * The new drawable is stored for this type, but the resource is also set on the icon of every
     * existing container, whatever that item's type is.
     */
    public void setActionIcon(int iconType, int drawableId) {
        if(iconDrawableMap == null){
            iconDrawableMap = new LongSparseArray<>();
        }
        iconDrawableMap.put(iconType, this.getResources().getDrawable(drawableId));
        for(RelativeLayout layoutItemContainer: layoutItemContainerList){
            if(layoutItemContainer.getChildCount() > 1) {
                ((ImageView) layoutItemContainer.getChildAt(1)).setImageResource(drawableId);
            }
        }
    }

    /**
     * Shows the given icon on every item and rebuilds.
     */
    public void actionAll(int iconType) {
        for (LayoutItem<?> layoutItem : layoutItemList) {
            layoutItem.iconType = iconType;
            layoutItem.isIconShow = true;
        }
        refreshPanel();
    }

    /**
     * Hides every icon and resets each item to the delete type.
     */
    public void disActionAll() {
        for (LayoutItem<?> layoutItem : layoutItemList) {
            layoutItem.iconType = ICON_TYPE_DELETE;
            layoutItem.isIconShow = false;
        }
        refreshPanel();
    }

    /**
     * Later items shift down one index; the refresh rebuilds their containers, so listeners
     * capture the new indexes.
     */
    public void removeItem(int index) {
        layoutItemList.remove(index);
        refreshPanel();
    }

    /**
     * An index at or past the list size is ignored without a refresh.
     */
    public void actionItem(int index, int iconType, boolean isShow) {
        if (index < layoutItemList.size()) {
            layoutItemList.get(index).iconType = iconType;
            layoutItemList.get(index).isIconShow = isShow;
            refreshPanel();
        }
    }

    /**
     * Hands the item's view to the caller and does not refresh, so layout changes wait for the
     * next refresh.
     */
    public void modifyItemView(int index, OnItemLayoutChange onItemLayoutChange) {
        onItemLayoutChange.change(layoutItemList.get(index).view);
    }

    /**
     * The condition is evaluated twice for each matching item. No refresh follows, so icon changes
     * appear only at the next refresh.
     */
    public void excuteActionItem(ActionItemCondition condition) {
        for(LayoutItem<?> layoutItem : layoutItemList) {
            if(condition.content(layoutItem) > 0) {
                layoutItem.iconType = condition.content(layoutItem);
                layoutItem.isIconShow = true;
            }
        }
    }

    public void refreshPanel(){
        this.init();
        // 确认重绘调用逻辑
        this.invalidate();
    }

    /**
     * index is captured by every listener created here and stays valid only until the next refresh
     * rebuilds the containers. The child order (view, then icon) is relied on by containerLayout
     * and setActionIcon.
     */
    public RelativeLayout buildContainerByItem(View view, final int index) {

        final RelativeLayout layoutContainer = new RelativeLayout(context);

        layoutContainer.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (editAble && !isEdit) {
                    setEdit(true);
                    return true;
                }
                return false;
            }
        });

        ImageView actionView = new ImageView(context);
        Drawable actionIconDrawable = iconDrawableMap.get(layoutItemList.get(index).iconType);
        if(actionIconDrawable != null){
            actionView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            actionView.setImageDrawable(actionIconDrawable);
        } else {
            // An icon type with no drawable gets a solid red background, so it remains visible.
            actionView.setBackgroundColor(Color.parseColor("#ff0000"));
        }

        if(layoutItemList.get(index).isIconShow) {
            actionView.setVisibility(VISIBLE);
        } else {
            actionView.setVisibility(GONE);
        }

        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDataChange = false;
                // The callback is looked up using the item's icon type at click time, not at build
                // time.
                OnItemAction onItemAction = iconActionCallbackMap.get(layoutItemList.get(index).iconType);
                if (onItemAction != null) {
                    isDataChange = onItemAction.handle(layoutItemList, layoutItemList.get(index), index);
                }

                if (isDataChange) {
                    refreshPanel();
                }
            }
        });

        // 设置item的点击事件
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside edit mode every event is consumed. DOWN starts a one-second timer that
                // marks the press as handled and performs a long click on the container. UP
                // cancels the timer and fires onItemClick only if the timer had not fired. In edit
                // mode this listener returns false and does nothing.
                if(!isEdit) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN :

                            isViewClickHandled = false;
                            itemLongClickRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    isViewClickHandled = true;
                                    layoutContainer.performLongClick();
                                }
                            };

                            handler.postDelayed(itemLongClickRunnable, 1000);

                            break;
                        case MotionEvent.ACTION_UP :
                            if (itemLongClickRunnable != null) {
                                handler.removeCallbacks(itemLongClickRunnable);
                            }
                            if(!isViewClickHandled && onItemClick != null) {
                                onItemClick.handle(layoutItemList.get(index), index, v, event);
                            }

                            break;
                        case MotionEvent.ACTION_CANCEL :
                            if (itemLongClickRunnable != null) {
                                handler.removeCallbacks(itemLongClickRunnable);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE :
                            // Sends the view a copy of the event with ACTION_CANCEL, keeping the
                            // pointer index, so the view drops its own press handling; the
                            // long-press timer keeps running.
                            MotionEvent motionEvent =
                                    MotionEvent.obtain(event);
                            motionEvent.setAction(event.getActionIndex() << 8 | MotionEvent.ACTION_CANCEL);
                            v.onTouchEvent(motionEvent);
                            break;
                        default :
                            break;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // A view can have only one parent, and each refresh reuses the same view in a new
        // container, so the old container is emptied first; the cast expects that parent to be a
        // RelativeLayout.
        RelativeLayout oldParentLayout = ((RelativeLayout) view.getParent());
        if(oldParentLayout != null && oldParentLayout.getChildCount() > 0) {
            oldParentLayout.removeAllViews();
        }


        layoutContainer.addView(view);
        layoutContainer.addView(actionView);

        // Replaces any touch listener on the container with the edit-mode drag handler.
        addMoveListener(layoutContainer, index);

        return layoutContainer;
    }

    /**
     * Example: gap 10 and unit 237 at column 1 give toLeft 10 + 247 = 257, and a colSpan of 2
     * gives width 237 * 2 + 10 = 484. A span of 0 keeps the container's current size.
     */
    private void childLayout(RelativeLayout view, int x, int y, int colSpan, int rowSpan) {
        int toLeft = gapWidth + (gapWidth + unitWidth) * x;
        int toTop = gapWidth + (gapWidth + unitHeight) * y;
        int width = view.getWidth();
        int height = view.getHeight();
        if(colSpan > 0) {
            width = unitWidth * colSpan + (colSpan - 1) * gapWidth;
        }
        if(rowSpan > 0) {
            height = unitHeight * rowSpan + (rowSpan - 1) * gapWidth;
        }

        this.containerLayout(view, toLeft, toTop, width, height);
    }

    /**
     * The item view fills the container, and the icon takes a square of deleteBtnSize at the
     * top-right corner. measure(0,0) passes an UNSPECIFIED spec of size 0.
     */
    private void containerLayout(RelativeLayout view, int left, int top, int width, int height) {
        view.layout(left, top, left + width, top + height);
        view.getChildAt(0).layout(0, 0, width, height);
        view.getChildAt(1).layout(width - deleteBtnSize, 0, width, deleteBtnSize);
        view.measure(0,0);
        view.getChildAt(0).measure(0,0);
        view.getChildAt(1).measure(0,0);
    }

    private void childLayout(RelativeLayout view, int x, int y) {
        this.childLayout(view, x, y, 0, 0);
    }

    /**
     * Returns true when left is at or past the midpoint between column x and column x+1, so the
     * drop rounds to the nearer column. Rows have no upper bound.
     */
    private boolean isNearNextX(int left, int x) {
        // Example: gap 10 and unit 237 at x=0 give preLeft 10 and nextLeft 257; a left of 140 is
        // 117 from the next column and 130 from this one, so it rounds up to column 1. The last
        // column never rounds up.
        if(x < colCount-1) {
            int preLeft = gapWidth + (gapWidth + unitWidth) * x;
            int nextLeft = gapWidth + (x + 1) * (gapWidth + unitWidth);
            if (nextLeft -left <= left - preLeft) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rounding rule as isNearNextX, but with no limit on the row.
     */
    private boolean isNearNextY(int top, int y) {
        int preTop = gapWidth + (gapWidth + unitHeight) * y;
        int nextTop = gapWidth + (y + 1) * (gapWidth + unitHeight);
        if (nextTop -top <= top - preTop) {
            return true;
        }
        return false;
    }

    /**
     * Snaps a dropped container to the nearest cell, or back to its old cell if the drop is
     * refused, then records the move.
     */
    private void backToGrid(int index) {
        LayoutItem layoutItem = layoutItemList.get(index);
        RelativeLayout layoutContainer = layoutItemContainerList.get(index);
        int inLeft = layoutContainer.getLeft();
        int inTop = layoutContainer.getTop();
        // Integer division truncates toward zero. Example: inLeft 400 / 247 gives x=1; preLeft is
        // 257 and nextLeft is 504, so 104 <= 143 rounds x up to 2. A left below -247 produces a
        // negative x, which isPosCover refuses.
        int x = inLeft / (gapWidth + unitWidth);
        int y = inTop / (gapWidth + unitHeight);
        if (isNearNextX(inLeft, x)) {
            x++;
        }

        if (isNearNextY(inTop, y)) {
            y++;
        }

        // 如果存在的话需要“去”的那个点已经被覆盖了，那么这次拖动落点无效，返回原来的位置
        boolean isPosReset = isPosCover(layoutItem.x, layoutItem.y, x, y, layoutItem.colSpan, layoutItem.rowSpan);
        if(isPosReset) {
            x = layoutItem.x;
            y = layoutItem.y;
        }

        int toLeft = gapWidth + (gapWidth + unitWidth) * x;
        int toTop = gapWidth + (gapWidth + unitHeight) * y;
        // The container is moved straight to its final cell; the translation then starts at the
        // drop offset and eases to 0, so it appears to slide into place.
        childLayout(layoutContainer, x, y);
        TranslateAnimation translate = new TranslateAnimation( inLeft - toLeft,
                0, inTop - toTop, 0);
        translate.setDuration(300);
        layoutContainer.clearAnimation();
        layoutContainer.startAnimation(translate);

        // Cells are updated and the listener is told the old and new corners before the item's own
        // x and y change, because both steps read the old corner from the item.
        this.posFromTo(layoutItem.x, layoutItem.y, x, y, layoutItem.colSpan, layoutItem.rowSpan);
        if(onItemPosChange != null){
            onItemPosChange.handle(layoutItem.x, layoutItem.y, x, y, layoutItem.targetObj);
        }

        layoutItem.x = x;
        layoutItem.y = y;
    }


    public boolean isEditAble() {
        return editAble;
    }

    /**
     * Setting this only decides whether a long press can enter edit mode; it does not leave edit
     * mode if the panel is already editing.
     */
    public void setEditAble(boolean editAble) {
        this.editAble = editAble;
    }

    /**
     * Raw screen coordinates are used because the container moves under the finger, which would
     * make its local coordinates drift. MOVE applies each delta to the current left and top with
     * no snapping; UP or CANCEL snaps.
     */
    private void addMoveListener(View viewIn, final int index) {
        viewIn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isEdit) {
                    int left = v.getLeft();
                    int top = v.getTop();
                    int width = v.getWidth();
                    int height = v.getHeight();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            curTouchY = (int) event.getRawY();
                            curTouchX = (int) event.getRawX();

                            break;
                        case MotionEvent.ACTION_MOVE:

                            int moveV = (int) event.getRawY() - curTouchY;
                            int moveH = (int) event.getRawX() - curTouchX;

                            curTouchY = (int) event.getRawY();
                            curTouchX = (int) event.getRawX();

                            int toLeft = left + moveH;
                            int toTop = top + moveV;

                            containerLayout((RelativeLayout) v, toLeft, toTop, width, height);

                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            backToGrid(index);
                            break;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

}
