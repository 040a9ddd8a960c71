/*
 * Province, city and area picker dialog built from three linked wheels. onCreate binds the wheels
 * and buttons and tags each wheel so onSelected can tell them apart. initDatas then parses
 * city.json from the app's cache into name arrays and maps, and fills the wheels with the default
 * or stored selection. Turning the province wheel rebuilds the city and area lists, turning the
 * city wheel rebuilds the area list, and the sure button hands the three selected names to the
 * OnAddressCListener before the dialog closes. If the file's text cannot be parsed, the presenter
 * is asked to download the list and shows a loading message instead.
 */
package com.evdevex.btc.member.Address.View;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BApp;
import com.evdevex.btc.core.BPresenter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.LogUtilsCustoms;
import utils.ui.view.WheelView.WheelView;

/**
 * @description:My Address
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener, WheelView.OnWheelViewListener {

    /**
     * Maps each province name to its city names as parsed from the file; a province whose entry
     * has no citys array gets no key here.
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<>();
    /**
     * Maps each city name to its area names; keys are city names alone, so a later city with the
     * same name under another province replaces the earlier array.
     */
    private Map<String, String[]> mAreaDatasMap = new HashMap<>();

    /**
     * Lists that back the three wheels; the city and area lists are cleared and refilled on each
     * update rather than replaced.
     */
    private List<String> arrProvinces = new LinkedList<String>();
    private List<String> arrCitys = new LinkedList<String>();
    private List<String> arrAreas = new LinkedList<String>();

    /**
     * Province names in file order, copied into arrProvinces by initProvinces.
     */
    private String[] mProvinceDatas;

    // 初始值
    private String strProvince = "广东";
    private String strCity = "佛山";
    private String strArea = "南海区";

    private BPresenter presenter;

    public String getClassTag() {
        return this.getClass().getSimpleName();
    }
    // 页面控件
    private WheelView wvProvince;
    private WheelView wvCity;
    private WheelView wvArea;

    private TextView btnSure;
    private TextView btnCancel;

    /**
     * Uses the presenter's activity as the context and keeps the presenter for reading the file,
     * downloading and showing toasts in initDatas.
     */
    public ChangeAddressDialog(BPresenter presenter) {
        super(presenter.getActivity(), R.style.ShareDialog);
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_myinfo_changeaddress);
        // 页面控件对应id
        wvProvince = findViewById(R.id.wv_address_province);
        wvCity = findViewById(R.id.wv_address_city);
        wvArea = findViewById(R.id.wv_address_area);
        btnSure = findViewById(R.id.btn_myinfo_sure);
        btnCancel = findViewById(R.id.btn_myinfo_cancel);
        // Taps on the outer frame also go to onClick, which dismisses the dialog without reporting
        // a selection.
        findViewById(R.id.fl_changeaddress).setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // 设置tag
        wvProvince.setTag("wvProvince");
        wvCity.setTag("wvCity");
        wvArea.setTag("wvArea");
        // 设置监听
        wvProvince.setOnWheelViewListener(this);
        wvCity.setOnWheelViewListener(this);
        wvArea.setOnWheelViewListener(this);
        // 初化省市区数据
        initDatas();
    }

    /**
     * (JSON格式)<br> initDatas:地址初始化. <br/>
     */
    public void initDatas() {
        JSONArray jsonArray = null;
        try {
             // If the text is not a valid JSON array, the exception leaves jsonArray null, which
             // sends control to the download branch below.
             jsonArray = new JSONArray(presenter.readTextFromFile(BApp.getInstance().getdBCache() + "city.json"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray != null) {
            mProvinceDatas = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                // 省份数据
                JSONObject jsonP = jsonArray.optJSONObject(i);
                String province = jsonP.optString("province");
                mProvinceDatas[i] = province;

                JSONArray jsonCs = jsonP.optJSONArray("citys");
                // A province with no citys array keeps its name in mProvinceDatas but gets no map
                // entry, so selecting it makes updateCities fall back to strProvince's cities.
                if (jsonCs == null) {
                    continue;
                }
                // Sized to the full array, so a skipped non-object entry leaves a null slot among
                // the city names.
                String[] mCitiesDatas = new String[jsonCs.length()];
                for (int j = 0; j < jsonCs.length(); j++) {
                    // 市区数据
                    JSONObject jsonCity = jsonCs.optJSONObject(j);
                    if (jsonCity == null) {
                        continue;
                    }
                    String city = jsonCity.optString("city");
                    mCitiesDatas[j] = city;

                    JSONArray jsonAreas = jsonCity.optJSONArray("countys");
                    if (jsonAreas == null) {
                        continue;
                    }
                    String[] mAreasDatas = new String[jsonAreas.length()];
                    for (int k = 0; k < jsonAreas.length(); k++) {
                        // 地区数据
                        JSONObject jsonArea = jsonAreas.optJSONObject(k);
                        if (jsonArea == null) {
                            continue;
                        }
                        String area = jsonArea.optString("county");
                        mAreasDatas[k] = area;
                    }
                    // 地区数据放入集合
                    mAreaDatasMap.put(city, mAreasDatas);

                }
                // 改省中所有市区数据放入集合
                mCitisDatasMap.put(province, mCitiesDatas);
            }
            // Offset 2 on each wheel; setSeletion subtracts this same offset from a list index.
            wvProvince.setOffset(2);
            wvCity.setOffset(2);
            wvArea.setOffset(2);
            // 初始化省信息
            initProvinces();
            // 设置省列表数据
            wvProvince.setItems(arrProvinces);
            // Order matters: updateCities resets the area wheel to the first city's areas, so
            // updateAreas(strCity) runs again after the city is selected to show the default
            // city's areas.
            setSeletion(wvProvince, strProvince);
            updateCities(strProvince);
            setSeletion(wvCity, strCity);
            updateAreas(strCity);
            setSeletion(wvArea, strArea);
        } else {
            // With no parsed data the wheels stay empty while the presenter fetches the list and
            // shows a loading toast.
            presenter.downloadCityList();
            presenter.tt(presenter.getString(R.string.cityDataLoading));
        }

    }

    /**
     * initProvinces:初化省信息. <br/>
     */
    public void initProvinces() {
        // Appends to arrProvinces without clearing it, reading mProvinceDatas, which initDatas
        // fills first.
        for (int i = 0; i < mProvinceDatas.length; i++) {
            arrProvinces.add(mProvinceDatas[i]);
        }
        LogUtilsCustoms.i(getClassTag(), "arrProvinces" + arrProvinces.size());
    }

    /**
     * setGravityCenter:居中显示. <br/>
     */
    public void setGravityCenter() {
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Null or empty arguments keep the previous value, so setAddress(null, "x", null) changes only
     * the city. It drives the wheels directly, so it must run after onCreate has bound them and
     * loaded the data.
     */
    public void setAddress(String province, String city, String area) {

        if (province != null && province.length() > 0) {
            strProvince = province;
        }

        if (city != null && city.length() > 0) {
            strCity = city;
        }

        if (area != null && area.length() > 0) {
            strArea = area;
        }
        setSeletion(wvProvince, strProvince);
        updateCities(strProvince);
        wvCity.setSeletion(0);
        setSeletion(wvCity, strCity);
        updateAreas(strCity);
        wvArea.setSeletion(0);
        setSeletion(wvArea, strArea);
    }

    private void setSeletion(WheelView wheelView, String item) {
        // Used for all three wheels. A name absent from the list changes nothing.
        if (wheelView == null || item.isEmpty()) {
            return;
        }
        List<String> mlist = wheelView.getItems();
        if (mlist != null) {
            if (mlist.contains(item)) {
                // Example: with offset 2 and the item at index 5 of getItems(), the wheel is given
                // 5 - 2 = 3.
                wheelView.setSeletion(mlist.indexOf(item) - wheelView.getOffset());
            }
        }
    }

    /**
     * updateCities:初始化市信息. <br/>
     *
     * @param itemText：省信息
     */
    private void updateCities(String itemText) {
        LogUtilsCustoms.e(getClassTag(), "updateCities:" + itemText);
        // An unknown province falls back to strProvince's cities; the city wheel then resets to
        // its first entry and the area wheel follows that first city.
        String[] citys = mCitisDatasMap.get(itemText);
        if (citys == null) {
            citys = mCitisDatasMap.get(strProvince);
        }
        arrCitys.clear();
        for (int i = 0; i < citys.length; i++) {
            arrCitys.add(citys[i]);
        }
        wvCity.setItems(arrCitys);
        wvCity.setSeletion(0);
        updateAreas(arrCitys.get(0));
        LogUtilsCustoms.i(getClassTag(), "arrCitys" + arrCitys.size());
    }

    /**
     * updateAreas:初始化区信息. <br/>
     *
     * @param itemText：市信息
     */
    private void updateAreas(String itemText) {
        // An unknown city falls back to strCity's areas; the area wheel then resets to its first
        // entry.
        String[] areas = mAreaDatasMap.get(itemText);
        if (areas == null) {
            areas = mAreaDatasMap.get(strCity);
        }
        arrAreas.clear();
        for (int i = 0; i < areas.length; i++) {
            arrAreas.add(areas[i]);
        }
        wvArea.setItems(arrAreas);
        wvArea.setSeletion(0);
        LogUtilsCustoms.i(getClassTag(), "arrAreas" + arrAreas.size());
    }

    @Override
    public void onSelected(WheelView wheelView, int selectedIndex, String itemText) {
        // Wheels without a tag are ignored; the tag strings are the ones set in onCreate.
        Object objectTag = wheelView.getTag();
        if (objectTag == null) {
            return;
        }
        switch (objectTag.toString()) {
            case "wvProvince":
                updateCities(itemText);
                break;
            case "wvCity":
                updateAreas(itemText);
                break;
            // The area is the last level, so nothing else is rebuilt.
            case "wvArea":
                break;
        }
    }

    /**
     * Receives the three selected names when the sure button is pressed.
     */
    public interface OnAddressCListener {
        public void onClick(String province, String city, String area);
    }

    // 省市区选取完毕回调方法
    private OnAddressCListener onAddressCListener;

    /**
     * 获取选取地址内容
     *
     * @param onAddressCListener
     */
    public void setAddressListener(OnAddressCListener onAddressCListener) {
        this.onAddressCListener = onAddressCListener;
    }

    @Override
    public void onClick(View v) {
        // Only the sure button reports the selection, and only if a listener was set; every click,
        // including cancel and the outer frame, then dismisses.
        if (v == btnSure && onAddressCListener != null) {
            onAddressCListener.onClick(wvProvince.getSeletedItem(), wvCity.getSeletedItem(), wvArea.getSeletedItem());
        }
        dismiss();
    }
}
