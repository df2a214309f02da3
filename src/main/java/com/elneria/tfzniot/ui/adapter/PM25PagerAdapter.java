package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elneria.tfzniot.models.PM25Entity;
import com.elneria.tfzniot.ui.activity.contextual.PM25Fragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page per day, up to count. PM25Activity keys today's readings 1 and yesterday's 0: with two
 * pages each page gets the entry keyed by its position, and a single page gets today's.
 */
public class PM25PagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private int count;
    HashMap<Integer, ArrayList<PM25Entity>> maps;

    public PM25PagerAdapter(FragmentManager fm, Context mContext, int count, HashMap<Integer, ArrayList<PM25Entity>> maps) {
        super(fm);
        this.context = mContext;
        this.count = count;
        this.maps = maps;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the manager lacks the page's fragment, so
        // pages already built don't see later changes to maps.
        return PM25Fragment.newInstance(maps.get(count > 1 ? position : 1), count, position);
    }

    @Override
    public int getCount() {
        return count;
    }
}
