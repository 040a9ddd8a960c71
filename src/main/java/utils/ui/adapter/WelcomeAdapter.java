/*
 * Backs a pager with initnum pages, each a WelcomeFragment built with its position when its slot
 * is empty.
 */
package utils.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.Welcome.View.WelcomeFragment;

import java.util.ArrayList;
import java.util.List;

public class WelcomeAdapter extends FragmentPagerAdapter
{

    private List<WelcomeFragment> mFragmentlist;
    private BActivity mContext;


    public WelcomeAdapter(FragmentManager fm, BActivity context, int initnum)
    {
        super(fm);
        this.mContext = context;
        mFragmentlist = new ArrayList<WelcomeFragment>();
        // initnum fixes getCount, and every slot starts null, so getItem builds each fragment; the
        // base class calls getItem only when its FragmentManager holds no fragment for that
        // position.
        for (int i = 0; i < initnum; i++)
            mFragmentlist.add(null);
    }

    @Override
    public int getCount()
    {
        return mFragmentlist.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        WelcomeFragment view = mFragmentlist.get(position);
        if (view == null)
        {
            view = new WelcomeFragment(position);
        }
        return view;
    }


}
