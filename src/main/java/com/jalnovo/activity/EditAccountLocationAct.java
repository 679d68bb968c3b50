/*
 * Form for adding a new shipping address or editing one passed in under the intent extra
 * "LOCATIONBEAN". When that extra is present the fields are filled and the save goes to the update
 * endpoint; otherwise they are cleared and the add endpoint is used. The area field is filled from
 * a picker screen whose result arrives in onActivityResult. Saving runs validateInput, which fills
 * params and locationForm only when every check passes, and submitLocation sends a request only
 * when params is not empty.
 */
package com.jalnovo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.R;
import com.jalnovo.bean.AccountLocationBean;
import com.jalnovo.manager.HttpManager;
import com.jalnovo.manager.DBManager;
import com.jalnovo.utils.MyUtils;
import com.jalnovo.utils.LogUtils;
import com.jalnovo.utils.NetUtil;
import com.jalnovo.widget.NewNormalTopBar;
import com.jalnovo.widget.swipebacklayout.SwipeBackActivity;
import com.jalnovo.wxapi.NewLocationAct;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 填写地址
 */
public class EditAccountLocationAct extends SwipeBackActivity{

    private NewNormalTopBar topBar;
    private EditText nameEdit = null;   //收货人
    private EditText telEdit = null;            //手机号码
    private TextView areaText = null;           //选择地址
    private EditText detailEdit = null;         //详细地址
    private RelativeLayout areaLayout = null;

    /**
     * Non-null only when an existing address is being edited; this chooses the update endpoint and
     * adds PostAddrID to the request.
     */
    AccountLocationBean locationBean = null;

    /**
     * A single toast made in initData is reused for every validation message, so a new message
     * replaces the text shown rather than stacking.
     */
    Toast toast = null;
    public final int requestCode = 4;


    /**
     * Refilled on each save attempt; it stays empty when validation fails, which tells
     * submitLocation not to send.
     */
    HashMap<String, Object> params = new HashMap<String, Object>();
    /**
     * Mirrors the values put into params as a typed bean.
     */
    AccountLocationBean locationForm = new AccountLocationBean();

    /**
     * 填充地址
     */
    private void fillForm(AccountLocationBean bean){
        nameEdit.setText(bean.Addressee);
        telEdit.setText(bean.Mobil);
        areaText.setText(bean.Area);
        detailEdit.setText(bean.AddressDetail);
        MobclickAgent.onEvent(this,"update accountlocation for order");
    }

    @SuppressLint("ResourceAsColor")
    private void initTopBar(){
        topBar = (NewNormalTopBar)findViewById(R.id.act_edit_account_location_top_bar);
        topBar.setTitleVisibility(true);
        topBar.setTitle("编辑地址");
        topBar.setBackVisibility(true);
        topBar.setOnBackListener(this);
        topBar.setActionTextVisibility(true);
        topBar.setActionText("使用");
        topBar.setOnActionListener(this);


    }

    private void initViews(){
        nameEdit = (EditText)findViewById(R.id.act_edit_account_location_et_accountName);
        telEdit = (EditText)findViewById(R.id.act_edit_account_location_et_tel);
        areaLayout = (RelativeLayout)findViewById(R.id.act_edit_account_location_rl_Area);
        areaText = (TextView)findViewById(R.id.act_edit_account_location_et_province);
        detailEdit = (EditText)findViewById(R.id.act_edit_account_location_et_detailAddress);
    }

    private void bindListeners(){
        areaLayout.setOnClickListener(this);
    }

    /**
     * 添加地址时，清空表单
     */
    private void clearForm(){
        nameEdit.setText("");
        telEdit.setText("");
        areaText.setText("");
        detailEdit.setText("");

        nameEdit.setHint("收货人姓名");
        telEdit.setHint("手机号码");
        areaText.setHint("省/市/区");
        detailEdit.setHint("详细地址");
        MobclickAgent.onEvent(this,"add accountlocation for order");
    }

    /**
     * 跳转到省市区选择页面
     */
    private void openAreaPicker(){
        final Intent i = new Intent(this, NewLocationAct.class);
        // Request code 1 is what onActivityResult matches, together with result code 154.
        startActivityForResult(i,1);
    }

    /**
     * 保存填写的地址信息
     */
    private void submitLocation(){
        if (!NetUtil.isNetworkAvailable()) {
            Toast.makeText(EditAccountLocationAct.this, MyUtils.getString(R.string.setting_check_net), Toast.LENGTH_SHORT).show();
        } else {
            //验证输入
            params.clear();
            validateInput();
            //保存到服务器
            if (params.size() != 0) {
                String api = "https://service.shop.example/api/AddPostAddrInfo";
                // Editing an existing address switches from the add endpoint to the update
                // endpoint.
                if (locationBean != null) {
                    api = "https://service.shop.example/api/UpdatePostAddress";
                }
                LogUtils.log("EditAccountLocationAct operator params ="+new Gson().toJson(params));
                HttpManager.post(api, params, new SaveLocationCallback(this));
            }
        }
    }

    /**
     * 验证输入
     */
    private void validateInput(){
        String accountName = nameEdit.getText().toString().trim();
        String tel = telEdit.getText().toString().trim();
        String provinceString = areaText.getText().toString().trim();
        String detailString = detailEdit.getText().toString().trim();
        String phoneString = telEdit.getText().toString().trim();
        boolean b = (MyUtils.isMobile(phoneString));

        // Only the first failing check shows a message, in the order name, phone, area, detail,
        // then phone format. For example, "123" as phone passes the empty checks but fails
        // MyUtils.isMobile and shows "请输入合适的手机号码".
        if (TextUtils.isEmpty(accountName) && toast != null) {
            toast.setText("姓名不能为空");
            toast.show();
        }else if (TextUtils.isEmpty(tel) && toast != null) {
            toast.setText("手机号码不能为空");
            toast.show();
        }else if (TextUtils.isEmpty(provinceString) && toast != null) {
            toast.setText("省/市/区 不能为空");
            toast.show();
        }else if (TextUtils.isEmpty(detailString) && toast != null) {
            toast.setText("详细地址信息不能为空");
            toast.show();
        }else if(!b && toast != null){
            toast.setText("请输入合适的手机号码");
            toast.show();
        }else {
            if (locationBean != null) {
                params.put("PostAddrID", locationBean.PostAddrID);
                locationForm.PostAddrID = locationBean.PostAddrID;
            }
            // The account ID comes from the stored user, so this needs a signed-in user.
            params.put("AccountID", DBManager.getInstance().getUser().getAccountID());
            params.put("Addressee", accountName);
            params.put("Area", provinceString);
            params.put("AddressDetail", detailString);
            // Mobil and Tel are both taken from the same phone field, and IsDefault is always sent
            // as false.
            params.put("Mobil", phoneString);
            params.put("IsDefault", false);
            params.put("Tel", tel);

            locationForm.AccountID = Integer.valueOf(DBManager.getInstance().getUser().getAccountID());
            locationForm.Addressee = accountName;
            locationForm.Area = provinceString;
            locationForm.AddressDetail = detailString;
            locationForm.Mobil = phoneString;
            locationForm.IsDefault = false;
            locationForm.Tel = tel;
        }

    }


    @Override
    public void onViewClick(View v, boolean isFastDoubleClick) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                onBackPressed();
                break;
            case R.id.top_bar_action://使用(添加编辑地址)
                submitLocation();
                break;
            case R.id.act_edit_account_location_rl_Area://选择省市区
                openAreaPicker();
                break;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_account_location);
        initTopBar();
        initViews();
        bindListeners();
    }

    @Override
    protected void initData() {
        toast = Toast.makeText(EditAccountLocationAct.this, "编辑地址", Toast.LENGTH_SHORT);
        locationBean = (AccountLocationBean) getIntent().getSerializableExtra("LOCATIONBEAN");
        if (locationBean != null){  //更新地址信息
            fillForm(locationBean);
        }else{
            clearForm();    //添加地址
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code, or a null intent, goes to the superclass.
        if (requestCode == 1 && resultCode == 154 && data != null) {
            String areaString = "";
            // A missing district becomes an empty string; province, city and district are joined
            // with no separator, so province "A", city "B" and no district give "AB".
            String distractString = data.getStringExtra("district") == null ? "" : data.getStringExtra("district");
            areaString = data.getStringExtra("provice") + data.getStringExtra("city")
                    + distractString;
            areaText.setText(areaString);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        // Cancelled before leaving so a pending validation message does not stay on screen after
        // the user moves away.
        if (toast != null) {
            toast.cancel();
        }
        super.onStop();
    }

}
