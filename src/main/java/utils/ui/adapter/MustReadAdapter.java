/*
 * Backs a pager with initnum pages, creating a MustReadFragment for each position from the phone
 * string and that position.
 */
package utils.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.member.UserGuide.View.MustReadFragment;

import java.util.ArrayList;
import java.util.List;

public class MustReadAdapter extends FragmentPagerAdapter
{

    private List<MustReadFragment> mFragmentlist;
    private String phoneBuilder = "";


    public MustReadAdapter(FragmentManager fm, BActivity context, String phone, int initnum)
    {
        super(fm);
        this.phoneBuilder =phone;
        mFragmentlist = new ArrayList<MustReadFragment>();
        // The page count is fixed here: zero or a negative initnum leaves the pager empty, and the
        // base class calls getItem only when its FragmentManager holds no fragment for a position.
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
        MustReadFragment view = mFragmentlist.get(position);
        if (view == null)
        {
            MustReadFragment fragment = new MustReadFragment();

            view = fragment.newInstance(phoneBuilder,position);
        }
        return view;
    }


}
