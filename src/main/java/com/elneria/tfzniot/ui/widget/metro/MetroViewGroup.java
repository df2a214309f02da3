package com.elneria.tfzniot.ui.widget.metro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.utils.linxin.ResourceUtil;

/**
 * Lays out tiles on a grid. Each child's tag is its FuncInfo: the child goes to column startX
 * and row startY, where a cell is metroWidth by metroHeight with metroPadding between cells and
 * mPadding before the first one. The owner sets the four fields once the grid has a size; a child
 * is as big as its layout params say (one cell when they give no size).
 */
public class MetroViewGroup extends ViewGroup {
    public int metroWidth;
    public int metroHeight;
    public int metroPadding;
    public int mPadding;

    public MetroViewGroup(Context context) {
        super(context);
    }

    public MetroViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.width >= 0 ? lp.width : Math.max(0, metroWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height >= 0 ? lp.height : Math.max(0, metroHeight), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int col = 0;
            int row = 0;
            if (child.getTag() instanceof FuncInfo) {
                col = ((FuncInfo) child.getTag()).startX;
                row = ((FuncInfo) child.getTag()).startY;
            }
            int left = mPadding + col * (metroWidth + metroPadding);
            int top = mPadding + row * (metroHeight + metroPadding);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /** Gives view the app's id of that name, so callers can find it by R.id. */
    static <V extends View> V withId(V view, String idName) {
        int id = ResourceUtil.getResourceIdByName(view.getContext(), idName, "id");
        if (id != 0) {
            view.setId(id);
        }
        return view;
    }

    /** The tile's delete badge (id ic_del), hidden until the grid enters edit mode. */
    static View deleteBadge(Context context) {
        LinearLayout badge = withId(new LinearLayout(context), "ic_del");
        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_delete);
        badge.addView(icon);
        badge.setVisibility(View.GONE);
        return badge;
    }
}
