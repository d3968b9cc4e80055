/*
 * Lets the user edit a delivery address and returns the saved result to the calling screen. The
 * name, phone and detail fields, and the current province, city and district, are filled from an
 * AddressBean passed in the intent. At creation a background thread reads a three-level region
 * tree from a local database and signals the main-thread handler when done. The region picker's
 * three linked wheels keep the current region names in sync with their positions. OK writes those
 * names to the region field; cancelling restores the names saved when the picker opened. Save
 * validates the form, POSTs it and on success sends an updated bean back with RESULT_OK.
 */
package com.ixvizo.pfys.ui.personal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.AddressBean;
import com.ixvizo.pfys.bean.CityModel;
import com.ixvizo.pfys.bean.DistrictModel;
import com.ixvizo.pfys.bean.ProvinceModel;
import com.ixvizo.pfys.bean.ZoneBean;
import com.ixvizo.pfys.db.DBProvinceService;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.ShowWindowManager;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONObject;

/**
 * 修改收货地址
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener,
        OnWheelChangedListener {

    /**
     * The two EditTexts hold the consignee and phone and info_address_2 holds the street detail;
     * info_address_1 shows the joined region names and opens the picker when tapped.
     */
    private EditText add_address_name,add_address_phone,info_address_2;
    private TextView info_address_1;

    private Context mContext;

    private ImageView main_title_back_iv;
    private ImageView main_title_more_iv;

    /**
     * Rebuilt with a fresh view each time the picker opens, so the wheel and button fields below
     * always point at the latest dialog.
     */
    private Dialog menuDialog;

    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private TextView address_closed, address_ok;
    /**
     * 所有省
     */
    private String[] mProvinceDatas;
    /**
     * key - 省 value - 市
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * key - 市的ID values - 区
     */
    private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

    /**
     * key - 省 values - 市的ID
     */
    private Map<String, String[]> mCityscodeDatasMap = new HashMap<String, String[]>();

    /**
     * 当前省的名称
     */
    private String mCurrentProviceName;
    /**
     * 当前市的名称
     */
    private String mCurrentCityName;
    /**
     * 当前县的名称
     */
    private String mCurrentDistrictName = "";
    /**
     * 当前县的邮编
     */
    private String mCurrentZipCode = "";
    /** The province, city and district the field shows while the picker is open; cancelling it puts them back. */
    private String[] shownRegion;
    /**
     * 当前城市的ID
     */
    String mCurrenCityCode;

    /**
     * May be null when no "addressBean" extra is passed; a successful save then creates a new one
     * to return.
     */
    private AddressBean addressBean;

    private DBProvinceService service;

    private ProgressDialog pd;

    /**
     * Only shown when the region field is tapped before loading ends; the handler later cancels it
     * and opens the picker for that tap.
     */
    private void showProgress() {
        if (pd == null) {
            pd = ProgressDialog.show(mContext, "提示", "正在加载数据...",
                    false);
        }
    }

    /**
     * Written by the loader thread; the main thread reads it only after the handler message, so
     * the picker never sees a half-built list.
     */
    private List<ProvinceModel> provinceModels=null;

    /**
     * Set only after loading ends; until then a tap on the region field shows the progress dialog
     * instead of the picker.
     */
    private boolean isfinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        mContext = this;
        // The database service is used only by loadData on the worker thread.
        service = DBProvinceService.getInstance(mContext);
        findView();

        // Loading runs off the main thread because it makes one database query per province and
        // per city.
        new Thread(runnable).start();
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and can
     * touch views; the message content is ignored.
     */
    Handler handler = new Handler () {
        public void handleMessage (Message msg) {
            // The picker opens on its own only when the progress dialog is still up, meaning the
            // user already tapped the region field.
            if (pd != null && pd.isShowing()) {
                pd.cancel();
                showDiologWindow();
            }
            isfinished = true;
        }
    };

    private Runnable runnable = new Runnable() {
        public void run () {
            loadData();
        }
    };

    /**
     * Builds the tree level by level: select(0) gives the top rows and each row's id is then used
     * as the parent id for its children. Two provinces with three cities each cost 1 + 2 + 6 = 9
     * queries.
     */
    private void loadData () {
        provinceModels = new ArrayList<ProvinceModel>();
        ArrayList<ZoneBean> arrayPList = service.select(0);

        for (int i = 0; i < arrayPList.size(); i++) {
            int pId = arrayPList.get(i).getId();
            ArrayList<ZoneBean> arrayCList = service.select(pId);
            List<CityModel> cityModels = new ArrayList<CityModel>();

            for (int j = 0; j < arrayCList.size(); j++) {
                int cId = arrayCList.get(j).getId();
                ArrayList<ZoneBean> arrayDList = service.select(cId);
                List<DistrictModel> districtModels = new ArrayList<DistrictModel>();

                for (int k = 0; k < arrayDList.size(); k++) {
                    DistrictModel districtModel = new DistrictModel(arrayDList.get(k).getId(), arrayDList.get(k).getTitle(), arrayDList.get(k).getPid());
                    districtModels.add(districtModel);
                }

                CityModel cityModel = new CityModel(cId, arrayCList.get(j).getTitle(), arrayCList.get(j).getPid(), districtModels);
                cityModels.add(cityModel);
            }

            ProvinceModel provinceModel = new ProvinceModel(pId,
                    arrayPList.get(i).getTitle(), arrayPList.get(i).getPid(),
                    cityModels);
            provinceModels.add(provinceModel);
        }

        // Sent once, after the whole tree is built.
        handler.sendEmptyMessage(0);
    }

    private void findView() {
        add_address_name = (EditText) findViewById(R.id.add_address_name);
        add_address_phone = (EditText) findViewById(R.id.add_address_phone);
        info_address_2 = (EditText) findViewById(R.id.info_address_2);
        info_address_1 = (TextView) findViewById(R.id.info_address_1);
        main_title_more_iv = (ImageView) findViewById(R.id.main_title_more_iv);
        main_title_back_iv = (ImageView) findViewById(R.id.main_title_back_iv);
        main_title_back_iv.setOnClickListener(this);
        main_title_more_iv.setOnClickListener(this);
        info_address_1.setOnClickListener(this);
        // Fields stay empty when no bean is passed, and every empty bean value is shown as an
        // empty string.
        addressBean = (AddressBean) getIntent().getSerializableExtra("addressBean");
        if(null != addressBean){
            add_address_name.setText(StringUtils.isEmpty(addressBean.getName())?"":addressBean.getName());
            add_address_phone.setText(StringUtils.isEmpty(addressBean.getPhone()) ? "" : addressBean.getPhone());
            info_address_1.setText(StringUtils.isEmpty(addressBean.getAddress()) ? "" : addressBean.getAddress());
            info_address_2.setText(StringUtils.isEmpty(addressBean.getDetailAddress())?"":addressBean.getDetailAddress());
            // Seeding the current names means a save without opening the picker still sends the
            // stored region.
            mCurrentProviceName = StringUtils.isEmpty(addressBean.getProvince())?"":addressBean.getProvince();
            mCurrentCityName = StringUtils.isEmpty(addressBean.getCity())?"":addressBean.getCity();
            mCurrentDistrictName = StringUtils.isEmpty(addressBean.getArea())?"":addressBean.getArea();
        }
    }

    private void modifyAddress() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("consignee", add_address_name.getText().toString().trim());
        // The phone must be exactly 11 characters after trimming, so a 10-digit "1380013800" is
        // rejected; the save button is re-enabled because onClick disabled it.
        if(StringUtils.isEmpty(add_address_phone.getText().toString().trim())||add_address_phone.getText().toString().trim().length()!=11){
            Utils.showToast(getApplicationContext(),"请输入正确的手机号码！");
            main_title_more_iv.setEnabled(true);
            return;
        }
        params.put("contact_tel", add_address_phone.getText().toString().trim());
        params.put("is_id","0");
        // Sends the picker's current names, not the text of the region field.
        params.put("province",mCurrentProviceName);
        params.put("city",mCurrentCityName);
        params.put("area", mCurrentDistrictName);
        params.put("address", info_address_2.getText().toString().trim());

        PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.POST,mContext , "http://api.app.example/user/update_address", params,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString returns an empty string for a missing code, so only a literal "1"
                // counts as success.
                if (response.optString("code").equals("1")) {
                    if (addressBean == null) {
                        addressBean = new AddressBean();
                    }
                    addressBean.setName(add_address_name.getText().toString());
                    addressBean.setPhone(add_address_phone.getText().toString());
                    // Joins the names with no separator, which matches the text OK puts in the
                    // region field.
                    addressBean.setAddress(mCurrentProviceName+mCurrentCityName+mCurrentDistrictName);
                    addressBean.setDetailAddress(info_address_2.getText().toString());
                    addressBean.setProvince(mCurrentProviceName);
                    addressBean.setCity(mCurrentCityName);
                    addressBean.setArea(mCurrentDistrictName);
                    Intent intent = new Intent();
                    intent.putExtra("result",addressBean);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                // The server's msg is shown on both success and failure, and the button is
                // re-enabled either way.
                main_title_more_iv.setEnabled(true);
                Toast.makeText(mContext, response.optString("msg"),Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                main_title_more_iv.setEnabled(true);
                Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
            }
        } ,false);

        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread.
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_iv:
                finish();
                break;
            case R.id.main_title_more_iv://保存
                // Disabled to block repeat taps; every failed check and both response paths turn
                // it back on.
                main_title_more_iv.setEnabled(false);
                if(TextUtils.isEmpty(add_address_name.getText().toString().trim())){
                    Utils.showToast(getApplicationContext(),"收货人不能为空");
                    main_title_more_iv.setEnabled(true);
                }
                else if(TextUtils.isEmpty(add_address_phone.getText().toString().trim())){
                    Utils.showToast(getApplicationContext(),"手机号不能为空");
                    main_title_more_iv.setEnabled(true);
                }
                else if (TextUtils.isEmpty(info_address_1.getText().toString().trim())){
                    Utils.showToast(getApplicationContext(),"所在地区不能为空");
                    main_title_more_iv.setEnabled(true);
                }
                else if(TextUtils.isEmpty(info_address_2.getText().toString().trim())){
                    Utils.showToast(getApplicationContext(),"详细地址不能为空");
                    main_title_more_iv.setEnabled(true);
                }else{
                    modifyAddress();
                }
                break;
            case R.id.info_address_1:
                if (isfinished) {
                    showDiologWindow();
                } else {
                    showProgress();
                }
                break;
            case R.id.address_closed:
                // cancel, not dismiss, so the cancel listener restores the names saved when the
                // picker opened.
                menuDialog.cancel();
                break;
            case R.id.address_ok:
                // dismiss does not fire the cancel listener, so the chosen names stay current and
                // are what a save sends.
                info_address_1.setText(mCurrentProviceName + mCurrentCityName
                        + mCurrentDistrictName);
                menuDialog.dismiss();
                break;
        }
    }

    private void showDiologWindow () {
        // A new layout and dialog are made for each open; the listeners are attached to the new
        // wheels each time.
        View view = View.inflate(this, R.layout.dialog_address_view, null);
        menuDialog = ShowWindowManager.getActionSheet(this, view);
        menuDialog.show();

        mViewProvince = (WheelView) menuDialog.findViewById(R.id.id_province);
        mViewCity = (WheelView) menuDialog.findViewById(R.id.id_city);
        mViewDistrict = (WheelView) menuDialog.findViewById(R.id.id_district);
        address_closed = (TextView) menuDialog.findViewById(R.id.address_closed);
        address_ok = (TextView) menuDialog.findViewById(R.id.address_ok);
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        address_ok.setOnClickListener(this);
        address_closed.setOnClickListener(this);
        // Must be taken before setUpData, because initProvinceDatas and the wheel updates
        // overwrite the current names with the first entries.
        shownRegion = new String[]{mCurrentProviceName, mCurrentCityName, mCurrentDistrictName};
        menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCurrentProviceName = shownRegion[0];
                mCurrentCityName = shownRegion[1];
                mCurrentDistrictName = shownRegion[2];
            }
        });
        // Fills the wheels last, after the snapshot and the listeners are in place.
        setUpData();
    }

    /**
     * 设置数据
     */
    private void setUpData () {
        // Rebuilds the arrays and maps on every open; later opens overwrite the same keys.
        initProvinceDatas();
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
                mProvinceDatas));
        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        // Sets the city wheel, and through it the district wheel, from the province wheel's
        // position.
        updateCities();
        updateAreas();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Each wheel refreshes only the levels below it: province resets cities and districts,
        // city resets districts, district only sets its own name.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            // Looks up the district by the city id chosen in updateAreas, using the wheel's new
            // index.
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrenCityCode)[newValue];
        }
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateAreas() {
        // Reads the city names and ids by province name; both arrays are filled together in
        // initProvinceDatas, so one index fits both.
        int pCurrent = mViewCity.getCurrentItem();
        String[] Citys = mCitisDatasMap.get(mCurrentProviceName);
        String[] Codes = mCityscodeDatasMap.get(mCurrentProviceName);
        if (Citys != null && Citys.length > 0) {
            // With cities [A, B], ids ["11", "12"] and the wheel on 1, the city becomes B and
            // districts come from the "12" entry.
            mCurrentCityName = Citys[pCurrent];
            mCurrenCityCode = Codes[pCurrent];
            String[] areas = mDistrictDatasMap.get(mCurrenCityCode);
            // A null entry means the id is not in the map; a one-item blank list keeps the wheel
            // usable.
            if (areas == null) {
                areas = new String[]{""};
            }
            mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
            mViewDistrict.setCurrentItem(0);
            // A city with no districts maps to an empty array, so the district name falls back to
            // an empty string.
            mCurrentDistrictName = areas.length > 0 ? areas[0] : "";
        } else {
            mCurrentCityName = "";
            mCurrentDistrictName = "";
            mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[]{""}));
            mViewDistrict.setCurrentItem(0);
        }
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        // Province names are indexed like provinceModels, so the wheel position picks the same
        // province.
        int pCurrent = mViewProvince.getCurrentItem();

        if (mProvinceDatas != null && mProvinceDatas.length > 0) {
            mCurrentProviceName = mProvinceDatas[pCurrent];
            // For an empty province name, neither the city nor the district wheel is updated.
            if (!StringUtils.isEmpty(mCurrentProviceName)) {


                String[] cities = mCitisDatasMap.get(mCurrentProviceName);
                if (cities == null || cities.length == 0) {
                    cities = new String[]{""};
                }
                mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
                // The city wheel goes back to its first entry on each province change, before the
                // districts are read.
                mViewCity.setCurrentItem(0);
                updateAreas();
            }
        }
    }


    /**
     * 根据已加载的省市区数据初始化各级名称数组
     */
    private void initProvinceDatas () {
        // Fills the name arrays and lookup maps from provinceModels. It also resets the current
        // province, city and district to the first entries (cancelling the picker puts back the
        // names the field shows).
        if (provinceModels != null && !provinceModels.isEmpty()) {
            mCurrentProviceName = provinceModels.get(0).getName();
            List<CityModel> cityList = provinceModels.get(0).getCityList();
            if (cityList != null && !cityList.isEmpty()) {
                mCurrentCityName = cityList.get(0).getName();
                List<DistrictModel> districtList = cityList.get(0).getDistrictList();
                if(districtList!=null&&districtList.size()>0){
                    mCurrentDistrictName = districtList.get(0).getName();
                    mCurrentZipCode = districtList.get(0).getZipcode();
                }
            }
        }
        // Sized to the loaded list, so the province wheel has one item per province.
        mProvinceDatas = new String[provinceModels.size()];

        if (provinceModels != null && !provinceModels.isEmpty()) {
            for (int i = 0; i < provinceModels.size(); i++) {
                // 遍历所有省的数据
                mProvinceDatas[i] = provinceModels.get(i).getName();
                List<CityModel> cityList = provinceModels.get(i).getCityList();
                // The name and id arrays for a province share indexes, which updateAreas relies
                // on.
                String[] cityNames = new String[cityList.size()];
                String cityCodes[] = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {
                    // 遍历省下面的所有市的数据
                    cityNames[j] = cityList.get(j).getName();
                    // The int id becomes the string key of mDistrictDatasMap, so cities with the
                    // same name in different provinces keep separate district lists.
                    cityCodes[j] = cityList.get(j).getId() + "";
                    List<DistrictModel> districtList = cityList.get(j).getDistrictList();

                    String[] distrinctNameArray = new String[districtList.size()];
                    DistrictModel[] distrinctArray = new DistrictModel[districtList.size()];
                    for (int k = 0; k < districtList.size(); k++) {

                        // 遍历市下面所有区/县的数据
                        DistrictModel districtModel = new DistrictModel(districtList.get(k).getId(), districtList.get(k).getName(), districtList.get(k).getPid());
                        distrinctArray[k] = districtModel;
                        distrinctNameArray[k] = districtModel.getName();
                    }
                    // 市-区/县的数据，保存到mDistrictDatasMap
                    mDistrictDatasMap.put(cityCodes[j], distrinctNameArray);

                }
                // 省-市的数据，保存到mCitisDatasMap
                mCitisDatasMap.put(provinceModels.get(i).getName(), cityNames);
                // 省-市的ID，保存到mCityscodeDatasMap
                mCityscodeDatasMap.put(provinceModels.get(i).getName(), cityCodes);
            }
        }
    }
}
