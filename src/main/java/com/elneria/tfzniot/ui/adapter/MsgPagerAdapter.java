package com.elneria.tfzniot.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elneria.tfzniot.ui.activity.setting.MessageListActivity;
import com.elneria.tfzniot.ui.activity.setting.MsgPagerFragment;

/**
 * One tab per message type (the mess_type values MessageListAdapter shows). Each page is a
 * MsgPagerFragment that loads its type through the MessageListActivity hosting it.
 */
public class MsgPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TYPES = {"alarm", "mess", "warning", "community", "family"};
    private static final String[] TITLES = {"报警", "通知", "预警", "物业", "家庭"};

    public MsgPagerAdapter(FragmentManager fm, MessageListActivity activity) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return MsgPagerFragment.newInstance(TYPES[position]);
    }

    @Override
    public int getCount() {
        return TYPES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
