/*
 * Finishes itself during creation, so it never stays visible or keeps any state.
 */
package com.quararex.ghome.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 初始化成功后的过渡页，显示后自行关闭
 */
public class InitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
