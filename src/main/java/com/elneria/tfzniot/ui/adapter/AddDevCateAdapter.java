/*
 * Shows device categories as rows, each with a title and a nested four-column grid of that
 * category's device models. Each grid is driven by its own AddDevAdapter. Each row's height is set
 * by hand from the number of models in it. A tap in a nested grid is sent to the Handler given to
 * the constructor as a Message carrying the category index and the model index, so the owner
 * handles it on the Handler's thread.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.categorymodel.ModelData;
import com.elneria.tfzniot.utils.DensityUtil;

import java.util.ArrayList;

public class AddDevCateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<ModelData> elements;
    private Handler handler;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView cateTitle;
        public RecyclerView devListRecycler;

        public MyViewHolder(View view) {
            super(view);
            cateTitle = (TextView) view.findViewById(R.id.dev_cate_title);
            devListRecycler = (RecyclerView) view.findViewById(R.id.dev_list);
        }
    }

    public AddDevCateAdapter(Context context, ArrayList<ModelData> datas, Handler handler) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.elements = datas;
        this.handler = handler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.add_dev_title,
                parent, false);
        RecyclerView.ViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        final int position = pos;
        ModelData mdata = elements.get(position);

        MyViewHolder cateHolder = ((MyViewHolder) holder);
        cateHolder.cateTitle.setText(mdata.category_name);
        cateHolder.devListRecycler.setHasFixedSize(true);
        // The column count of 4 must match the divisor in the height formula below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        cateHolder.devListRecycler.setLayoutManager(gridLayoutManager);
        // Reset here because the empty branch hides the grid and holders are recycled.
        cateHolder.devListRecycler.setVisibility(View.VISIBLE);

        // Rows with a null or empty model list show only the title, with no nested adapter.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (mdata.devmodelList != null && mdata.devmodelList.size() > 0) {
            // The title takes 50dp and each grid row 80dp. (n + 3) / 4 rounds n models up to whole
            // rows, so 5 models give 2 rows and a height of 50 + 160 = 210dp.
            layoutParams.height = DensityUtil.dip2px(context, 50) +  DensityUtil.dip2px(context, 80) * ((mdata.devmodelList.size() + 3) / 4);
            holder.itemView.setLayoutParams(layoutParams); //All other properties will be retained.

            // A new nested adapter is built on every bind, replacing whatever the recycled holder
            // showed before.
            AddDevAdapter devAdpater = new AddDevAdapter(context, mdata.devmodelList);
            cateHolder.devListRecycler.setAdapter(devAdpater);
            cateHolder.devListRecycler.setItemAnimator(new DefaultItemAnimator());

            devAdpater.setOnItemClickListener(new AddDevAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int subposition) {
                    if (handler != null) {
                        Message message = Message.obtain();
                        // The Handler's owner must match on this what value to pick out device
                        // taps.
                        message.what = 513;
                        // position is the category row fixed at bind time; arg2 is the index
                        // inside that category's model list.
                        message.arg1 = position;
                        message.arg2 = subposition;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            });
        } else {
            layoutParams.height = DensityUtil.dip2px(context, 50);
            holder.itemView.setLayoutParams(layoutParams);
            // Clears the nested adapter a recycled holder may still carry from a category that had
            // models.
            cateHolder.devListRecycler.setAdapter(null);
            cateHolder.devListRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return elements != null ? elements.size() : 0;
    }
}
