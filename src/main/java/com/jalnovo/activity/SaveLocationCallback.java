/*
 * Handles the result of saving an address. Unless Flag is 1, it shows a toast and stays on the
 * page. Otherwise it stores bean.Code as the form's PostAddrID, returns the form under
 * SELECTEDLOCATION with result code 2 and finishes.
 */
package com.jalnovo.activity;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalnovo.bean.ResponseBean;
import com.jalnovo.manager.HttpManager;

/**
 * 保存地址的结果: 成功后把该地址作为选中的地址返回
 */
class SaveLocationCallback implements HttpManager.JsonResult {
    private EditAccountLocationAct act;

    SaveLocationCallback(EditAccountLocationAct act) {
        this.act = act;
    }

    @Override
    public void onSuccess(String result) {
        ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
        if (bean.Flag != 1) {
            Toast.makeText(act, "地址保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Code has to be an integer string; Integer.valueOf throws NumberFormatException for
        // anything else.
        act.locationForm.PostAddrID = Integer.valueOf(bean.Code);
        Intent data = new Intent();
        data.putExtra("SELECTEDLOCATION", act.locationForm);
        act.setResult(2, data);
        act.finish();
    }
}
