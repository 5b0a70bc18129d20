/*
 * Pages through a list by creating a SuperFragment for each position and stamping that position on
 * it. When the pager asks where a fragment now sits, fragments that are not SuperFragments or that
 * fail isOK get POSITION_NONE, so they are rebuilt. The rest are refreshed in place through
 * onRefreshFragment and keep their spot.
 */
package com.selrelix.library.controller.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selrelix.library.controller.fragment.SuperFragment;

import java.util.ArrayList;

abstract public class SuperFragmentPagerAdapter<T> extends FragmentStatePagerAdapter {
    protected final ArrayList<T> data;

    public SuperFragmentPagerAdapter(FragmentManager fm, ArrayList<T> data) {
        super(fm);
        // The list is not copied, so the page count follows later changes made to it.
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SuperFragment getItem(int pos) {
        SuperFragment f = newInstance(pos);
        f.setPosition(pos);
        return f;
    }

    @Override
    public int getItemPosition(Object obj) {
        if (! (obj instanceof SuperFragment) || ! ((SuperFragment)obj).isOK())
            return POSITION_NONE;

        onRefreshFragment((SuperFragment)obj, ((SuperFragment)obj).getPosition());
        // The default answer leaves the page where it is after the subclass has refreshed its
        // content.
        return super.getItemPosition(obj);
    }

    abstract protected SuperFragment newInstance(int pos);
    abstract protected void onRefreshFragment(SuperFragment fragment, int pos);
}
