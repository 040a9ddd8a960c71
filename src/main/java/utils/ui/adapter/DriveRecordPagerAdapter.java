/*
 * Supplies one DriveRecordItemFragment per entry of the title list, labelling each tab with the
 * entry's title and passing its car id. getItem creates the fragment for a slot that holds none.
 * instantiateItem then sets the car id on whatever fragment the base class returns.
 * getItemPosition reports every page as changed, so notifyDataSetChanged rebuilds all pages and
 * their car ids follow the current list.
 */
package utils.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evdevex.btc.bean.DriveRecordTitleBean;
import com.evdevex.btc.core.Main.View.DriveRecordItemFragment;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtilsCustoms;

public class DriveRecordPagerAdapter extends FragmentPagerAdapter {
    public String getClassTag() {
        return this.getClass().getSimpleName();
    }

    // 选项卡列表
    private List<DriveRecordTitleBean> mListTitles;
    // 自定义视图
    private List<DriveRecordItemFragment> mListViews;

    /**
     * 构造函数
     *
     * @param mListTitle 标题列表
     */
    public DriveRecordPagerAdapter(FragmentManager fm, ArrayList<DriveRecordTitleBean> mListTitle) {
        super(fm);
        this.mListTitles = mListTitle;
        mListViews = new ArrayList<>();
        // One null slot per title, so mListViews.get(position) is valid only for positions below
        // the list size at construction.
        for (int i = 0; i < mListTitle.size(); i++) {
            mListViews.add(null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        DriveRecordItemFragment fra = mListViews.get(position);
        if (fra == null) {
            LogUtilsCustoms.e(getClassTag(),"AdgetDriveReCord"+mListTitles.get(position).getCarId());
            fra = new DriveRecordItemFragment().newInstance(mListTitles.get(position).getCarId());
            LogUtilsCustoms.i(getClassTag(),"CreateFra");
        }
        LogUtilsCustoms.i(getClassTag(),"setCarid");
            return fra;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back a fragment kept by the FragmentManager instead of one from
        // getItem; setting the car id here keeps it in step with the title now at this position.
        DriveRecordItemFragment fra = (DriveRecordItemFragment) super.instantiateItem(container, position);
        if (fra != null) {
            fra.setCarId(mListTitles.get(position).getCarId());
        }
        return fra;
    }

    @Override
    public int getItemPosition(Object object) {

        return FragmentPagerAdapter.POSITION_NONE ;
    }

    @Override
    public int getCount() {
        return mListTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mListTitles.get(position).getTitle();
    }
}
