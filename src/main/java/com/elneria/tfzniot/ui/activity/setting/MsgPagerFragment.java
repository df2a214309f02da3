/*
 * Shows one page of messages for the message type passed in its arguments. Every load goes through
 * the host MessageListActivity.getMessage, which takes the type, a starting message id, a
 * direction and a UICallback. The host must be that activity. Pull-to-refresh and the first load
 * ask from "" with "up" and replace the list. Scrolling to the last row asks from lastPageId with
 * "down" and appends. msgList is the same list the adapter shows. lastPageId is updated after each
 * load that returns data. adapter.isUploading blocks a second page load while one is running.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.push.SecurityData;
import com.elneria.tfzniot.models.push.SecurityMsgResult;
import com.elneria.tfzniot.ui.adapter.MessageListAdapter;
import com.elneria.tfzniot.ui.widget.DividerItemDecoration;

import java.util.ArrayList;

/**
 * 各个消息列表页面。
 *
 */
public class MsgPagerFragment extends Fragment {

    private static final String TAG = "MsgPagerFragment";
    /**
     * The Bundle key under which newInstance stores the message type.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Read once in onCreate and passed to every getMessage call from this page.
     */
    private String msgType;

    View mEmptyView;
    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    MessageListAdapter mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The adapter holds this same instance. It is always changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<SecurityData> msgList = new ArrayList<>(); // 消息数据源
    /**
     * Written in onScrolled and read when scrolling stops, to decide whether the end of the list
     * was reached.
     */
    int lastVisibleItem;

    /**
     * The root view is cached, so onCreateView builds and wires the page only on its first call
     * for this fragment instance.
     */
    View mPagerLayout = null;
    String lastPageId = ""; // 列表中最后一条消息的id，上拉加载下一页时使用

    public MsgPagerFragment() {
    }

    /**
     * The message type reaches the fragment through its arguments, so it is kept when the system
     * recreates the fragment.
     */
    public static MsgPagerFragment newInstance(String msg) {
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, msg);
        MsgPagerFragment pagerFragment = new MsgPagerFragment();
        pagerFragment.setArguments(args);
        return pagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless arguments were set, so this requires creation through
        // newInstance.
        msgType = getArguments().getString(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners, the adapter and the first load are set up only when the view is first built;
        // later calls reuse it.
        if (mPagerLayout == null) {
            mPagerLayout = inflater.inflate(R.layout.msg_list_pager, container, false);

            mEmptyView = mPagerLayout.findViewById(R.id.empty_layout);

            mSwipeRefreshLayout = (SwipeRefreshLayout) mPagerLayout.findViewById(R.id.refresh_layout);

            mRecyclerView = (RecyclerView) mPagerLayout.findViewById(R.id.msg_list_rv);
            mRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

            //设置item增加/移除动画
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            //添加分隔线
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            // The adapter shares msgList, so later changes to the list only need a notify call.
            mAdapter = new MessageListAdapter(getActivity(), msgList);
            mRecyclerView.setAdapter(mAdapter);

            //添加点击事件监听
            mAdapter.setOnItemClickListener(new MessageListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            });

            //下拉刷新，自动刷新UI并加载第一页数据
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull refresh starts from "" with "up", which clears and reloads the list
                    // in refreshMessage.
                    refreshMessage(msgType, "", "up");
                }
            });


            //上拉加载下一页数据
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // A load starts only when scrolling has stopped, the last visible position is
                    // the adapter's final item and no load is running. Example: with
                    // getItemCount() 20, it triggers when lastVisibleItem is 19.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && lastVisibleItem + 1 == mAdapter.getItemCount() && !mAdapter.isUploading) {

                        // The flag is set before the request so later idle events cannot start a
                        // second page. Both callbacks clear it, and notifyDataSetChanged updates
                        // the loading row.
                        mAdapter.isUploading = true;
                        mAdapter.notifyDataSetChanged(); //刷新下面的“正在加载”文字提示
                        ((MessageListActivity) getActivity()).getMessage(msgType, lastPageId, "down",
                                new MessageListActivity.UICallback() {
                                    @Override
                                    public void onSuccess(SecurityMsgResult result) {
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        if (result.data != null && result.data.size() > 0) {
                                            // The page is appended and lastPageId becomes the
                                            // server_id of its last item. An empty page leaves
                                            // lastPageId unchanged, so the next scroll asks from
                                            // the same id.
                                            msgList.addAll(result.data);
                                            lastPageId = result.data.get(result.data.size() - 1).server_id; //记录最后id
                                        }
                                        if (msgList.size() > 0) {
                                            mEmptyView.setVisibility(View.GONE);
                                        } else {
                                            mEmptyView.setVisibility(View.VISIBLE);
                                        }
                                        mAdapter.isUploading = false;
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure() {
                                        // On failure the loaded items stay; only the indicators
                                        // and the empty view are updated.
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        mAdapter.isUploading = false;
                                        mAdapter.notifyDataSetChanged();
                                        if (msgList.size() > 0) {
                                            mEmptyView.setVisibility(View.GONE);
                                        } else {
                                            mEmptyView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                        );

                    }


                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Updated on every scroll step so the idle check sees the latest last visible
                    // position.
                    lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                }
            });


            // first load
            if (!TextUtils.isEmpty(BoniApplication.getInstance().dev_key)) {
                // 已配对网关，刷新列表数据
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                });
                refreshMessage(msgType, "", "up");
            } else {
                // With no gateway, no request is made and only the empty view state is set.
                if (msgList.size() > 0) {
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }

        }

        // The cached view may still belong to an earlier container. A view that already has a
        // parent cannot be added to another, so it is detached first.
        ViewGroup parent = (ViewGroup) mPagerLayout.getParent();
        if (parent != null)
            parent.removeView(mPagerLayout); // 先移除已经存在的view
        return mPagerLayout;
    }


    /**
     * 加载消息并替换列表数据，同时记录最后一条消息的id
     *
     * @param msgType   消息类型
     * @param lastMsgId 查询起点的消息id，"" 表示从最新一条开始
     * @param orderby   up 或 down
     */
    private void refreshMessage(final String msgType, String lastMsgId, String orderby) {
        ((MessageListActivity) getActivity()).getMessage(msgType, lastMsgId,
                orderby, new MessageListActivity.UICallback() {
                    @Override
                    public void onSuccess(SecurityMsgResult result) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // The list and lastPageId are reset before adding. An empty or null result
                        // therefore leaves an empty list and lastPageId "".
                        msgList.clear();
                        lastPageId = "";
                        if (result.data != null && result.data.size() > 0) {
                            msgList.addAll(result.data);
                            lastPageId = result.data.get(result.data.size() - 1).server_id; //记录最后id
                        }
                        if (msgList.size() > 0) {
                            mEmptyView.setVisibility(View.GONE);
                        } else {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (msgList.size() > 0) {
                            mEmptyView.setVisibility(View.GONE);
                        } else {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
    }
}
