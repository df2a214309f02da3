/*
 * Binds a list of FuncInfo entries into list rows, each showing an icon picked by the entry's
 * funcType and its funcName, and passes row taps to one optional listener. The listener may be set
 * before or after binding, because each click reads the field when it happens.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.view.View;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.baselib.BaseAdapterHelper;
import com.elneria.tfzniot.baselib.RecyclerAdapter;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.utils.linxin.ResourceUtil;

import java.util.List;

public class ControllerChooseItemAdapter extends RecyclerAdapter<FuncInfo> {

    /**
     * Stays null until setOnItemClickListener is called, and clicks are ignored meanwhile.
     */
    private OnItemClickListener onItemClickListener;

    public ControllerChooseItemAdapter(Context context, List<FuncInfo> data) {
        super(context, R.layout.adapt_controller_choose_item, data);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void convert(final BaseAdapterHelper holder, final FuncInfo item, final int position) {

        // Icon drawable is looked up by name from the function type, e.g. "ic_<funcType>"
        holder.setImageResource(R.id.icon_content, ResourceUtil.getResourceIdByName(context, "ic_" + item.funcType, "drawable"));
        holder.setText(R.id.label_content, item.funcName);
        // A fresh handler is attached on every bind, so a recycled row reports the item and
        // position it was last bound with.
        holder.setOnClickListener(R.id.item_container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Hand out a copy so the listener cannot modify the adapter's item
                    onItemClickListener.onClick(v, new FuncInfo(item), position);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onClick(View view, FuncInfo funcInfo, int position);
    }
}
