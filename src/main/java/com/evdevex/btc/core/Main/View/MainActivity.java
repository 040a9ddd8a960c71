/*
 * Hosts four tab fragments in one container and switches between them by hiding the old one and
 * showing the new one, adding each on its first visit. The selected tab is saved in sp and
 * restored on every resume, and the bottom bar icons and colors follow it. onResume also sends a
 * logged-out user to login and shows a must-read banner for recognised phone makers. Activity
 * results on tab 3 and all permission results go to the visible fragment. A second back press
 * within 2 seconds exits.
 */
package com.evdevex.btc.core.Main.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.Main.Presenter.MainActivityPresenter;
import com.evdevex.btc.member.Login.View.LoginActivity;
import com.evdevex.btc.member.UserGuide.View.MustReadActivity;

import java.util.LinkedList;
import java.util.List;

import utils.LogUtilsCustoms;

public class MainActivity extends BActivity implements View.OnClickListener, MainActivityView {
    @ViewInject(R.id.tv_must_read)
    private TextView tv_must_read;
    @ViewInject(R.id.tv_must_read_close)
    private TextView tv_must_read_close;

    @ViewInject(R.id.iv_index)
    private ImageView iv_index;
    @ViewInject(R.id.iv_car)
    private ImageView iv_car;
    @ViewInject(R.id.iv_record)
    private ImageView iv_record;
    @ViewInject(R.id.iv_personal_center)
    private ImageView iv_personal_center;

    @ViewInject(R.id.tv_index)
    private TextView tv_index;
    @ViewInject(R.id.tv_car)
    private TextView tv_car;
    @ViewInject(R.id.tv_record)
    private TextView tv_record;
    @ViewInject(R.id.tv_personal_center)
    private TextView tv_personal_center;

    private FragmentTransaction transaction;
    /**
     * The list order sets the tab indexes 0 to 3 used by onClick, the casts in refreshFragmentView
     * and changeBottom.
     */
    private List<BFragment> mFragments;
    /**
     * The fragment currently shown; it is hidden on the next switch and receives forwarded
     * results.
     */
    private BFragment oldFragment;
    /**
     * -1 matches no tab, so the first changeFragment(0) in init always runs the transaction.
     */
    private int CurFra = -1;
    /**
     * Time of the last back press that showed the exit prompt; 0 means the first press always
     * prompts.
     */
    private long exitTime = 0;
    private MainActivityPresenter mainActivityPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login is started when logged out, but the rest of onResume still runs.
        if (!spUser.getLoginState()) {
            sta(this, LoginActivity.class);
        }
        String phoneBuilder = mainActivityPresenter.getPhoneBuilderString();
        LogUtilsCustoms.i(getClassTag(), "phoneBuilderCH" + phoneBuilder);
        if (!phoneBuilder.isEmpty()) {
            tv_must_read.setText(phoneBuilder + getString(R.string.user) + getString(R.string.mustRead));
            // The banner hides only once it has been both read and closed. The close button shows
            // only when it has been read but not closed. For example, read with closed false shows
            // both, and read with closed true hides both.
            tv_must_read.setVisibility(sp.isHasReadMustRead() && sp.isHasCloseMustRead() ? View.GONE : View.VISIBLE);
            tv_must_read_close.setVisibility(!sp.isHasReadMustRead() || sp.isHasCloseMustRead() ? View.GONE : View.VISIBLE);
        }
        // Reselects the saved tab. Since that is normally the current one, this usually just
        // refreshes it.
        changeFragment(sp.getToMainFra());
    }

    private void init() {
        mainActivityPresenter = new MainActivityPresenter(this, this);
        mFragments = new LinkedList<>();
        mFragments.add(new MainActivityIndexFragment());
        mFragments.add(new MainActivityCarManagerFragment());
        mFragments.add(new MainActivityDriveRecordFragment());
        mFragments.add(new MainActivityPersonalCenterFragment());
        if (mFragments.size() > 0) {
            // oldFragment is set to tab 0 first so the first transaction has a fragment to hide.
            oldFragment = mFragments.get(0);
            changeFragment(0);
        }
    }

    public void changeFragment(int position) {
        // The transaction runs only on a real switch; position must be 0 to 3 or get throws.
        if (CurFra != position) {
            transaction = getSupportFragmentManager().beginTransaction();
            // A fragment is added to flyt_container only on its first visit; later visits just
            // show it again. commitAllowingStateLoss lets the commit go through even after the
            // activity's state was saved.
            if (!mFragments.get(position).isAdded()) {
                transaction.hide(oldFragment).add(R.id.flyt_container, mFragments.get(position)).show(mFragments.get(position)).commitAllowingStateLoss();
            } else {
                transaction.hide(oldFragment).show(mFragments.get(position)).commitAllowingStateLoss();
            }
            oldFragment = mFragments.get(position);
            CurFra = position;
            // Saved so that onResume can return to this tab.
            sp.setToMainFra(CurFra);
            changeBottom(position);
        }
        // The refresh also runs when the tab did not change, such as a tap on the current tab.
        refreshFragmentView(position);
    }

    private void refreshFragmentView(int position) {
        switch (position) {
            case 0:
                // Each case skips fragments not yet flagged initialised, so freshInfo is never
                // called on one that has not finished building.
                if (mFragments.get(0).isInitComplete()) {
                    ((MainActivityIndexFragment) mFragments.get(0)).freshInfo();
                }
                break;
            case 1:
                if (mFragments.get(1).isInitComplete()) {
                    ((MainActivityCarManagerFragment) mFragments.get(1)).freshInfo();
                }
                break;
            case 2:
                if (mFragments.get(2).isInitComplete()) {
                    ((MainActivityDriveRecordFragment) mFragments.get(2)).freshInfo();
                }
                break;
            case 3:
                if (mFragments.get(3).isInitComplete()) {
                    ((MainActivityPersonalCenterFragment) mFragments.get(3)).freshInfo();
                }
                break;
        }
    }

    @Override
    public void refreshActivityView(String oid, Object extraObject) {
        // oid and extraObject are ignored; only the current tab is redrawn.
        refreshFragmentView(CurFra);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while tab 3, the personal center, is showing; oldFragment is
        // that fragment then.
        if (CurFra == 3) {
            oldFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void changeBottom(int position) {
        // Each case marks one tab with its selected icon and themeBlue text and sets the other
        // three to normal.
        switch (position) {
            case 0:
                iv_index.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_home_selected));
                iv_car.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_car_normal));
                iv_record.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_passrecording_normal));
                iv_personal_center.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_personalcenter_normal));
                tv_index.setTextColor(getResources().getColor(R.color.themeBlue));
                tv_car.setTextColor(getResources().getColor(R.color.text_normal));
                tv_record.setTextColor(getResources().getColor(R.color.text_normal));
                tv_personal_center.setTextColor(getResources().getColor(R.color.text_normal));
                break;
            case 1:
                iv_index.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_home_normal));
                iv_car.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_car_selected));
                iv_record.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_passrecording_normal));
                iv_personal_center.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_personalcenter_normal));
                tv_index.setTextColor(getResources().getColor(R.color.text_normal));
                tv_car.setTextColor(getResources().getColor(R.color.themeBlue));
                tv_record.setTextColor(getResources().getColor(R.color.text_normal));
                tv_personal_center.setTextColor(getResources().getColor(R.color.text_normal));
                break;
            case 2:
                iv_index.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_home_normal));
                iv_car.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_car_normal));
                iv_record.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_passrecording_selected));
                iv_personal_center.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_personalcenter_normal));
                tv_index.setTextColor(getResources().getColor(R.color.text_normal));
                tv_car.setTextColor(getResources().getColor(R.color.text_normal));
                tv_record.setTextColor(getResources().getColor(R.color.themeBlue));
                tv_personal_center.setTextColor(getResources().getColor(R.color.text_normal));
                break;
            case 3:
                iv_index.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_home_normal));
                iv_car.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_car_normal));
                iv_record.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_passrecording_normal));
                iv_personal_center.setImageDrawable(getResources().getDrawable(R.mipmap.tabbar_personalcenter_selected));
                tv_index.setTextColor(getResources().getColor(R.color.text_normal));
                tv_car.setTextColor(getResources().getColor(R.color.text_normal));
                tv_record.setTextColor(getResources().getColor(R.color.text_normal));
                tv_personal_center.setTextColor(getResources().getColor(R.color.themeBlue));
                break;
        }
    }

    @OnClick({R.id.tv_must_read, R.id.tv_must_read_close, R.id.ll_index, R.id.ll_car_manager, R.id.ll_drive_record, R.id.ll_personal_center})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_must_read:
                sta(getBaseContext(), MustReadActivity.class);
                break;

            case R.id.tv_must_read_close:
                // The closed flag is persisted, so the next onResume also keeps both views hidden.
                sp.setHasCloseMustRead(true);
                tv_must_read.setVisibility(View.GONE);
                tv_must_read_close.setVisibility(View.GONE);
                break;
            case R.id.ll_index:
                changeFragment(0);
                break;
            case R.id.ll_car_manager:
                changeFragment(1);
                break;
            case R.id.ll_drive_record:
                changeFragment(2);
                break;
            case R.id.ll_personal_center:
                changeFragment(3);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // First press shows the prompt and records the time; a second press within 2000 ms
            // exits. For example, presses at t and t+1500 exit, but t+2500 prompts again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                tt(getResources().getString(R.string.clickOnceMoreToExit) + "\"" + getResources().getString(R.string.app_name) + "\"");
                exitTime = System.currentTimeMillis();
            } else {
                app.finish();
            }
            // The back event is consumed whether it prompted or exited.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // After base handling, the result goes to the visible fragment, so code 114 reaches the
        // personal center only while it is shown.
        oldFragment.onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        oldFragment.onPermissionsDenied(requestCode, perms);
    }
}
