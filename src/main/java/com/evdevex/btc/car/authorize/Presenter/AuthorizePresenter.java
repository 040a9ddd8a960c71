/*
 * Runs the screen where an owner grants another phone number access to a car, and every presenter
 * method here is driven by the activity's clicks or by callbacks. Input comes from the car list,
 * the contacts list, a wheel dialog that picks the number of days and a history of earlier
 * grantees. The results go back into the view through AuthorizeView. submit checks the fields,
 * reduces a "name(number)" entry to its bare 11-digit number and posts the grant. The contacts and
 * car menus share mlist, so a menu pick is read from whichever list was built last.
 */
package com.evdevex.btc.car.authorize.Presenter;

import android.Manifest;
import android.os.Build;
import android.view.View;

import com.lidroid.xutils.exception.DbException;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.CarOwnBean;
import com.evdevex.btc.bean.ContactBean;
import com.evdevex.btc.bean.ItemMenuChooseBean;
import com.evdevex.btc.car.authorize.View.AuthorizeView;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import utils.Inf;
import utils.PhoneInformationUtil;
import utils.UIOperateTools;
import utils.ui.view.DialogWithOutView;
import utils.ui.view.WheelView.WheelView;

/**
 * 授权Presenter
 */
public class AuthorizePresenter extends BPresenter implements WheelView.OnWheelViewListener {

    private AuthorizeView mView;
    /**
     * Default wheel index, which is paired with selectString "1"; both are reset every time the
     * dialog opens.
     */
    private int selectPosition = 2;
    private String selectString = "1";
    /**
     * Rebuilt by showCarList and by showContacts, and read by onListMenuSelected through the
     * picked index.
     */
    List<ItemMenuChooseBean> mlist = new ArrayList<>();

    public AuthorizePresenter(BActivity activity, AuthorizeView mView) {
        super(activity, mView);
        this.mView = mView;
    }

    /**
     * 提交授权
     */
    public void submit(String carId, String phone, int days, boolean payForIt) {

        // The checks run in order and only the first failing one shows a toast; days 0 means no
        // duration has been chosen yet.
        if (carId.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.carNumIsEmpty));
        } else if (phone.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.phoneIsEmpty));
        } else if (phone.length() < 11) {
            tt(getActivity().getResources().getString(R.string.phoneLengthIsWrong));
        } else if (days == 0) {
            tt(getActivity().getResources().getString(R.string.chooseAuthorizeDaysPlease));
        } else {
            // Entries from contacts and from grant history have the form "name(number)". Less than
            // 13 characters is too short for 11 digits plus the parentheses, and only the text
            // between the last "(" and the last ")" is kept, so "name(12345678901)" becomes
            // "12345678901".
            if (phone.endsWith(")")) {
                if (phone.length() < 13) {
                    tt(getActivity().getResources().getString(R.string.phoneLengthIsWrong));
                    return;
                }
                phone = phone.substring(phone.lastIndexOf("(") + 1, phone.lastIndexOf(")"));
            }
            if (phone.length() != 11) {
                tt(getActivity().getResources().getString(R.string.phoneLengthIsWrong));
            } else {
                initBmap();
                bMap.put("grant_account", phone);
                bMap.put("car_id", carId);
                // 31 stands for "forever", sent as 0
                bMap.put("grant_days", days == 31 ? 0 : "" + days);
                bMap.put("grant_type", payForIt ? "1" : "0");
                // The reply comes back in dealJsonObject under the tag "authorize".
                doPost(Inf.authorize, bMap, true, true, "authorize", "");
            }
        }
    }

    /**
     * 获取常用手机号码列表
     */
    public void getGrantMember() {
        // The reply, tagged "grantMemberList", fills the autocomplete suggestions for the grantee
        // field.
        initBmap();
        doPost(Inf.grantMemberList, bMap, true, false, "grantMemberList", "");
    }

    /**
     * 显示时间选择
     */
    public void showDateDialog() {
        final DialogWithOutView dlwv = new DialogWithOutView(getActivity(), R.style.CustomDialog);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_authorize_choose_date, null);

        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlwv.dismiss();
            }
        });
        dialogView.findViewById(R.id.tv_confilm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlwv.dismiss();
                // The view turns the index into days as selectPosition - 1. If the wheel was never
                // moved, the defaults give 1 day.
                mView.flashDate(selectPosition, selectString);
            }
        });
        WheelView wheelView = dialogView.findViewById(R.id.wheel_date);
        final List<String> lists = new ArrayList<>();
        // Items "1" to "30" and then "forever" as the 31st item. Since index 2 is paired with "1",
        // "forever" maps to 31 days, which submit sends as 0.
        for (int i = 1; i <= 30; i++) {
            lists.add(i + "");
        }
        lists.add(getString(R.string.forever));
        wheelView.setOffset(2);
        wheelView.setItems(lists);
        wheelView.setOnWheelViewListener(this);
        dlwv.setView(dialogView);
        dlwv.setCanceledOnTouchOutside(true);
        dlwv.setWidthMatch();
        dlwv.setBgTransparent();
        dlwv.setGravityBottom();
        dlwv.show();

        // The defaults are set after show() so that each new dialog starts at 1 day, whatever an
        // earlier dialog selected.
        selectPosition = 2; // 默认
        selectString = "1"; //默认
    }

    @Override
    public void onSelected(WheelView wheelView, int selectedIndex, String item) {
        // Only stored here; it reaches the view when the confirm button is clicked.
        selectPosition = selectedIndex;
        selectString = item;
    }

    /**
     * 车辆列表
     */
    public void showCarList() {
        mlist.clear();
        try {
            List<CarOwnBean> listOwnCar = getModel().getCarDb().findAll(CarOwnBean.class);
            for (CarOwnBean cob : listOwnCar) {
                // The title shows the plate and the car id travels as the extra object, which
                // onListMenuSelected hands back to the view.
                mlist.add(new ItemMenuChooseBean(cob.getCar_no(), "", cob.getCar_id()));
            }
        } catch (DbException e) {
            // If the query fails, the menu is still shown, using whatever entries were added
            // before the failure.
            e.printStackTrace();
        }
        UIOperateTools.getInstance().showListMenu(this, mlist, "carList");
    }

    /**
     * 检查是否有访问联系人的权限
     */
    public void checkReadContactsPermission() {
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_CONTACTS)) {
            showContacts();
        } else {
            // Explain why the permission is needed before requesting it
            showTipsDialog("", getString(R.string.requestReadContactsPermission), 2, false, "", "ReadContactsPermission", "");
        }
    }

    /**
     * 联系人
     */
    public void showContacts() {
        mlist.clear();
        List<ContactBean> contactsList = PhoneInformationUtil.getInstance().getPhoneContacts();
        for (ContactBean cb : contactsList) {
            // The title keeps the "name(number)" form, and this title is what fills the grantee
            // field, so submit has to strip it.
            mlist.add(new ItemMenuChooseBean(cb.getName() + "(" + cb.getPhoneNum() + ")", "Contacts", cb.getPhoneNum()));
        }
        if (mlist.size() == 0) {
            tt(getString(R.string.contactsIsEmpty));
        } else {
            UIOperateTools.getInstance().showListMenu(this, mlist, "Contacts");
        }
    }

    @Override
    public void onListMenuSelected(int i, String oid) {
        super.onListMenuSelected(i, oid);
        if (oid.equals("carList")) {
            // mlist holds whichever list was built last, and the oid tag tells which menu the
            // index i belongs to.
            mView.flashCarNum(mlist.get(i).getTitle(), mlist.get(i).getExtraObject().toString());
        } else if (oid.equals("Contacts")) {
            mView.refreshToWhoEdit(mlist.get(i).getTitle());
        }
    }

    @Override
    public void onTipsDialogSelected(int dialogSelected, String oid, Object extraObject) {
        super.onTipsDialogSelected(dialogSelected, oid, extraObject);
        // These are result values from the tips dialog. On 260 the READ_CONTACTS request is made
        // with request code 115, which the activity handles in onRequestPermissionsResult.
        if (dialogSelected == 260) {
            if (oid.equals("ReadContactsPermission")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    EasyPermissions.requestPermissions(getActivity(), getString(R.string.thisIsANeedPermission),
                            115, Manifest.permission.READ_CONTACTS);
                }
            }
        } else if (dialogSelected == 259) {
            if (oid.equals("ReadContactsPermission")) {
                tt(getString(R.string.contactsPermissonIsDenied));
            }
        }
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            String msg = result.optString("msg");
            int code = result.optInt("code");
            // Common codes and messages are handled by the base class for every tag, before the
            // per-tag branches below.
            ttBaseCodeAndOid(code, msg, oid);
            if (code == 0) {
                if (oid.equals("authorize")) {
                    tt(msg);
                    // After a successful grant the car data is fetched again, and a later
                    // successful "getCarInfo" reply closes the screen.
                    getAllCarInfo(true, true, "");
                } else if (oid.equals("getCarInfo")) {
                    getActivity().finish();
                } else if (oid.equals("grantMemberList")) {
                    JSONObject jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        JSONArray grantMemberHistorys = jsonData.optJSONArray("grantMemberHistorys");
                        if (grantMemberHistorys != null) {
                            // The array keeps one slot per entry, so an entry that is not an
                            // object leaves a null slot.
                            String[] names = new String[grantMemberHistorys.length()];
                            for (int i = 0; i < grantMemberHistorys.length(); i++) {
                                JSONObject job = grantMemberHistorys.optJSONObject(i);
                                if (job == null)
                                    continue;
                                names[i] = job.optString("to_name") + "(" + job.optString("to_mobile") + ")";
                            }
                            mView.refreshToWhoData(names);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        showContacts();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        tt(getString(R.string.contactsPermissonIsDenied));
    }
}
