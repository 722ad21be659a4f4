/*
 * Adapter that lists sub-account entries, each row showing a name, a type icon and a check box,
 * with a single selection across rows. Selection state lives in two static fields shared by every
 * adapter instance, the selected row's holder and model, and in each model's isSelected flag. Flag
 * records the owner: 0 for LoginDialog, 1 for LoginActivity. It decides whether tapping a type 3
 * entry opens the add-sub-account flow.
 */
package com.nornetia.gameplus.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetia.gameplus.model.SubLoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.ResourceUtil;

import java.util.List;

public class SubAccountAdapter extends BaseAdapter {
    public SubAccountAdapter(Context context, List users, LoginActivity loginActivity) {
        // Flag is set to 0 and then to 1, so an adapter built for LoginActivity ends with Flag 1
        // and mLoginDialog left null.
        Flag = 0;
        this.context = context;
        this.users = users;
        this.mLoginActivity = loginActivity;
        Flag = 1;
    }

    public SubAccountAdapter(Context context, List users, LoginDialog loginDialog) {
        // Flag stays 0, which lets a type 3 row call mLoginDialog.addSubAccount(); mLoginActivity
        // stays null.
        Flag = 0;
        this.context = context;
        this.users = users;
        this.mLoginDialog = loginDialog;
        Flag = 0;
    }

    public int getCount() {
        return users.size();
    }

    public Object getItem(int i) {
        return users.get(i);
    }

    public long getItemId(int i) {
        // The row position doubles as the ID, so IDs shift whenever the list changes.
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {

        // A recycled view already carries a ViewHolder tag, so inflation and view lookups run only
        // for new rows.
        if (view == null) {
            int layoutId = ResourceUtil.getLayoutId(context, "gl_login_sub_account_item");
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutId, null);
            ViewHolder viewholder = new ViewHolder(this);
            TextView accName = (TextView) view.findViewById(ResourceUtil.getId(context, "gl_sub_account_name"));
            viewholder.setAccName(accName);
            ImageView accLogo = (ImageView) view.findViewById(ResourceUtil.getId(context, "gl_sub_account_logo"));
            viewholder.setAccLogo(accLogo);
            CheckBox accCheck = (CheckBox) view.findViewById(ResourceUtil.getId(context, "gl_check_select_item"));
            viewholder.setAccCheck(accCheck);
            view.setTag(viewholder);
        }
        final ViewHolder tag = (ViewHolder) view.getTag();
        SubLoginInfoModel subLoginInfo = (SubLoginInfoModel) users.get(i);
        // Binding is skipped when the holder already shows an equal model, so a reused row keeps
        // its listener, icon and check state; equality is decided by SubLoginInfoModel.
        if (tag.getData() == null || !tag.getData().equals(subLoginInfo)) {
            tag.getAccName().setText(subLoginInfo.getSubname());
            // Types 1, 2 and 3 each pick an icon; any other type leaves the image the recycled
            // view already had.
            if (subLoginInfo.getType() == 1)
                tag.getAccLogo().setImageResource(ResourceUtil.getDrawableId(context, "gl_icon_gx_tel"));
            else if (subLoginInfo.getType() == 2)
                tag.getAccLogo().setImageResource(ResourceUtil.getDrawableId(context, "gl_icon_gx_person"));
            else if (subLoginInfo.getType() == 3)
                tag.getAccLogo().setImageResource(ResourceUtil.getDrawableId(context, "add_subaccount_logo"));
            final SubLoginInfoModel model = subLoginInfo;
            view.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view1) {
                    System.out.println("ConvertView onclick");
                    // A type 3 row is an add entry rather than a selectable account.
                    if (tag.getData().getType() == 3) {
                        // With Flag 1 the tap returns without any action.
                        switch (Flag) {
                            case 0:
                                mLoginDialog.addSubAccount();
                                return;
                            case 1:
                                return;
                        }
                    } else {
                        // The previous box and model are cleared before this row is checked, so
                        // only one entry stays selected.
                        if (sSelectViewHolder != null && sSelectViewHolder.getAccCheck() != null)
                            sSelectViewHolder.getAccCheck().setChecked(false);
                        if (sSubLoginInfoModel != null)
                            sSubLoginInfoModel.setIsSelected(false);
                        tag.getAccCheck().setChecked(true);
                        model.setIsSelected(true);
                        sSubLoginInfoModel = model;
                        sSelectViewHolder = tag;
                    }
                }
            });
            // A model already flagged as selected becomes the static selection again when bound,
            // so the selection survives scrolling and recycling.
            if (subLoginInfo.getIsSelected()) {
                tag.getAccCheck().setChecked(true);
                sSelectViewHolder = tag;
                sSubLoginInfoModel = model;
            } else {
                tag.getAccCheck().setChecked(false);
            }
            tag.setData(subLoginInfo);
        }
        return view;
    }

    /**
     * Static, so the selection is shared by every adapter instance and outlives any single list.
     */
    public static ViewHolder sSelectViewHolder;
    public static SubLoginInfoModel sSubLoginInfoModel;
    /**
     * 0 when owned by LoginDialog, 1 when owned by LoginActivity; read in the type 3 click branch.
     */
    public int Flag;
    Context context;
    List users;
    public LoginActivity mLoginActivity;
    public LoginDialog mLoginDialog;

    public static class ViewHolder {

        public ViewHolder(SubAccountAdapter subAccountAdapter) {
            adapter = subAccountAdapter;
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
        /**
         * Adapter that built this holder, set once in the constructor.
         */
        final SubAccountAdapter adapter;
    }
}
