package com.nornetia.gameplus.impl;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetia.gameplus.model.SubLoginInfoModel;

public class SubAccountAdapter$ViewHolder {

    public SubAccountAdapter$ViewHolder(SubAccountAdapter subAccountAdapter) {
        this$0 = subAccountAdapter;
    }

    public CheckBox getAccCheck() {

        return accCheck;
    }

    public ImageView getAccLogo() {

        return accLogo;
    }

    public TextView getAccName() {

        return accName;
    }

    public SubLoginInfoModel getData() {

        return data;
    }

    public void setAccCheck(CheckBox checkbox) {
        accCheck = checkbox;
    }

    public void setAccLogo(ImageView imageview) {
        accLogo = imageview;
    }

    public void setAccName(TextView textview) {
        accName = textview;
    }

    public void setData(SubLoginInfoModel subLoginInfo) {
        data = subLoginInfo;
    }

    TextView accName;
    ImageView accLogo;
    CheckBox accCheck;
    SubLoginInfoModel data;
    final SubAccountAdapter this$0;
}
