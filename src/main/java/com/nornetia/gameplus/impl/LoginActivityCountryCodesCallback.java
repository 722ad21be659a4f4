/*
 * Turns a country code reply into LoginActivity state. A missing map or code, a nonzero server
 * code, a null GeneralModel or a nonzero result each go to doToastAndCallback with -1 and an empty
 * map. On result "0" the phone_codes JSON is bound into countryObjs and message 1009 is sent;
 * message 1 follows after whichever branch ran.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_getCountryCodesCallback;
import com.nornetia.gameplus.model.CountryCodeModel;
import com.nornetia.gameplus.model.GeneralModel;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;
import com.belvatro.android.gt.sdk.push.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class LoginActivityCountryCodesCallback implements my_getCountryCodesCallback {

    LoginActivityCountryCodesCallback(LoginActivity loginactivity) {
        activity = loginactivity;
    }

    @Override
    public void callback(Map data) {
        if(data == null || data.get("code") == null) activity.doToastAndCallback(-1,"网络超时，请稍候再试。", new HashMap<String, String>());
        else if(!"0".equals(data.get("code"))){
            if("18".equals(data.get("code"))) GamePlus.resetSecureKey();
            // Concatenating with "" turns a missing message into the text null instead of
            // throwing.
            activity.doToastAndCallback(-1, "" + data.get("message"), new HashMap<String, String>());
        }else {
            String dataString = (String)data.get("data");
            GeneralModel result = (GeneralModel)JsonUtils.bindData(dataString, GeneralModel.class);
            if (result == null) activity.doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
            else {
                if ("0".equals(result.getResult())) {
                    String phonecodes = JsonUtils.getValue(dataString, "phone_codes");
                    // When StringUtils.isNull reports phone_codes as null, countryObjs keeps its
                    // old value, no 1009 is sent and no toast appears.
                    if(!StringUtils.isNull(phonecodes)){
                        if (activity.countryObjs == null)
                            activity.countryObjs = new ArrayList<CountryCodeModel>();
                        activity.countryObjs.clear();
                        // countryObjs now points at the list bindDataList returns; the clear above
                        // empties the previous list object, which anything still holding it will
                        // see.
                        activity.countryObjs = (ArrayList<CountryCodeModel>)JsonUtils.bindDataList(phonecodes, CountryCodeModel.class);
                        activity.sendMessage(1009);
                    }
                }else {
                    activity.doToastAndCallback(-1, ""+result.getMessage(), new HashMap<String, String>());
                }
            }
        }
        activity.sendMessage(1);
    }

    final LoginActivity activity;
}
