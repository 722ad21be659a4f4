/*
 * Runs a phone-number login flow inside one activity whose layout holds several panels. setUI
 * hides the panels, shows the one named by a view tag and calls resetUI, which points the shared
 * button and field references at the widgets inside that panel and registers this activity as
 * their click listener. onClick validates input, sets processingFlag so only one request runs at a
 * time and starts a GamePlus request with a callback object. Progress and screen changes are
 * requested by posting message ids to mHandler on the main looper. backViewTags records earlier
 * screens so the close button can step back. An SMS broadcast receiver and an SMS content observer
 * are registered in onStart and removed in onStop.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.model.CountryCodeModel;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.model.SubLoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.ResourceUtil;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.nornetia.gameplus.util.SortByName;
import com.belvatro.android.gt.sdk.push.util.StringUtils;
import com.belvatro.android.gt.sdk.push.util.ToastUtil;
import com.nornetia.gameplus.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the one click listener for every panel's buttons; resetUI registers it again each time
 * a panel is shown, so clicks are told apart only by view id.
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "LoginActivity ";
	/**
	 * Assigned to this activity in onCreate before init runs, and used as the Context for resource
	 * lookups, toasts and GamePlus calls; it is null until then.
	 */
	Activity act;
	public static final String AGREEMENT_FILE = "agreement.html";

	/**
	 * Ids for showing and removing the progress dialog; they sit below the 1001 range, so they
	 * never clash with the flow message ids.
	 */
	private static final int SHOW_PROGRESS = 0;
	private static final int REMOVE_PROGRESS = 1;

	/**
	 * Ids posted to mHandler to move the flow on; MESSAGE_UNREGISTERED is also posted directly by
	 * the register page's get-code button.
	 */
	private static final int MESSAGE_REGISTERED = 1001;
	private static final int MESSAGE_UNREGISTERED = 1002;
	private static final int MESSAGE_UPDATE_GETCODE = 1003;
	private static final int MESSAGE_LOGIN_SUCCESS = 1004;
	private static final int MESSAGE_AUTO_LOGIN_FAILURE = 1006;
	private static final int MESSAGE_RESET_PASSWORD_SUCCESS = 1007;
	private static final int SET_SMS_CODE = 1008;

	private static final int MESSAGE_GET_COUNTRY_CODE_SUCCESS = 1009;
	private static final int MESSAGE_ACTIVATE = 1010;
	public static final int MESSAGE_LOAD_SUB_ACCOUNT_LIST = 1011;
	public static final int MESSAGE_SUB_LOGIN_SUCCESS = 1012;
	public static final int MESSAGE_UPGRADE_REGISTERED = 1013;
	public static final int MESSAGE_AUTOLOGIN_SUCCESS_FOR_CHANGE = 1014;
	public static final int MESSAGE_FIRST_GETCODE_FOR_RESETPW = 1015;
	public static final int MESSAGE_OF_LOGIN_RESULT = 1016;
	public static final int MESSAGE_SIMCODE_HAS_SEND = 1017;
	public static final int MESSAGE_GHOME_LOGIN = 1018;
	public static final int MESSAGE_GUEST_UPDATE_SUCCESS = 1019;
	/**
	 * Alias of MESSAGE_UPDATE_GETCODE (1003), so posting either name delivers the same message.
	 */
	public static final int MESSAGE_CODE_TIME = MESSAGE_UPDATE_GETCODE;

	/**
	 * Set by the register and lost-password links before the phone panel is shown; setUI reads
	 * them only to choose that panel's title.
	 */
	private boolean register = false;								// register
	private boolean restpw = false;									// reset password
	/**
	 * Upgrade mode: set by the upgrade button, cleared when the add-sub-account panel is closed;
	 * while true, setUI picks the upgrade title and the register and lost-password links post
	 * MESSAGE_FIRST_GETCODE_FOR_RESETPW instead of navigating.
	 */
	boolean update = false;
	/**
	 * Read once by the final-success branch of setUI and then cleared, so the message that
	 * includes the phone number as the new account is shown only once per setting.
	 */
	boolean updateRegister = false;
	/**
	 * Holds the validated number with its country prefix, built as code + "-" + number, e.g. "+86"
	 * and "12345678901" give "+86-12345678901"; onCreate loads it from preferences, and resetUI
	 * strips the prefix again before putting it in the phone field.
	 */
	String phoneNum = "";
	/**
	 * Written into the country-code label each time a panel is shown; the register and
	 * lost-password links copy the label's current text back into it.
	 */
	String countryCode = "+86";
	/**
	 * Rows for the sub-account list, rebuilt by resetSubAccountList and handed to each new
	 * SubAccountAdapter; row 0 is the main account whenever the main account exists.
	 */
	ArrayList smallAcountObjs = new ArrayList();					// 小号列表

	/**
	 * Tag last passed to setUI; when the next setUI call saves state, this value is pushed onto
	 * backViewTags before it is replaced.
	 */
	private String currentViewTag;
	
	ProgressDialog mProgressDialog;
	TextView mLoginMessage;
	TextView mLoginForUpdateMessage;
	LoginCallback mLoginCallback;
	LoginInfoModel mLoginInfo;
	SubLoginInfoModel mSubLoginInfo;

	private View mInputphoneView;
	private View mRegisterView;
	private Button mLoginStart;
	private EditText mPhone;
	private Button mOneStepRegister;
	private Button mResetPw;
	private EditText mPassword;
	private Button mLogin;
	private Button mLoginNext;

	Button mGetCode;
	private Button mLostPassword;

	private View mInputpasswordView;
	private View mInputpasswordForUpdateView;
	private TextView mLgoinGuestName;
	private View mResetpasswordView;
	private View mActiveView;
	private View mGuestLoginView;
	private Button mLoginSmallAccountButton;
	private Button mAddSmallAccountButton;
	private View mSmallAccountView;
	private Button mAddSmallAccountSubmitButton;
	private EditText mAddSmallAccountEditText;
	private View mAddSmallAccountView;
	private TextView mAddSubtitle;
	private Button mUpgradeStart;
	private Button mUpgrade;
	private View mUpgradeView;
	private Button mLoginGuestEnterGame;
	private Button mLoginGuestUpgrade;
	/**
	 * Needs a null check because only panels with a country picker contain the scroll view, and
	 * resetUI reassigns the reference for each panel shown.
	 */
	final void hideCountryCodes() {
		if (mCountryCodePlateScroll != null) {
			mCountryCodePlateScroll.setVisibility(View.GONE);
		}
	} 

	/**
	 * Inflates one row per model into the code plate. The code is copied into a final local so
	 * each row's listener keeps its own value; tapping a row writes that code into the label and
	 * closes the list. A null model or missing plate adds nothing.
	 */
	final void addCountryCode(CountryCodeModel model) {
		if (mCountryCodePlate != null && model != null) {
			LinearLayout country = (LinearLayout) getLayoutInflater().inflate(ResourceUtil.getLayoutId(act, "gl_login_country_code_item"), null, false);
			TextView tv = (TextView) country.findViewById(ResourceUtil.getId(act, "gl_item_countrycode"));
			TextView tv_name = (TextView) country.findViewById(ResourceUtil.getId(act, "gl_item_countrycode_name"));
			tv.setText(model.getCode());
			tv_name.setText(model.getCountry());
			final String code = model.getCode();
			country.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCountryCode.setText(code);
					hideCountryCodes();
				}
			});
			mCountryCodePlate.addView(country);
		}
	}

	/**
	 * The soft keyboard is closed through the view's window token; nothing happens when the view
	 * is null or no input method is active.
	 */
	private void hideKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Reuses the cached list when countryObjs already has entries and posts
	 * MESSAGE_GET_COUNTRY_CODE_SUCCESS to show it; otherwise it fetches the codes once, with
	 * processingFlag stopping a second tap from starting a second fetch while the first is still
	 * running.
	 */
	private void showCountryCodes() {
		if (mCountryCodePlateScroll != null) {
			hideKeyboard(mCountryCodePlateScroll);
			if (countryObjs != null && countryObjs.size() > 0) {
				sendMessage(MESSAGE_GET_COUNTRY_CODE_SUCCESS);
			} else if (!processingFlag) {
				processingFlag = true;
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_getCountryCodes(act, new LoginActivityCountryCodesCallback(this));
			}
		}
	}

	private View mTypeChooseView;		// 首页
	private View mUpgradeSuccessView;
	private Button mCloseButton;

	private View mUpgradeForUnregistedSuccessView;
	private View mUpgradeFinalSuccessView;
	/**
	 * Keys passed to setUI and kept on backViewTags; a tag with no branch in setUI leaves every
	 * panel it hides hidden, yet still becomes currentViewTag.
	 */
	private final String VIEW_TAG_INPUT_PHONE = "VIEW_TAG_INPUT_PHONE";
	private final String VIEW_TAG_REGISTER = "VIEW_TAG_REGISTER";
	private final String VIEW_TAG_INPUT_PASSWORD = "VIEW_TAG_INPUT_PASSWORD";
	private final String VIEW_TAG_RESET = "VIEW_TAG_RESET";
	private final String VIEW_TAG_ACTIVE = "VIEW_TAG_ACTIVE";
	private final String VIEW_TAG_CHOOSE_TYPE = "VIEW_TAG_CHOOSE_TYPE";
	private final String VIEW_TAG_LOGINFROM_GAPP = "VIEW_TAG_LOGINFROM_GAPP";
	private final String VIEW_TAG_SMALL_ACCOUNT = "VIEW_TAG_SMALL_ACCOUNT";
	private final String VIEW_TAG_ADD_SMALL_ACCOUNT = "VIEW_TAG_ADD_SMALL_ACCOUNT";
	private final String VIEW_TAG_UPGRADE_INPUT_PHONE = "VIEW_TAG_UPGRADE_INPUT_PHONE";
	private final String VIEW_TAG_UPGRADE_SUCCESS = "VIEW_TAG_UPGRADE_SUCCESS";
	private final String VIEW_TAG_UPGRADE_FOR_REGISRED = "VIEW_TAG_UPGRADE_FOR_REGISRED";
	private final String VIEW_TAG_UPGRADE_FOR_UNREGISRED = "VIEW_TAG_UPGRADE_FOR_UNREGISRED";
	private final String VIEW_TAG_UPGRADE_FINAL_SUCCESS = "VIEW_TAG_UPGRADE_FINAL_SUCCESS";

	/**
	 * mLoginType decides what the add-sub-account submit does: LOGIN_TYPE_NORMAL adds a sub
	 * account, LOGIN_TYPE_UPGRADE upgrades the guest account under the given name.
	 */
	public static final int LOGIN_TYPE_NORMAL = 0;
	public static final int LOGIN_TYPE_UPGRADE = 1;
	int mLoginType = LOGIN_TYPE_NORMAL;				// 默认登录
	private LinearLayout mSelectCountryCode;
	private ImageView mCountryCodeBtn;
	TextView mCountryCode;
	LinearLayout mCountryCodePlate;
	ScrollView mCountryCodePlateScroll;
	private RelativeLayout mAgreementPanel;
	private TextView mAgreement;
	private CheckBox mAgreementCheck;
	private LinearLayout mSelectCountryCodeHome;
	private EditText mActivateCode;
	private Button mActivate;
	private Button mRegisterNext;
	private Button mRegister;
	Button mGetRegisterCode;
	TextView mSimCodeSendMessage;
	TextView mSimCodeSendMessageForRegister;
	private TextView mTitle;
	private Button mLoginGhomeButton;
	private Button mLoginGuestButton;
	private TextView mLoginGuestForPassPage;
	private ListView mShowSmallAccountListView;
	private Button mUpdateLogin;
	private EditText mMyPhoneNumber;
	private TextView mUpdateSuccess;
	/**
	 * Read from the "login_success" intent extra in onCreate before init; a value of 100 makes
	 * init rebuild mLoginInfo from the intent and skip the password screen.
	 */
	private int logincode = 0;

	/**
	 * Index into smallAcountObjs saved at submit time, where 0 is the main account and higher
	 * indexes are sub accounts.
	 */
	int selectIndex;

	/**
	 * Rebuilds smallAcountObjs from a JSON array of objects with "accid" and "accname". With sub
	 * accounts, the order is the main account (type 1), then the last-used sub account if one is
	 * found, then the rest sorted by name, and the last-login row is marked selected. Without
	 * them, the list is the selected main account followed by a type-3 add row. A parse error is
	 * printed and the list is left as far as it was built.
	 */
	void resetSubAccountList(String subAccounts){
		try{
			GamePlus.getLoginInfo(act);

			SubLoginInfoModel homeLoginModel = null;
			// Cleared first, so calling this again replaces the rows instead of appending to them.
			smallAcountObjs.clear();
			if (mLoginInfo != null) {
				homeLoginModel = new SubLoginInfoModel();
				homeLoginModel.setType(1);
				homeLoginModel.setSubid(mLoginInfo.getUserid());
				homeLoginModel.setSubname(StringUtils.formatPhoneNumToUI(mLoginInfo.getPhone()));
				homeLoginModel.setIsSelected(false);
			}

			// An empty string and "[]" both take the no-sub-account branch below.
			if (subAccounts != null && !subAccounts.equals("") && !subAccounts.equals("[]")) {
				String[] subs = subAccounts.split("\t");
				if (subs.length > 0) {
					// The whole string is parsed as one JSON array; anything that is not an array
					// throws and ends up in the catch at the bottom.
					JSONArray ja_2 = new JSONArray(subAccounts);
					if (ja_2.length() != 0 ) {
						smallAcountObjs.add(homeLoginModel);		// 主账号

						// 重新排序
						List smallAcounts = new ArrayList();
						for(int i = 0 ; i < ja_2.length() ; i++ ) {
							JSONObject subobj = (JSONObject) ja_2.get(i);
							if (subobj != null) {
								SubLoginInfoModel subInfoModel = new SubLoginInfoModel();
								subInfoModel.setType(2);
								subInfoModel.setSubid(subobj.getString("accid"));
								subInfoModel.setSubname(subobj.getString("accname"));
								subInfoModel.setIsSelected(false);
								smallAcounts.add(subInfoModel);
							}
						}
						
						if (smallAcounts.size() > 0) {
							// 查找上次登录账号
							int lastIndex = Util.CheckLastLoginSubName(act, smallAcounts);
							if (lastIndex != -1) {
								smallAcountObjs.add(smallAcounts.get(lastIndex));
								smallAcounts.remove(lastIndex);
							} 

							// 按照名字进行排序
							Collections.sort(smallAcounts, new SortByName());
							for(int i = 0 ; i < smallAcounts.size() ; i ++ ) {
								smallAcountObjs.add(smallAcounts.get(i));
							}
						}

						// 显示选中
						int lastloginIndex = Util.CheckLastLoginSubName(act, smallAcountObjs);
						if (lastloginIndex > 0 && lastloginIndex < smallAcountObjs.size()) {
							((SubLoginInfoModel)smallAcountObjs.get(lastloginIndex)).setIsSelected(true);
						} else {
							((SubLoginInfoModel)smallAcountObjs.get(0)).setIsSelected(true);
						}
					}
				}
			} else {
				// 没有小号时只显示主账号和新增入口
				if (homeLoginModel != null) {
					homeLoginModel.setIsSelected(true);
					smallAcountObjs.add(homeLoginModel);
					// Third row, built with type 3 and the add-sub-account label string as the
					// entry that leads to creating one.
					smallAcountObjs.add(new SubLoginInfoModel(3, false, "", "", "", getString(ResourceUtil.getStringId(this, "gl_add_sub_account")), ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bound to the main looper, so messages posted from any thread, including network callbacks,
	 * are handled on the UI thread.
	 */
	Handler mHandler = new LoginActivityHandler(this, Looper.getMainLooper());

	protected int initLayoutId = 0;
	private View backLayout;
	private ArrayList backLayouts = new ArrayList();
	/**
	 * Stack of earlier view tags: setUI pushes onto it when asked to save state, and the close
	 * button pops the newest entry to go back.
	 */
	private ArrayList backViewTags = new ArrayList();
	private LayoutInflater factory;
	/**
	 * Registered in onStart and unregistered in onStop, so SMS broadcasts are only handled while
	 * the activity is started.
	 */
	private final BroadcastReceiver mHandleSMSReceiver = new LoginActivitySmsReceiver(this);
	private View mLoginFromGappView;

	/**
	 * Each helper wraps the id, and optionally an object, in a Message taken from the handler's
	 * pool and queues it, so callers on any thread get their work run on the main thread.
	 */
	protected final void sendMessage(final int id) {
		mHandler.sendMessage(mHandler.obtainMessage(id));
	}

	protected final void sendMessage(final int id, final Object msg) {
		mHandler.sendMessage(mHandler.obtainMessage(id, msg));
	}

	protected final void sendMessageDelay(final int id, final long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(id), delay);
	}

	protected void onNetworkError() {
		ToastUtil.showMessage(LoginActivity.this, ResourceUtil.getStringId(this,"gl_networkerrorinfo"), 1);
	}

	/**
	 * Hides the panels first, shows only the one for tag and calls resetUI on it so the shared
	 * widget fields point inside that panel. If saveCurrentState is true, the previous tag is
	 * pushed. E.g. going from the password panel to the phone panel with true pushes
	 * VIEW_TAG_INPUT_PASSWORD, and currentViewTag becomes VIEW_TAG_INPUT_PHONE.
	 */
	public void setUI(final String tag, boolean saveCurrentState) {
		mInputphoneView.setVisibility(View.GONE);
		mRegisterView.setVisibility(View.GONE);
		mUpgradeForUnregistedSuccessView.setVisibility(View.GONE);
		mUpgradeFinalSuccessView.setVisibility(View.GONE);
		mInputpasswordView.setVisibility(View.GONE);
		mResetpasswordView.setVisibility(View.GONE);
		mActiveView.setVisibility(View.GONE);
		mTypeChooseView.setVisibility(View.GONE);
		mSmallAccountView.setVisibility(View.GONE);
		mAddSmallAccountView.setVisibility(View.GONE);
		mUpgradeView.setVisibility(View.GONE);
		mUpgradeSuccessView.setVisibility(View.GONE);
		
		if(VIEW_TAG_INPUT_PHONE.equals(tag)){
			// Upgrade mode decides the title first; otherwise register and restpw each set a
			// title, and if both are true the reset-password title is written last and stays.
			if(update){
				if(mTitle != null){
					mTitle.setText(ResourceUtil.getStringId(act, "gl_title_update_account"));
				}
			} else {
				if (register && mTitle != null){
					mTitle.setText(ResourceUtil.getStringId(act, "gl_title_first_register"));
				}
	
				if (restpw && mTitle != null){
					mTitle.setText(ResourceUtil.getStringId(act, "gl_title_first_repwd"));
				}
			}
			mInputphoneView.setVisibility(View.VISIBLE);
			resetUI(mInputphoneView);
		}else if(VIEW_TAG_REGISTER.equals(tag)){
			if(update){
				mTitle.setText(ResourceUtil.getStringId(act, "gl_title_update_account"));
			} else {
				mTitle.setText(ResourceUtil.getStringId(act, "gl_title_repwd"));
			}
			mRegisterView.setVisibility(View.VISIBLE);
			resetUI(mRegisterView);
		}else if(VIEW_TAG_INPUT_PASSWORD.equals(tag)){
			mTitle.setText(ResourceUtil.getStringId(act, "gl_title_login"));
			mInputpasswordView.setVisibility(View.VISIBLE);
			resetUI(mInputpasswordView);
		}else if(VIEW_TAG_RESET.equals(tag)){
			if(update){
				mTitle.setText(ResourceUtil.getStringId(act, "gl_title_update_account"));
			} else {
				mTitle.setText(ResourceUtil.getStringId(act, "gl_title_repwd"));
			}
			mResetpasswordView.setVisibility(View.VISIBLE);
			resetUI(mResetpasswordView);
		}else if(VIEW_TAG_ACTIVE.equals(tag)){
			mTitle.setText(ResourceUtil.getStringId(act,"gl_title_activate"));
			mActiveView.setVisibility(View.VISIBLE);
			resetUI(mActiveView);
		} else if(VIEW_TAG_CHOOSE_TYPE.equals(tag)){ 
			mTitle.setText(ResourceUtil.getStringId(act,"gl_title_home"));
			mTypeChooseView.setVisibility(View.VISIBLE);
			resetUI(mTypeChooseView);
		} else if(VIEW_TAG_SMALL_ACCOUNT.equals(tag)){
			mTitle.setText(ResourceUtil.getStringId(act,"gl_title_login_small_account"));
			mSmallAccountView.setVisibility(View.VISIBLE);
			resetUI(mSmallAccountView);
		} else if(VIEW_TAG_ADD_SMALL_ACCOUNT.equals(tag)){
			mTitle.setText(ResourceUtil.getStringId(act,"gl_title_add_sub_account"));
			mAddSmallAccountView.setVisibility(View.VISIBLE);
			resetUI(mAddSmallAccountView);
		} else if(VIEW_TAG_UPGRADE_INPUT_PHONE.equals(tag)){
			mTitle.setText(ResourceUtil.getStringId(act,"gl_title_update_account"));
			mUpgradeView.setVisibility(View.VISIBLE);
			resetUI(mUpgradeView);
		} else if(VIEW_TAG_UPGRADE_SUCCESS.equals(tag)){
			mTitle.setText(ResourceUtil.getStringId(act,"gl_info"));
			mUpgradeSuccessView.setVisibility(View.VISIBLE);
			resetUI(mUpgradeSuccessView);
		} else if (VIEW_TAG_UPGRADE_FOR_REGISRED.equals(tag)) {
			mTitle.setText(ResourceUtil.getStringId(act,"gl_title_update_account"));
			mUpgradeForUnregistedSuccessView.setVisibility(View.VISIBLE);
			resetUI(mUpgradeForUnregistedSuccessView);
		} else if (VIEW_TAG_UPGRADE_FINAL_SUCCESS.equals(tag)) {
			mTitle.setText(ResourceUtil.getStringId(act,"gl_title_update_account"));
			// Cleared right after use, so a later final-success screen shows the sub-account
			// message unless the flag is set again.
			if(updateRegister){
				mUpdateSuccess.setText("已升级为G家账号" + phoneNum);
				updateRegister = false;
			}else{
				mUpdateSuccess.setText("已绑定为" + phoneNum + "的子账号\nABC123。");
			}
			mUpgradeFinalSuccessView.setVisibility(View.VISIBLE);
			resetUI(mUpgradeFinalSuccessView);
		}
		
		// Pushes only when a previous tag exists, so the first screen shown adds nothing to the
		// history.
		if(saveCurrentState && !StringUtils.isNull(currentViewTag)) {
			backViewTags.add(currentViewTag);
		}
		currentViewTag = tag;
	}

	/**
	 * Rebinds the shared widget fields to the panel just shown. view.findViewById searches only
	 * inside that panel, while the plain findViewById calls search the whole activity layout. Any
	 * field whose widget is not in the panel becomes null, which is why nearly every use below is
	 * null-checked. Every button found is given this activity as its click listener.
	 */
	private void resetUI(View view){
		mLogin = (Button) view.findViewById(ResourceUtil.getId(act,"gl_btn_login_submit"));
		mLoginStart = (Button) view.findViewById(ResourceUtil.getId(act,"gl_btn_login_start"));
		

		mLoginNext = (Button) view.findViewById(ResourceUtil.getId(act,"gl_btn_login_next"));
		mRegister = (Button) view.findViewById(ResourceUtil.getId(act, "gl_btn_login_register"));
		mRegisterNext = (Button) view.findViewById(ResourceUtil.getId(act,"gl_btn_login_next_register"));
		if(mRegisterNext != null){
			mRegisterNext.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  
		}
		
		// Looked up across the whole layout rather than in the panel, unlike the buttons around
		// it.
		mOneStepRegister = (Button) findViewById(ResourceUtil.getId(act,"gl_btn_onestep_register"));
		mLostPassword = (Button) view.findViewById(ResourceUtil.getId(act,"gl_btn_login_lost_pw"));
		if (mLostPassword != null) {
			mLostPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}

		mLoginGuestForPassPage = (TextView) findViewById(ResourceUtil.getId(act, "gl_btn_login_change_guest"));
		if (mLoginGuestForPassPage != null)
			mLoginGuestForPassPage.setVisibility(View.GONE);

		mGetCode = (Button) view.findViewById(ResourceUtil.getId(act,"gl_btn_login_getcode"));
		mGetRegisterCode = (Button) view.findViewById(ResourceUtil.getId(act,"gl_btn_register_getcode"));
		mResetPw = (Button) view.findViewById(ResourceUtil.getId(act,"gl_btn_login_reset_password"));
		mActivate = (Button) view.findViewById(ResourceUtil.getId(act,"gl_btn_activate"));
		mActivateCode = (EditText) view.findViewById(ResourceUtil.getId(act,"gl_edit_login_activate"));
		mPhone = (EditText) view.findViewById(ResourceUtil.getId(act,"gl_edit_login_phone"));

		// Fills the phone field only when it is empty, preferring phoneNum over the saved
		// preference, so text the user already typed is kept.
		if (mPhone != null && mPhone.getText().length() <=0) {
			String phone = "";
			if (!StringUtils.isNull(phoneNum)) {
				phone = phoneNum;
			} else {
				phone = SharedPreferencesUtil.getSharedPreferencesValue(act,"gl_phone", "");
			}
	
			// 去掉区号前缀
			if (phone.indexOf("-") > 0) {
				phone = phone.substring((phone.indexOf("-")+1), phone.length());
			}
			mPhone.setText(phone);
		}

		mSelectCountryCode = (LinearLayout) findViewById(ResourceUtil.getId(act,"gl_edit_login_phone_countrycode"));
		mSelectCountryCodeHome = (LinearLayout) findViewById(ResourceUtil.getId(act,"gl_edit_home_login_phone_countrycode"));
		mCountryCode = (TextView) view.findViewById(ResourceUtil.getId(act, "gl_login_phone_countrycode"));
		mCountryCodeBtn = (ImageView) view.findViewById(ResourceUtil.getId(act,"gl_edit_login_phone_countrycode_btn"));
		if(mCountryCode != null){
			mCountryCode.setText(countryCode);
		}

		// Tapping the country-code box goes to onClick, which toggles the list; any focus change
		// on the box, gained or lost, closes the list.
		if(mSelectCountryCode != null){
			mSelectCountryCode.setOnClickListener(this);
			
			mSelectCountryCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View arg0, boolean arg1) {
					hideCountryCodes();
				}
			});
		}
		
		if(mSelectCountryCodeHome != null){
			mSelectCountryCodeHome.setOnClickListener(this);
			
			mSelectCountryCodeHome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View arg0, boolean arg1) {
					hideCountryCodes();
				}
			});
		}

		// Runs before the plate references are reassigned just below, so it closes the list that
		// belonged to the panel shown before.
		hideCountryCodes();
		if (mCountryCodeBtn != null) {
			mCountryCodeBtn.setOnClickListener(this);
		}
		mCountryCodePlate = (LinearLayout) view.findViewById(ResourceUtil.getId(act,"gl_country_code_plate"));
		mCountryCodePlateScroll = (ScrollView) view.findViewById(ResourceUtil.getId(act,"gl_country_code_plate_scroll"));

		// Password and verification-code fields are cleared each time a panel is shown, so nothing
		// typed carries over between screens.
		mPassword = (EditText) view.findViewById(ResourceUtil.getId(act, "gl_edit_login_pw"));
		if (mPassword != null) {
			mPassword.setText("");
		}
		

		mCode = (EditText) view.findViewById(ResourceUtil.getId(act, "gl_edit_login_code"));
		if (mCode != null) {
			mCode.setText("");
		}
		
		mAgreementPanel = (RelativeLayout) view.findViewById(ResourceUtil.getId(act, "gl_agreement_panel"));
		mAgreement = (TextView) view.findViewById(ResourceUtil.getId(act, "gl_text_agreement"));
		mAgreementCheck = (CheckBox) view.findViewById(ResourceUtil.getId(act, "gl_check_agreement"));
		
		if (mAgreementPanel != null) {
			mAgreementPanel.setVisibility(View.VISIBLE);
		}
		
		if (mLoginStart != null) {
			mLoginStart.setOnClickListener(this);
		}
		if (mUpdateLogin != null) {
			mUpdateLogin.setOnClickListener(this);
		}

		if (mLoginNext != null) {
			mLoginNext.setOnClickListener(this);
		}
		if (mLogin != null) {
			mLogin.setOnClickListener(this);
		}
		if (mOneStepRegister != null) {
			mOneStepRegister.setOnClickListener(this);
		}
		if (mRegisterNext != null) {
			mRegisterNext.setOnClickListener(this);
		}
		if (mRegister != null) {
			mRegister.setOnClickListener(this);
		}
		if (mGetCode != null) {
			mGetCode.setOnClickListener(this);
		}
		if (mGetRegisterCode != null) {
			mGetRegisterCode.setOnClickListener(this);
		}
		if (mLostPassword != null) {
			mLostPassword.setOnClickListener(this);
		}
		if (mResetPw != null) {
			mResetPw.setOnClickListener(this);
		}
		// The agreement title is underlined through HTML markup, and tapping it opens the
		// agreement dialog in onClick.
		if (mAgreement != null) {
			String agreement = act.getString(ResourceUtil.getStringId(act,"gl_agreement_title"));
			mAgreement.setText(Html.fromHtml("<u>" + agreement + "</u>"));
			mAgreement.setOnClickListener(this);
		}
		if (mActivate != null) {
    		mActivate.setOnClickListener(this);
    	}
		// mCloseButton is looked up once in init; setOnClickListener replaces the earlier
		// listener, so doing this on every panel change does not stack listeners.
		if(mCloseButton !=null) {
			mCloseButton.setOnClickListener(this);
		}
		
		mLoginGhomeButton = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_ghome"));
		mGuestLoginView = findViewById(ResourceUtil.getId(act, "gl_view_guest_login"));
		mLoginGuestButton = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_guest"));
		mLoginSmallAccountButton = (Button) findViewById(ResourceUtil.getId(act,"gl_btn_login_small_account_submit"));
		mAddSmallAccountButton = (Button) findViewById(ResourceUtil.getId(act,"gl_btn_add_small_account"));
		mShowSmallAccountListView = (ListView) findViewById(ResourceUtil.getId(act,"gl_list_login_small_account"));
		mAddSmallAccountEditText= (EditText) findViewById(ResourceUtil.getId(act,"gl_edit_login_add_sub_account"));
		mAddSmallAccountSubmitButton = (Button) findViewById(ResourceUtil.getId(act,"gl_btn_login_add_sub_account"));
		mUpgradeStart = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_upgrade_next"));
		mUpgrade = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_upgrade_set_password"));
		
		mLoginGuestUpgrade = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_upgrade"));
		mLoginGuestEnterGame = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_upgrade_enter_game"));
		mLgoinGuestName =  (TextView) findViewById(ResourceUtil.getId(act, "gl_text_login_guest_name"));
		if(mLoginGuestUpgrade != null){
			mLoginGuestUpgrade.setOnClickListener(this);
		}
		if (mLoginGuestEnterGame != null) {
			mLoginGuestEnterGame.setOnClickListener(this);
			// The label depends on GamePlus.isUpgradeForLogin(): one text when upgrading was
			// offered as part of login, another otherwise; either way the button just finishes the
			// activity.
			if(GamePlus.isUpgradeForLogin()){
				mLoginGuestEnterGame.setText("进入游戏");
			} else {
				mLoginGuestEnterGame.setText("取消");
			}
		}
		
		// A new adapter is built over the shared smallAcountObjs list each time a panel containing
		// the list is shown.
		if (mShowSmallAccountListView != null){			
			mSubAccountAdapter = new SubAccountAdapter(act,smallAcountObjs, this);

			mShowSmallAccountListView.setAdapter(mSubAccountAdapter);
		}
		
		if(mLgoinGuestName != null){
			mLgoinGuestName.setText("游客" + GamePlus.getLoginInfo(act).getGuestid());
		}
		if(mLoginGhomeButton != null){
			mLoginGhomeButton.setOnClickListener(this);
		}
		if (mLoginGuestButton != null) {
			mLoginGuestButton.setOnClickListener(this);
		} 
		if (mLoginSmallAccountButton != null){
			mLoginSmallAccountButton.setOnClickListener(this);
		}
		if (mAddSmallAccountButton != null){
			mAddSmallAccountButton.setOnClickListener(this);
		}
		if (mAddSmallAccountSubmitButton != null){
			
			mAddSmallAccountSubmitButton.setOnClickListener(this);
		}
		if (mUpgradeStart != null) {
			mUpgradeStart.setOnClickListener(this);
		}
		if (mUpgrade != null) {
			mUpgrade.setOnClickListener(this);
		}
		
		// Puts the home-login button back to its not-logged-in label and hides the guest view
		// after each panel change.
		setLoginChangePageNotLoginLayout();

	} 

	/**
	 * Differs from setLoginChangePageNotLoginLayout only in the button label; both hide the guest
	 * view.
	 */
	final void setLoginChangePageLoginLayout() {
		if(mLoginGhomeButton != null){
			mLoginGhomeButton.setText("登录");
			mGuestLoginView.setVisibility(View.GONE);
		}
	}

	private void setLoginChangePageNotLoginLayout() {
		if(mLoginGhomeButton != null){
			mLoginGhomeButton.setText("G家登录");
			mGuestLoginView.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up each panel and the shared labels once. It then either rebuilds a finished login
	 * from the intent extras and posts MESSAGE_LOGIN_SUCCESS, or shows the password panel as the
	 * first screen. That call saves state, but currentViewTag is still null, so nothing is pushed.
	 */
	private void init(){
		mTypeChooseView = findViewById(ResourceUtil.getId(act, "gl_type_choose_panel"));
		mLoginFromGappView = findViewById(ResourceUtil.getId(act,"gl_login_from_gapp"));

		mLoginMessage = (TextView) findViewById(ResourceUtil.getId(act,"gl_text_login_message"));
		mLoginForUpdateMessage = (TextView) findViewById(ResourceUtil.getId(act,"gl_text_loginfor_upgrade_message"));
		
		mSimCodeSendMessage = (TextView) findViewById(ResourceUtil.getId(act, "gl_text_sendcode_message"));
		mSimCodeSendMessageForRegister = (TextView)findViewById(ResourceUtil.getId(act, "gl_text_sendcode_message_for_register"));

		mUpdateLogin= (Button) findViewById(ResourceUtil.getId(act, "gl_btn_update_login_submit"));

		mSmallAccountView = findViewById(ResourceUtil.getId(act, "gl_small_account_panel"));
		mAddSmallAccountView = findViewById(ResourceUtil.getId(act, "gl_add_small_account_panel"));

		mUpgradeView = findViewById(ResourceUtil.getId(act, "gl_upgrade_panel"));
		mUpgradeSuccessView = findViewById(ResourceUtil.getId(act, "gl_upgrade_success_panel"));

		mCloseButton = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_close"));

		mUpgradeForUnregistedSuccessView = findViewById(ResourceUtil.getId(act, "gl_login_for_upgrade_panel"));
		mUpgradeFinalSuccessView = findViewById(ResourceUtil.getId(act, "gl_upgrade_final_success_panel"));

		mInputphoneView = findViewById(ResourceUtil.getId(act, "gl_login_panel"));
		mRegisterView = findViewById(ResourceUtil.getId(act, "gl_register_panel"));
		mInputpasswordView = findViewById(ResourceUtil.getId(act,"gl_inputpassword_panel"));
		mInputpasswordForUpdateView = findViewById(ResourceUtil.getId(act,"gl_login_for_upgrade_panel"));
		mResetpasswordView = findViewById(ResourceUtil.getId(act, "gl_resetpassword_panel"));
		mActiveView = findViewById(ResourceUtil.getId(act, "gl_active_panel"));

		mTitle = (TextView) findViewById(ResourceUtil.getId(act, "gl_txt_title"));

		mUpdateSuccess = (TextView) findViewById(ResourceUtil.getId(act, "gl_text_update_success"));
		
		// 已经登录成功时从 Intent 中恢复登录信息
		if (logincode == 100) {
			mLoginInfo = new LoginInfoModel();
			mLoginInfo.setResult(getIntent().getStringExtra("result"));
			mLoginInfo.setMessage(getIntent().getStringExtra("message"));
			mLoginInfo.setUserid(getIntent().getStringExtra("userid"));
			mLoginInfo.setGuestid(getIntent().getStringExtra("guestid"));
			mLoginInfo.setSubName(getIntent().getStringExtra("subname"));
			mLoginInfo.setPhone(getIntent().getStringExtra("phone"));
			mLoginInfo.setAutokey(getIntent().getStringExtra("autokey"));
			mLoginInfo.setTicket(getIntent().getStringExtra("ticket"));

			sendMessage(MESSAGE_LOGIN_SUCCESS);
		} else {
			setUI(VIEW_TAG_INPUT_PASSWORD, true);
		}
	}
	
	/**
	 * Posts the code to mHandler as SET_SMS_CODE, so the code field is filled on the main thread
	 * whichever thread calls this.
	 */
	public void setSmsCode(String code){
		sendMessage(SET_SMS_CODE, code);
	}

	/**
	 * Seconds left before another code may be requested; a get-code click sets it to CODE_TIME_MAX
	 * (60), and while it is above 0 further get-code clicks only show a toast.
	 */
	int getCodeTime = 0;
	private final int CODE_TIME_MAX = 60;
	/**
	 * Cache of country codes; once it has entries, showCountryCodes shows it without a network
	 * request.
	 */
	ArrayList countryObjs = new ArrayList();
	/**
	 * One-request-at-a-time guard: each guarded action sets it before starting its request and is
	 * ignored while it is true, so result handling has to set it back to false for those actions
	 * to work again.
	 */
	boolean processingFlag = false;
	EditText mCode;
	private LoginActivitySmsContentObserver mSmsContentObserver;
	SubAccountAdapter mSubAccountAdapter;
	@Override
	public void onClick (View v) {
		final int id = v.getId();
		if (id == ResourceUtil.getId(act, "gl_btn_login_start")) {
			// 此按钮不做处理
		}else if (id == ResourceUtil.getId(act, "gl_btn_login_next")){
			// Phone check used again by login submit and upgrade: with +86 the number needs
			// exactly 11 characters, and any code then needs 6 to 15 digits. E.g. +86 with 10
			// digits is rejected, while +44 with 7 digits passes.
			String phone = mPhone.getText().toString().trim();
			String code =  mCountryCode.getText().toString().trim();
			if (StringUtils.isNull(code))
				code = "+86";

			if(code.equals("+86")){
				if (StringUtils.isNull(phone) || phone.length() != 11) {
					ToastUtil.showMessage(act, "请输入正确手机号码");
					return;
				}
			}

			if (StringUtils.isNull(phone) || phone.length() < 6 || phone.length() > 15 || StringUtils.isNull(code) || !StringUtils.isNumber(phone)) {
				ToastUtil.showMessage(act, "请输入正确手机号码");
				return;
			}
			if (!processingFlag) {
				processingFlag = true;

				// phoneNum is stored in its prefixed form before the registration check, so later
				// steps such as code requests and registration reuse it without asking again.
				phoneNum = phone;
				phoneNum = code + "-" + phoneNum;
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_isRegister(this, new LoginActivityIsRegisterCallback(this), phoneNum);
			}
		}else if (id == ResourceUtil.getId(act, "gl_btn_login_next_register") || id == ResourceUtil.getId(act, "gl_btn_login_lost_pw")){
			if(!update) {
				phoneNum = mPhone.getText().toString().trim();
				countryCode =  mCountryCode.getText().toString().trim();
				if(id == ResourceUtil.getId(act, "gl_btn_login_next_register")){
					register = true;
				} else {
					restpw = true;
				}
				setUI(VIEW_TAG_INPUT_PHONE, true);
			}else{
				sendMessage(MESSAGE_FIRST_GETCODE_FOR_RESETPW);
			}
		}else if (id == ResourceUtil.getId(act, "gl_btn_login_getcode") || id == ResourceUtil.getId(act, "gl_btn_register_getcode")) {
			// A running countdown blocks both get-code buttons; the register page's button then
			// hands off to the handler without starting the countdown here.
			if(getCodeTime > 0 ) {
				ToastUtil.showMessage(act, "请不要频繁请求");
				return;
			}
			if (id == ResourceUtil.getId(act, "gl_btn_register_getcode")) {
				// the register page's code request is made by the handler (1002)
				sendMessage(MESSAGE_UNREGISTERED);
				return;
			}
			// The countdown is set and MESSAGE_UPDATE_GETCODE posted before the request starts, so
			// the button starts counting at once whatever the response time.
			getCodeTime = CODE_TIME_MAX;
			sendMessage(MESSAGE_UPDATE_GETCODE);
			GamePlus.my_requestSmsCode(this, new LoginActivityRequestSmsCodeCallback((LoginActivityHandler) mHandler), phoneNum, "2");
		}else if (id == ResourceUtil.getId(act, "gl_btn_onestep_register")) {
			// 一键注册不做处理
		}else if (id == ResourceUtil.getId(act, "gl_btn_login_register")) {
		
			// Checks run in this order and stop at the first failure with a toast: agreement
			// ticked, password present, password length 6 to 15 after trimming, code present; e.g.
			// "  abc123  " trims to 6 characters and passes.
			if (mAgreementCheck != null && !mAgreementCheck.isChecked()) {
				ToastUtil.showMessage(act, "请先同意用户协议");
				return;
			}
			
			String password = mPassword.getText().toString().trim();
			String codeStr = mCode.getText().toString().trim();

			if (StringUtils.isNull(password)){
				ToastUtil.showMessage(act, "请输入密码！");
				return;
			}

			if (password.length() < 6 || password.length() > 15) {
				ToastUtil.showMessage(act, "请输入正确密码(6-15位)");
				return;
			}

			if (StringUtils.isNull(codeStr)){
				ToastUtil.showMessage(act, "请输入验证码！");
				return;
			}
			
			if (!processingFlag){
				processingFlag = true;
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_register(LoginActivity.this, new LoginActivityRegisterCallback(this), phoneNum, codeStr, password);
			}
		
		
		}else if (id == ResourceUtil.getId(act, "gl_btn_login_submit")) {			
			// Same phone rules as the next button; the password only has to be non-empty here,
			// with no length check before loginAccount receives the prefixed number.
			String phone = mPhone.getText().toString().trim();
			String code =  mCountryCode.getText().toString().trim();

			if (StringUtils.isNull(code))
				code = "+86";

			if(code.equals("+86")){
				if (StringUtils.isNull(phone) || phone.length() != 11) {
					ToastUtil.showMessage(act, "请输入正确手机号码");
					return;
				}
			}

			if (StringUtils.isNull(phone) || phone.length() < 6 || phone.length() > 15 || StringUtils.isNull(code) || !StringUtils.isNumber(phone)) {
				ToastUtil.showMessage(act, "请输入正确手机号码");
				return;
			}

			String password = mPassword.getText().toString().trim();
			if (StringUtils.isNull(password)){
				ToastUtil.showMessage(act, "请输入密码！");
				return;
			}
	
			phoneNum = phone;
			phoneNum = code + "-" + phoneNum;
			loginAccount(phoneNum, password);
		}else if (id == ResourceUtil.getId(act, "gl_btn_login_reset_password")) {
			// The else-if chain shows at most one toast; a missing password is reported before a
			// missing code, and the new password is also given to the callback object.
			if (mAgreementCheck != null && !mAgreementCheck.isChecked()) {
				ToastUtil.showMessage(act, "请先同意用户协议");
				return;
			}
			
			String password = mPassword.getText().toString().trim();
			String code = mCode.getText().toString().trim();
			
			if (StringUtils.isNull(password)){
				ToastUtil.showMessage(act, "请输入新密码！");
			}
			else if (StringUtils.isNull(code)){
				ToastUtil.showMessage(act, "请输入验证码！");
			}
			else if (!processingFlag){
				processingFlag = true;
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_resetPassword(this, new LoginActivityResetPasswordCallback(this, password), phoneNum, password, code);
			}

		}else if (id == ResourceUtil.getId(act, "gl_text_snda_login")) {
			// An unticked agreement here is reported through doToastAndCallback with code -1 and
			// an empty map, so the login callback hears about it and the user sees a toast.
			if (mAgreementCheck != null && !mAgreementCheck.isChecked()) {
				doToastAndCallback(-1, "请先同意用户协议 ",new HashMap());
				return;
			}
			if (!processingFlag) {
				processingFlag = true;

				sendMessage(SHOW_PROGRESS);
				GamePlus.my_getSndaStatus(this, new LoginActivitySndaStatusCallback(this));
			}
		}else if(id == ResourceUtil.getId(act, "gl_btn_close")){
			// With history: leaving the activation or add-sub-account panel goes straight to the
			// password panel and wipes both stacks, and leaving add-sub-account also ends upgrade
			// mode; any other panel pops the newest tag and shows it without pushing again. With
			// no history the activity finishes, after a logout if it was on the sub-account list.
			if (backLayouts != null && backLayouts.size() > 0) {

				if (currentViewTag != null && (VIEW_TAG_ACTIVE.equals(currentViewTag) || VIEW_TAG_ADD_SMALL_ACCOUNT.equals(currentViewTag))) {
					if (VIEW_TAG_ADD_SMALL_ACCOUNT.equals(currentViewTag)) {
						update = false;
					} 
					
					setUI(VIEW_TAG_INPUT_PASSWORD, false);
					backLayouts.clear();
					backViewTags.clear();
				}else{
					int size = backLayouts.size() - 1;
					String viewTag = (String) backViewTags.get(size);
					setUI(viewTag, false);
					backViewTags.remove(size);
					backLayouts.remove(size);
				}
			} else {
				if (currentViewTag != null && VIEW_TAG_SMALL_ACCOUNT.equals(currentViewTag)) {
					GamePlus.my_logout(this, new LoginActivityCloseLogoutCallback(this));
					act.runOnUiThread(new LoginActivityCloseRunnable(this));
					backLayouts.clear();
					backViewTags.clear();
					LoginActivity.this.finish();
				} else {
					act.runOnUiThread(new LoginActivityCloseRunnable(this));
					LoginActivity.this.finish();
				}
			}
		}else if(id == ResourceUtil.getId(act, "gl_text_agreement")){
			// Opens the agreement in a dialog styled by the gl_dialog_agreement style resource.
			final Dialog dialog = new LoginActivityAgreementDialog(this, act, ResourceUtil.getStyleId(act, "gl_dialog_agreement"));
			dialog.show();
		}else if (id == ResourceUtil.getId(act, "gl_edit_login_phone_countrycode") || id == ResourceUtil.getId(act, "gl_edit_home_login_phone_countrycode")) {
			// Toggles the country list: shows it, fetching the codes if needed, when it is not
			// visible, and hides it otherwise.
			if (mCountryCodePlateScroll != null) {
				if (mCountryCodePlateScroll.getVisibility() != View.VISIBLE) {
					showCountryCodes();
				} else {
					hideCountryCodes();
				}
			}
		}else if (id == ResourceUtil.getId(act, "gl_btn_activate")) {
			// The activation code only has to be non-empty; it is sent together with the stored
			// phoneNum.
			String code = mActivateCode.getText().toString().trim();
			if (StringUtils.isNull(code)) {
				ToastUtil.showMessage(act, "请输入激活码");
				return;
			}
			if (!processingFlag){
				processingFlag = true;
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_activateCode(this, new LoginActivityActivateCodeCallback(this), phoneNum, code);
			}
		}else if (id == ResourceUtil.getId(act, "gl_btn_login_ghome")) {
			setUI(VIEW_TAG_INPUT_PASSWORD, true);
		}else if (id == ResourceUtil.getId(act, "gl_btn_login_guest")) {
			// The guest button only reports failure code -1 through the callback and the toast; no
			// guest login is started here.
			doToastAndCallback(-1, "请先打开游客登录开关。", new HashMap());
		}else if (id == ResourceUtil.getId(act, "gl_btn_login_small_account_submit")) {
			// Index 0 is the main account, which is handled by posting MESSAGE_SUB_LOGIN_SUCCESS
			// without a request; a higher index logs in the sub account using the main user id and
			// that row's sub id.
			int selectedIndex = getSelectedItemIndex();
			if (selectedIndex < 0 || selectedIndex > smallAcountObjs.size()) {
				ToastUtil.showMessage(act, "请选择G家子账号");
				return;
			}
			
			selectIndex = selectedIndex;
			
			if (!processingFlag) {
				processingFlag = true;

				if (mLoginInfo != null) {
					if (selectIndex == 0) { // 主账号
						sendMessage(MESSAGE_SUB_LOGIN_SUCCESS);
					} else if(selectIndex > 0 && selectIndex < smallAcountObjs.size()) {
						sendMessage(SHOW_PROGRESS);
						GamePlus.my_subLogin(act, new LoginActivitySubLoginCallback(this), mLoginInfo.getUserid(), ((SubLoginInfoModel)smallAcountObjs.get(selectIndex)).getSubid());
					}
				}
			}
		}else if (id == ResourceUtil.getId(act, "gl_btn_add_small_account")){ 
			addSubAccount();
		}else if (id == ResourceUtil.getId(act, "gl_btn_login_add_sub_account")){			
			// A sub-account name must be 6 to 15 characters and pass
			// StringUtils.IsNumberOrCharacter; mLoginType then decides whether a sub account is
			// added or the guest account is upgraded under that name.
			String subAccountName = mAddSmallAccountEditText.getText().toString().trim();
			if (StringUtils.isNull(subAccountName) || subAccountName.length() < 6 || subAccountName.length() > 15 || !StringUtils.IsNumberOrCharacter(subAccountName)) {
				ToastUtil.showMessage(act, "请输入正确G家子账号名称");
				return;
			}
			if (!processingFlag) {
				processingFlag = true;
				if (mLoginInfo != null) {
					if (mLoginType == LOGIN_TYPE_NORMAL) {
						sendMessage(SHOW_PROGRESS);
						GamePlus.my_addSubAccount(act, new LoginActivityAddSubAccountCallback(this), mLoginInfo.getUserid(), subAccountName);
					} else if (mLoginType == LOGIN_TYPE_UPGRADE) {
						sendMessage(SHOW_PROGRESS);
						GamePlus.my_guestUpgrade(this, new LoginActivityGuestUpgradeCallback(this), mLoginInfo.getUserid(), GamePlus.getLoginInfo(act).getGuestid(), subAccountName);
					}
				}
			}
		}else if (id == ResourceUtil.getId(act, "gl_btn_upgrade_next")) {
			// Only a logged-in guest may go on; the phone then passes the same checks as login and
			// is checked for registration with an upgrade-specific callback.
			if (!GamePlus.isLogin(act)) {
				ToastUtil.showMessage(act, "请先登录游客账号");
				return;
			} else {
				if (!GamePlus.getLoginInfo(act).isGuest()){
					ToastUtil.showMessage(act, "已登录账号不需要升级");
					return;
				}
			}
			String phone = mPhone.getText().toString().trim();
			String code =  mCountryCode.getText().toString().trim();

			if (StringUtils.isNull(code))
				code = "+86";

			if(code.equals("+86")){
				if (StringUtils.isNull(phone) || phone.length() != 11) {
					ToastUtil.showMessage(act, "请输入正确手机号码");
					return;
				}
			}

			if (StringUtils.isNull(phone) || phone.length() < 6 || phone.length() > 15 || StringUtils.isNull(code) || !StringUtils.isNumber(phone)) {
				ToastUtil.showMessage(act, "请输入正确手机号码");
				return;
			}

			if (!processingFlag) {
				processingFlag = true;

				phoneNum = phone;
				phoneNum = code + "-" + phoneNum;
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_isRegister(LoginActivity.this, new LoginActivityPhoneIsRegisterCallback(this), phoneNum);
			}
		} else if (id == ResourceUtil.getId(act, "gl_btn_update_login_submit")) {
			// Reuses the phoneNum stored by the upgrade step and only asks for a non-empty
			// password.
			String password = mPassword.getText().toString().trim();
			if (StringUtils.isNull(password)){
				ToastUtil.showMessage(act, "请输入密码！");
				return;
			}

			loginAccount(phoneNum, password);
		} else if (id == ResourceUtil.getId(act, "gl_btn_login_upgrade")) {
			// Enters upgrade mode before showing the upgrade panel, so titles and links behave in
			// upgrade mode until it is cleared again.
			update = true;
			setUI(VIEW_TAG_UPGRADE_INPUT_PHONE,true);
		}else if (id == ResourceUtil.getId(act, "gl_btn_login_upgrade_enter_game")) {
			LoginActivity.this.finish();
		}
	}

	/**
	 * Matches the adapter's static selected model against the rows by subname, skipping rows with
	 * an empty name; e.g. a selected "bob99" at index 2 returns 2, and no selection or no match
	 * returns 0, the main account.
	 */
	public int getSelectedItemIndex(){
		int selectedIndex = 0;
		if (SubAccountAdapter.sSubLoginInfoModel != null) {
			for(int i = 0 ; i < smallAcountObjs.size() ; i ++ ) {
				if (((SubLoginInfoModel)smallAcountObjs.get(i)).getSubname().length() > 0 && ((SubLoginInfoModel)smallAcountObjs.get(i)).getSubname().equals(SubAccountAdapter.sSubLoginInfoModel.getSubname())) {
					return i ;
				}
			}
		}
		return selectedIndex;
	}

	public void addSubAccount(){
		setUI(VIEW_TAG_ADD_SMALL_ACCOUNT, true);
	}

	/**
	 * Order matters here: the no-title feature is requested before setContentView, as Android
	 * requires; logincode and act are set before init, which branches on the first and uses the
	 * second for every lookup. The progress dialog cannot be cancelled, so the user cannot dismiss
	 * it while a request runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Assembly.appFullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}  
		logincode = getIntent().getIntExtra("login_success", 0);
		setContentView(ResourceUtil.getLayoutId(this, "gl_login_activity"));
		act = LoginActivity.this;

		// The login callback is taken from the static LoginUI.callback field when the activity is
		// created.
		mLoginCallback = LoginUI.callback;

		phoneNum  = SharedPreferencesUtil.getSharedPreferencesValue(act, "gl_phone", "");

		factory = LayoutInflater.from(this);
		mProgressDialog = new ProgressDialog(act);
		mProgressDialog.setMessage(this.getString(ResourceUtil.getStringId(this,"gl_waitting")));
		mProgressDialog.setCancelable(false);
		
		init();
		backViewTags = new ArrayList();
		backViewTags.clear();
		
		// The observer's Handler is created on the main thread here, since onCreate runs there, so
		// its change callbacks are delivered on that thread.
		mSmsContentObserver = new LoginActivitySmsContentObserver(this, act, new Handler());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			act.runOnUiThread(new LoginActivityBackKeyRunnable(this));
			GamePlus.my_logout(this, new LoginActivityBackKeyLogoutCallback(this));
	        finish();
		    result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mHandleSMSReceiver, filter);
		getContentResolver()
				.registerContentObserver(Uri.parse("content://sms/"), true, mSmsContentObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		SubAccountAdapter.sSubLoginInfoModel = null;
		
		try {
			unregisterReceiver(mHandleSMSReceiver);
			if (mSmsContentObserver != null){
				getContentResolver().unregisterContentObserver(mSmsContentObserver);
			}
			
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// 点击屏幕后自动隐藏区号列表
		hideCountryCodes();
		return super.onTouchEvent(me);
	}

	/**
	 * Shared by the login and update-login buttons; the guard ignores the call while a request is
	 * running, and the callback is given the phone p along with this activity.
	 */
	public void loginAccount(final String p, String pw){
		if (!processingFlag){
			processingFlag = true;
			sendMessage(SHOW_PROGRESS);
			GamePlus.my_login(this, new LoginActivityLoginCallback(this, p), p, pw);
		}
	}

	/**
	 * Shows the toast at once, then queues a runnable on the UI thread carrying the code, message
	 * and values.
	 */
	public void doToastAndCallback(final int code, final String message, final Map values) {
		ToastUtil.showMessage(act, message);
		act.runOnUiThread(new LoginActivityResultRunnable(this, code, message, values));
	}
}
