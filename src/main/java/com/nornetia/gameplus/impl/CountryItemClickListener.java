/*
 * Forwards a tap on a country list row to the dialog as the matching country code model.
 */
package com.nornetia.gameplus.impl;

import android.view.View;
import android.widget.AdapterView;

import com.nornetia.gameplus.model.CountryCodeModel;

class CountryItemClickListener implements AdapterView.OnItemClickListener {

    CountryItemClickListener(LoginDialog ownerInstance) {
        loginDialog = ownerInstance;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // Position i indexes countryObjs directly, so that list must keep the same order as the
        // rows shown.
        CountryCodeModel model = (CountryCodeModel) loginDialog.countryObjs.get(i);
        loginDialog.onCountryCodeSelected(model);
    }

    final LoginDialog loginDialog;
}
