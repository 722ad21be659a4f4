/*
 * Runs a multi-screen phone-number login dialog for an Android game. Each screen is a layout
 * swapped in by goContentView, which calls init again to rebind widgets and click handling, while
 * parallel back stacks of layout ids and view tags let the close button step back through
 * gobackView. Clicks in onClick check the input and start asynchronous GamePlus calls whose
 * listeners post message codes; onHandleMessage turns those codes into screen changes, countdown
 * ticks and the final login callback. Shared fields such as phoneNum, countryCode, the update and
 * register flags and the sub-account rows carry data from one screen to the next. SMS receivers
 * are registered on attach and removed on stop, and a code they or the workflow deliver reaches
 * the code box through setSmsCode.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.downjoy.Unity3dWrapper;
import com.nornetia.gameplus.customized.AlphabetListView;
import com.nornetia.gameplus.customized.AlphabetView;
import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.nornetia.gameplus.model.CountryCodeModel;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.model.SubLoginInfoModel;
import com.nornetia.gameplus.util.PhoneSendMessageUtil;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every widget click itself through onClick, which is why init registers this dialog as
 * the listener on each button and link it finds in the current layout.
 */
public class LoginDialog extends BaseDialog implements View.OnClickListener{
	
	/**
	 * Static, so one flag is shared by every LoginDialog instance. show opens the dialog only
	 * while it is false and otherwise dismisses the calling instance, and onHandleMessage drops
	 * every message while it is false. In this class it is cleared only by gobackView's
	 * empty-stack branch and by the back-key handler.
	 */
	public static boolean hasShowDialog = false;
	
	public static final String AGREEMENT_FILE = "agreement.html";
	
	/**
	 * Values of mLoginType. A normal login continues to the sub-account list after
	 * MESSAGE_LOGIN_SUCCESS. Upgrade is set when a logged-in guest checks a phone number, and it
	 * routes the add-sub-account submit through the guest upgrade request instead.
	 */
	public static final int LOGIN_TYPE_NORMAL = 0;
	
	public static final int LOGIN_TYPE_UPGRADE = 1;
	

	/**
	 * Message codes posted through the inherited sendMessage and dispatched in onHandleMessage's
	 * switch. They must stay distinct from each other and from 0 and MESSAGE_UNINIT, which this
	 * class also posts but has no case for.
	 */
	public static final int MESSAGE_REGISTERED = 1001;
	public static final int MESSAGE_UNREGISTERED = 1002;
	public static final int MESSAGE_UPDATE_GETCODE = 1003;
	public static final int MESSAGE_LOGIN_SUCCESS = 1004;
	public static final int MESSAGE_AUTO_LOGIN_FAILURE = 1006;
	public static final int MESSAGE_RESET_PASSWORD_SUCCESS = 1007;
	public static final int SET_SMS_CODE = 1008;
	public static final int MESSAGE_GET_COUNTRY_CODE_SUCCESS = 1009;
	public static final int MESSAGE_ACTIVATE = 1010;
	public static final int MESSAGE_LOAD_SUB_ACCOUNT_LIST = 1011;
	public static final int MESSAGE_SUB_LOGIN_SUCCESS = 1012;
	public static final int MESSAGE_UPGRADE_REGISTERED = 1013;
	public static final int MESSAGE_AUTOLOGIN_SUCCESS_FOR_CHANGE = 1014;
	public static final int MESSAGE_FIRST_GETCODE_FOR_RESETPW = 1015;
	public static final int MESSAGE_OF_LOGIN_RESULT = 1016;
	public static final int MESSAGE_SIMCODE_HAS_SEND = 1017;
	public static final int MESSAGE_GHOME_LOGIN = 1018;
	public static final int MESSAGE_THIRD_LOGIN_FALIURE = 1019;
	public static final int MESSAGE_GUEST_UPDATE_SUCCESS = 1020;
	public static final int MESSAGE_GETCODE_TIMEOUT = 1021;

	
	/**
	 * Widget fields are looked up again by init after every layout change, so any of them is null
	 * whenever the current screen's layout lacks that id; most uses check for null before touching
	 * them.
	 */
	private EditText mPhone;
	private EditText mCode;
	private EditText mPassword;
	private EditText mMyPhoneNumber;
	private EditText mActivateCode;
	private EditText mAddSmallAccountEditText;

	/**
	 * Shows the chosen dialling prefix. The click handlers read the prefix back from this view's
	 * text, not from countryCode, and treat an empty text as "+86".
	 */
	TextView mCountryCode;
	private ImageView mCountryCodeBtn;
	private LinearLayout mCountryCodePlate;
	private LinearLayout mSelectCountryCode;

	private ScrollView mCountryCodePlateScroll;

	private Button mLogin;
	private Button mResetPw;
	private Button mLoginStart;
	private Button mLoginNext;

	private Button mOneStepRegister;
	private Button mLoginSmallAccountButton;
	private Button mActivate;
	private Button mLoginChangeAccount;
	private Button mLoginGuestButton;
	private Button mAddSmallAccountButton;
	private Button mAddSmallAccountSubmitButton;
	private Button mLoginGhomeButton;
	private Button mUpgradeStart;
	private Button mUpgrade;
	private Button mLoginGuestUpgrade;
	private Button mLoginGuestEnterGame;
	

	
	private ListView mShowSmallAccountListView;
	
	private AlphabetListView mAlphabetlistview;
	
	private RegionAdapter mAdapter;

	/**
	 * Maps each country category to the index of its first entry in countryObjs; filled by
	 * initializeAlphaIndexer and handed to the alphabet list so it can jump to a letter.
	 */
	private HashMap mAlphaIndexer;
	
	private RelativeLayout mAgreementPanel;
	
	private TextView mLgoinGuestName;
	
	private SubAccountAdapter mSubAccountAdapter;

	private CheckBox mAgreementCheck;

	private TextView mAgreement;

	private TextView title;
	
	private TextView mLoginMessage;
	private TextView mSimCodeSendMessage;
	
	private TextView mLoginFromGAppText;
	
	private TextView mAddSubtitle;
	
	private TextView mUpdateSuccess;
	
	private Button mUpdateLogin;
	
	private Button mCloseButton;
	
	/**
	 * One-shot title flags. The register or lost-password link sets one just before moving to the
	 * phone screen, and the next goContentView that finds a title view sets the matching title and
	 * clears the flag.
	 */
	private boolean register = false;
	private boolean restpw = false;
	/**
	 * True while a guest upgrade is in progress. goContentView switches titles and messages to
	 * their upgrade versions while it is set; it is cleared when a layout with the update-success
	 * text appears, or by gobackView leaving the add-sub-account screen.
	 */
	boolean update = false;
	/**
	 * Set from the upgrade phone check: true when the number was not registered yet. goContentView
	 * uses it to choose between the "upgraded" text and the "bound as sub account" text.
	 */
	boolean updateRegister = false;
	/**
	 * Phone number the flows send to the server. Most paths store it as prefix, dash, digits:
	 * "+86" with "12345678901" gives "+86-12345678901". The register and lost-password links store
	 * bare digits, and choosing a country clears it. It starts as the saved "gl_phone" preference,
	 * and init uses it to prefill the phone box.
	 */
	String phoneNum = "";

	/**
	 * Current dialling prefix, "+86" until the user picks another country or a flow sets it. init
	 * copies it to the prefix view and the country list scrolls to it.
	 */
	String countryCode="+86";
	/**
	 * Digits without the prefix, kept so init can prefill the own-phone box on the register
	 * screen.
	 */
	private String phoneNumPart = "";
	/**
	 * Last sub-account name entered on the add screen; it also appears in the success text after
	 * an upgrade binds to an existing account.
	 */
	private String accountStr;
	
	private Button mGetCode;//登陆获取code
	private Button mGetRegisterCode;//注册获取code
	private Button mRegister;
	private TextView mLoginGuestForPassPage;//密码界面点击G家登录
	private TextView mRegisterNext;//已阅读用户协议进入注册界面
	private TextView mLostPassWord;
	
	private View mLoginFromGApp;
	private View mGuestLoginView;
	/**
	 * Rows of the sub-account list in display order, rebuilt by resetSubAccountList. Row 0 is the
	 * main account (type 1), followed by sub accounts (type 2), or by a single add row (type 3)
	 * when there are none. selectIndex and getSelectedItemIndex index into this list.
	 */
	private ArrayList smallAcountObjs = new ArrayList();
	
	/**
	 * Set to 1 or 0 only by the two setLoginChangePage methods, together with mLoginGhomeButton's
	 * text.
	 */
	private int LoginFlag = 0;//0为未登录状态，1为已登录状态
	
	/**
	 * Ticket and phone supplied only by the eight-argument constructor and empty otherwise. The
	 * ticket is passed to loginAccountFromGApp, and the phone is shown in mLoginFromGAppText.
	 */
	private String gAppticket = "";
	private String gPhoneNum = "";

	/**
	 * Names for the screens. currentViewTag holds the one on display and backViewTags the ones
	 * below it; getLayoutIdByViewTag and getViewTagByLayoutId translate between tags and layout
	 * ids, and gobackView branches on them.
	 */
	private final String VIEW_TAG_INPUT_PHONE="VIEW_TAG_INPUT_PHONE";
	private final String VIEW_TAG_REGISTER="VIEW_TAG_REGISTER";
	private final String VIEW_TAG_INPUT_PASSWORD="VIEW_TAG_INPUT_PASSWORD";
	private final String VIEW_TAG_RESET="VIEW_TAG_RESET";
	private final String VIEW_TAG_ACTIVE="VIEW_TAG_ACTIVE";
	private final String VIEW_TAG_CHOOSE_TYPE="VIEW_TAG_CHOOSE_TYPE";
	private final String VIEW_TAG_LOGIN_FROM_GAPP="VIEW_TAG_LOGIN_FROM_GAPP";
	private final String VIEW_TAG_SELECT_COUNTRY_CODE="VIEW_TAG_SELECT_COUNTRY_CODE";
	private final String VIEW_TAG_SMALL_ACCOUNT="VIEW_TAG_SMALL_ACCOUNT";
	private final String VIEW_TAG_ADD_SMALL_ACCOUNT="VIEW_TAG_ADD_SMALL_ACCOUNT";
	private final String VIEW_TAG_UPGRADE_INPUT_PHONE="VIEW_TAG_UPGRADE_INPUT_PHONE";
	private final String VIEW_TAG_UPGRADE_SUCCESS="VIEW_TAG_UPGRADE_SUCCESS";
	private final String VIEW_TAG_UPDADE_FINAL_SUCCESS="VIEW_TAG_UPDADE_FINAL_SUCCESS";
	private String currentViewTag;

	/**
	 * Length in seconds of the verification-code cooldown; getCodeTime counts down from it by one
	 * on each MESSAGE_UPDATE_GETCODE tick.
	 */
	private final int CODE_TIME_MAX = 60;
	/**
	 * Any value above 0 blocks a new code request. A network failure sets it to 1 so the next tick
	 * ends the cooldown.
	 */
	int getCodeTime = 0;//获取验证码的倒计时秒数

	/**
	 * Layout shown first by onCreate. A 0 passed to a constructor is replaced by the password
	 * layout for the current orientation.
	 */
	protected int initLayoutId = 0;
	
	/**
	 * When true, init also binds the agreement panel, checkbox and link, makes the panel visible
	 * and resets the login-change page layout.
	 */
	protected boolean autoLoginFlag = true;

	/**
	 * Layout id of the screen on display. goContentView pushes it onto backLayouts before
	 * replacing it; it starts at 0, so the first screen shown pushes nothing.
	 */
	private int backLayout;
	/**
	 * backLayouts and backViewTags are parallel stacks. gobackView reads and removes both at the
	 * same index, backLayouts.size()-1, so they are meant to grow and shrink together; onCreate
	 * replaces both with empty lists.
	 */
	private ArrayList backLayouts = new ArrayList();
	private ArrayList backViewTags = new ArrayList();
	
	/**
	 * Position in smallAcountObjs of the row chosen for login: 0 means the main account, larger
	 * values a sub account.
	 */
	private int selectIndex;

	SubLoginInfoModel mSubLoginInfo;

	Activity act;
	LoginCallback mLoginCallback;
	LoginInfoModel mLoginInfo;
	/**
	 * Country entries from the region string array in resource order. showCountryCodes loads them
	 * once, and they are kept for later visits to the country screen.
	 */
	ArrayList countryObjs = new ArrayList();

	/**
	 * LOGIN_TYPE_NORMAL or LOGIN_TYPE_UPGRADE. The upgrade phone check sets upgrade, and a
	 * successful guest upgrade sets it back to normal.
	 */
	int mLoginType = 0;
	private static final String TAG = "LoginDialog ";
	
	/**
	 * Starts on the default password layout for the orientation, with auto-login handling on and
	 * no login supplied in advance.
	 */
	public LoginDialog(Activity act, int theme, LoginCallback callback) {
		this(act,theme,0,true,callback);
	}

	/**
	 * Picks the first layout, loads the last saved phone, blocks dismissal by outside touches and
	 * creates the SMS content observer that onAttachedToWindow registers. mLoginInfo starts null,
	 * so onCreate shows the first screen without jumping ahead.
	 */
	public LoginDialog(Activity act, int theme, int initLayoutId, boolean autoLoginFlag, LoginCallback callback) {
		super(act, theme);
		this.act = act;
		this.setOwnerActivity(act);
		mLoginCallback = callback;
		
		if(initLayoutId==0){
			if(Assembly.isPortrait){
				this.initLayoutId=ResourceUtil
						.getLayoutId(act, "gl_login_password_portrait");
			}else{
				this.initLayoutId=ResourceUtil
						.getLayoutId(act, "gl_login_password");
			}
		}else{
			this.initLayoutId = initLayoutId;
		}
		this.autoLoginFlag = autoLoginFlag;
		
		// The saved phone seeds phoneNum, which init uses to prefill the phone box on every screen
		// that has one.
		phoneNum = SharedPreferencesUtil.getSharedPreferencesValue(act, "gl_phone", "");
		/**
		 * 取消点外围屏幕消失
		 */
		setCanceledOnTouchOutside(false);
		
		// Created here so onAttachedToWindow and onStop register and unregister the same observer
		// instance.
		mSmsContentObserver = new LoginDialogSmsContentObserver(this, act, new Handler());
		mLoginInfo = null;
	}
	
	/**
	 * Same setup as the five-argument constructor, plus a login already obtained elsewhere. When
	 * mLoginInfo is not null, onCreate posts MESSAGE_LOGIN_SUCCESS, so the dialog goes straight to
	 * the step that follows a login.
	 */
	public LoginDialog(Activity act, int theme, 
			int initLayoutId, boolean autoLoginFlag, LoginCallback callback,
			LoginInfoModel mLoginInfo, String gAppticket, String gPhoneNum) {
		super(act, theme);
		this.act = act;
		this.setOwnerActivity(act);	
		mLoginCallback = callback;
		
		if(initLayoutId==0){
			if(Assembly.isPortrait){
				this.initLayoutId=ResourceUtil
						.getLayoutId(act, "gl_login_password_portrait");
			}else{
				this.initLayoutId=ResourceUtil
						.getLayoutId(act, "gl_login_password");
			}
		}else{
			this.initLayoutId = initLayoutId;
		}
		this.autoLoginFlag = autoLoginFlag;

		phoneNum = SharedPreferencesUtil.getSharedPreferencesValue(act, "gl_phone", "");
		/**
		 * 取消点外围屏幕消失
		 */
		setCanceledOnTouchOutside(false);

		mSmsContentObserver = new LoginDialogSmsContentObserver(this, act, new Handler());
		this.mLoginInfo = mLoginInfo;
		this.gAppticket = gAppticket;
		this.gPhoneNum = gPhoneNum;
	}						

	/**
	 * @Title: QuerySubAccount
	 * @param model
	 */
	private void QuerySubAccount(LoginInfoModel model) {
		// With a model, the login is reported at once: the map carries phone, userid and ticket,
		// the stored login info is replaced, and both the callback and the GLLoginCallback message
		// get code 0. When a valid row is already selected, its name is recorded first as the
		// model's sub name and as the last login name.
		if (model != null) {

			Map map = new HashMap();
			String phone = model.getPhone();
			String ticket = model.getTicket();
			String userid = model.getUserid();

			map.put("phone", phone);
			map.put("userid", userid);
			if (smallAcountObjs.size() > 0
					&& selectIndex < smallAcountObjs.size()) {
				model.setSubName(((SubLoginInfoModel) smallAcountObjs
						.get(selectIndex)).getSubname());
				GamePlus.setLastLoginName(act, ((SubLoginInfoModel) smallAcountObjs
						.get(selectIndex)).getSubname());
			}
			map.put("ticket", ticket);
			GamePlus.setLoginInfo(act, model);
			if (mLoginCallback != null) {
				mLoginCallback.callback(0, "", map);
			}

			Unity3dWrapper.sendMessage("GLLoginCallback",
					Unity3dWrapper.getLoginCallbackToJson(0, "", map));

		}

		// The sub-account request then refreshes the rows: the reply's "arr" string is rebuilt by
		// resetSubAccountList and the adapter redrawn. Failures are ignored and leave the list as
		// it was.
		CommonListener listener = new CommonListener(act) {

			@Override
			public void onSuccess(int type, Map params) {
				resetSubAccountList(((String) params.get("arr")));
				mSubAccountAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFault(int code, final String message) {

			}
		};

		// The user id is read from model here, outside the null check, so this needs a non-null
		// model.
		GamePlus.my_querySubAccount(act, listener, model.getUserid());
	}

	/**
	 * Adds one tappable row to the inline country plate. A tap sets countryCode, clears the phone
	 * box and hides the plate. Nothing is added when the plate is absent from the layout or the
	 * model is null.
	 */
	private void addCountryCode(final CountryCodeModel object) {
		if(mCountryCodePlate == null || object == null){
			return;
		}

		LinearLayout countryCodeItem = (LinearLayout)getLayoutInflater().inflate(ResourceUtil.getLayoutId(act, "gl_login_country_code_item"), null,
				false);
		TextView countryCodeText = (TextView)countryCodeItem.findViewById(ResourceUtil.getId(act, "gl_item_countrycode"));
		TextView countryCodeName = (TextView)countryCodeItem.findViewById(ResourceUtil.getId(act, "gl_item_countrycode_name"));
		countryCodeText.setText(object.getCode());
		countryCodeName.setText(object.getCountry());

		final String code = object.getCode();

		countryCodeItem.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				countryCode= code;
				mPhone.setText("");
				hideCountryCodes();
			}

		});
		mCountryCodePlate.addView(countryCodeItem);
	}
	/**
	 * Hides the inline country plate if the current layout has one; called from init, on focus
	 * loss of the prefix area and on every touch the dialog handles.
	 */
	final void hideCountryCodes() {
		if(mCountryCodePlateScroll == null){
			return;
		}
		mCountryCodePlateScroll.setVisibility(View.GONE);
	}
	
	/**
	 * Linear search of countryObjs by code; returns the first match's index, or 0 when none
	 * matches, so the list then opens at the top.
	 */
	private int getCodePositonFromlist(String code){

		if (countryObjs != null) {
			for (int i = 0; i < countryObjs.size(); i++) {
				if(code.equals(((CountryCodeModel)countryObjs.get(i)).getCode())){
					return i;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * @Title: goInputPasswordView   切换到密码界面
	 */
	private void goInputPasswordView() {
		// Moves to the password screen for the current orientation and pushes the current screen,
		// so back returns to it.
		if(Assembly.isPortrait){
			goContentView(ResourceUtil
					.getLayoutId(act, "gl_login_password_portrait"), true,
					VIEW_TAG_INPUT_PASSWORD);
		}else{
			goContentView(ResourceUtil
					.getLayoutId(act, "gl_login_password"), true,
					VIEW_TAG_INPUT_PASSWORD);
		}
	}

	/**
	 * @Title: gobackView   后退到上一界面，
	 */
	private void gobackView() {
		// Back handling depends on currentViewTag. With nothing on the stack the dialog closes and
		// reports; otherwise the top entry is usually shown with addback false, so showing it
		// pushes nothing, and then removed from both stacks.
		if (backLayouts!=null&&backLayouts.size() > 0) {
			// From the activation screen, back returns to the third-party login screen only when
			// that screen is directly below; otherwise it jumps to the password screen and empties
			// both stacks.
			if(currentViewTag!=null&&VIEW_TAG_ACTIVE.equals(currentViewTag)){
				if(backViewTags.get(backLayouts.size()-1).equals(VIEW_TAG_LOGIN_FROM_GAPP)){
					goContentView(
							(Integer) backLayouts.get(backLayouts.size() - 1),
							false, (String) backViewTags.get(backLayouts
									.size() - 1));

					backViewTags.remove(backLayouts.size() - 1);
					backLayouts.remove(backLayouts.size() - 1);
				}else{
					goContentView(getLayoutIdByViewTag(VIEW_TAG_INPUT_PASSWORD), false,
							VIEW_TAG_INPUT_PASSWORD);
					backLayouts.clear();
					backViewTags.clear();
				}
			}else if(currentViewTag!=null&&VIEW_TAG_SMALL_ACCOUNT.equals(currentViewTag)||VIEW_TAG_LOGIN_FROM_GAPP.equals(currentViewTag)){
				dismiss();
				GamePlus.my_logout(getOwnerActivity(), new ResultListener(){
					public void onFault(int arg0, String arg1) {
					}
					public void onSuccess(int arg0, Map arg1) {
					}
					
					public void onGHomeResult(int errorCode, GHomeInfo info){
						if(errorCode != ErrorCode.SUCCESS){
							ToastUtil.showMessage(getOwnerActivity(), info.getMsg());
						}
					}
				});
				if(mLoginCallback != null)
				{
					mLoginCallback.callback(-100, "登录窗口关闭。",new HashMap());
				}
				Unity3dWrapper.sendMessage("GLLoginCallback",
						Unity3dWrapper.getLoginCallbackToJson(-100, "窗口关闭", new HashMap()));
				backLayouts.clear();
				backViewTags.clear();
			}else if(VIEW_TAG_UPGRADE_SUCCESS.equals(currentViewTag)){
				GamePlus.my_logout(getOwnerActivity(), new ResultListener(){
					public void onFault(int arg0, String arg1) {
					}
					public void onSuccess(int arg0, Map arg1) {
					}
					public void onGHomeResult(int errorCode, GHomeInfo info){
						if(errorCode != ErrorCode.SUCCESS){
							ToastUtil.showMessage(getOwnerActivity(), info.getMsg());
						}
					}
				});
				if(mLoginCallback != null)
				{
					mLoginCallback.callback(-100, "登录窗口关闭。",new HashMap());
				}
				Unity3dWrapper.sendMessage("GLLoginCallback",
						Unity3dWrapper.getLoginCallbackToJson(-100, "窗口关闭", new HashMap()));
				goContentView(
						(Integer) backLayouts.get(backLayouts.size() - 1),
						false, (String) backViewTags.get(backLayouts
								.size() - 1));

				backViewTags.remove(backLayouts.size() - 1);
				backLayouts.remove(backLayouts.size() - 1);
			}else if(VIEW_TAG_ADD_SMALL_ACCOUNT.equals(currentViewTag)){
				if(update){
					update = false;
					GamePlus.my_logout(getOwnerActivity(), new ResultListener(){
						public void onFault(int arg0, String arg1) {
						}
						public void onSuccess(int arg0, Map arg1) {
						}
						public void onGHomeResult(int errorCode, GHomeInfo info){
							if(errorCode != ErrorCode.SUCCESS){
								ToastUtil.showMessage(getOwnerActivity(), info.getMsg());
							}
						}
					});
					dismiss();
				}else{
					goContentView(
							(Integer) backLayouts.get(backLayouts.size() - 1),
							false, (String) backViewTags.get(backLayouts
									.size() - 1));

					backViewTags.remove(backLayouts.size() - 1);
					backLayouts.remove(backLayouts.size() - 1);
				}
			}
			else {
				goContentView(
						(Integer) backLayouts.get(backLayouts.size() - 1),
						false, (String) backViewTags.get(backLayouts
								.size() - 1));

				backViewTags.remove(backLayouts.size() - 1);
				backLayouts.remove(backLayouts.size() - 1);
			}
		} else {
			// Empty stack: the first screen is showing, so back closes the dialog. hasShowDialog
			// is cleared first so a later show can open a dialog again; the report runs on the
			// activity's UI thread and dismiss follows.
			hasShowDialog = false;
			act.runOnUiThread(new Runnable() {
				public void run() {

					// With auto login on, a stored login counts as success: code 0 with phone,
					// userid and ticket. No stored login, or auto login off, reports -100 with a null map.
					if (Assembly.getAutoLogin(act)) {
						LoginInfoModel model = GamePlus.getLoginInfo(act);
						if (GamePlus.isLogin(act)) {
							Map map = new HashMap();
							String phone = model.getPhone();
							String ticket = model.getTicket();
							String userid = model.getUserid();
	
							map.put("phone", phone);
							map.put("userid", userid);
							map.put("ticket", ticket);
	
							if (mLoginCallback != null) {
								mLoginCallback.callback(0, "", map);
							}
						}else{
							if (mLoginCallback != null) {
								mLoginCallback.callback(-100, "用户取消登录", null);
							}
						}
					}else{

						// With auto login off, ResponseCode.LOGIN_STATUS_INVALID is posted as a
						// message before the -100 report.
						sendMessage(ResponseCode.LOGIN_STATUS_INVALID,"");
						if (mLoginCallback != null) {
							mLoginCallback.callback(-100, "用户取消登录", null);
						}
					}

				}
			});
			dismiss();

		}
	}

	/**
	 * @Title: gochangeAccountView   切换到更换账号的密码界面
	 */
	private void gochangeAccountView() {
			// Same navigation as goInputPasswordView: the password layout for the orientation,
			// with the current screen pushed.
			if(Assembly.isPortrait){
				goContentView(ResourceUtil
						.getLayoutId(act, "gl_login_password_portrait"), true,
						VIEW_TAG_INPUT_PASSWORD);
			}else{
				goContentView(ResourceUtil
						.getLayoutId(act, "gl_login_password"), true,
						VIEW_TAG_INPUT_PASSWORD);
			}

	}

	/**
	 * @Title: hideKeyboard 隐藏键盘
	 */
	private void hideKeyboard() {
		// Hides the soft keyboard only on the country-code screen and only when the close button
		// exists, using its window token. currentViewTag must be set before this runs, since
		// equals is called on it.
		if (currentViewTag.equals(VIEW_TAG_SELECT_COUNTRY_CODE)) {
			if (act != null && mCloseButton != null) {
				InputMethodManager im = (InputMethodManager) act
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (im != null) {
					if (im.isActive()) {
						im.hideSoftInputFromWindow(
								mCloseButton.getWindowToken(), 0);
					}
				}
			}
		}
	}

	/**
	 * @Title: init 初始化所有控件onclick事件
	 */
	private void init() {

		// Runs after every setContentView. Each field is looked up again in the new layout, so a
		// field is null whenever that layout lacks the id, and every listener is set again because
		// the previous views are gone.
		title = (TextView) findViewById(ResourceUtil.getId(act, "gl_txt_title"));
		mAddSubtitle = (TextView) findViewById(ResourceUtil.getId(act, "gl_add_sub_txt_title"));

		mUpdateSuccess = (TextView) findViewById(ResourceUtil.getId(act, "gl_text_update_success"));
		
		mCloseButton = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_close"));

		mLoginMessage = (TextView) findViewById(ResourceUtil.getId(act, "gl_text_login_message"));
		mSimCodeSendMessage = (TextView) findViewById(ResourceUtil.getId(act, "gl_text_sendcode_message"));
		mUpdateLogin = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_update_login_submit"));
		mLogin = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_submit"));
		mLoginStart = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_start"));
		mLoginNext = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_next"));
		mRegister = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_register"));
		mRegisterNext = (TextView) findViewById(ResourceUtil.getId(act, "gl_btn_login_next_register"));
		if (mRegisterNext != null) 
		{
			mRegisterNext.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
	
		mLoginGuestForPassPage = (TextView) findViewById(ResourceUtil.getId(act, "gl_btn_login_change_guest"));
		
		mOneStepRegister = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_onestep_register"));
		// The one-step register button is hidden when GamePlus has no SMS centre, or when
		// PhoneSendMessageUtil.checkgPhoneType returns 1.
		if(mOneStepRegister != null){
			if(GamePlus.getSmsCenter() == null){
				mOneStepRegister.setVisibility(View.GONE);
			}else{
				if(PhoneSendMessageUtil.checkgPhoneType(getOwnerActivity()) == 1){
					mOneStepRegister.setVisibility(View.GONE);
				}
			}
		}
		
		mLostPassWord = (TextView) findViewById(ResourceUtil.getId(act, "gl_btn_login_lost_pw"));
		if (mLostPassWord != null) 
		{			
			mLostPassWord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		mGetCode = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_getcode"));
		if (mGetCode != null)
		{    
			// 0xffdd2026 is the enabled colour of the code buttons; the countdown switches them to
			// 0xffbfbfbf and restores this value when it ends.
			mGetCode.setTextColor(0xffdd2026);
		}
		mGetRegisterCode = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_register_getcode"));
		mResetPw = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_reset_password"));
	
		mActivate = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_activate"));
		mActivateCode = (EditText) findViewById(ResourceUtil.getId(act, "gl_edit_login_activate"));

		mPhone = (EditText) findViewById(ResourceUtil.getId(act, "gl_edit_login_phone"));
		if(mPhone != null){
				
			// Prefills the phone box only for an 11-digit +86 number. With a dash, as in
			// "+86-12345678901", the part before it must be "+86" and the part after it 11
			// characters long; without a dash, as left by the register link, countryCode must be
			// "+86" and the whole value 11 characters. Anything else, such as "+44-7911123456" or
			// "", empties the box.
			if(phoneNum.indexOf("-")>0)
			{    
				System.out.println("------11:"+phoneNum.substring(0, phoneNum.indexOf("-")));  
				System.out.println("------12:"+phoneNum.substring(phoneNum.indexOf("-")+1, phoneNum.length()).length());
				if(phoneNum != null && phoneNum.substring(0, phoneNum.indexOf("-")).equals("+86") 
						&& phoneNum.substring(phoneNum.indexOf("-")+1, phoneNum.length()).length() == 11){
					mPhone.setText(phoneNum.substring(phoneNum.indexOf("-")+1, phoneNum.length()));
				}else{
					mPhone.setText("");
				}	
			}
			else
			{
			   if(countryCode != null && countryCode.equals("+86") && phoneNum.length() == 11){
				   mPhone.setText(phoneNum.substring(phoneNum.length() - 11, phoneNum.length()));
			   }else
				   mPhone.setText("");
			}	
		}
		
		mSelectCountryCode = (LinearLayout) findViewById(ResourceUtil.getId(act, "gl_edit_login_phone_countrycode"));
		mCountryCode = (TextView) findViewById(ResourceUtil.getId(act, "gl_login_phone_countrycode"));
	    mCountryCodeBtn = (ImageView) findViewById(ResourceUtil.getId(act, "gl_edit_login_phone_countrycode_btn"));
		// The prefix view shows countryCode, or "+86" when countryCode is null.
		if(mCountryCode !=null){

			if(countryCode != null){
				mCountryCode.setText(countryCode);
				
			}
			else 
				mCountryCode.setText("+86");
			
		}
		
		// Tapping the prefix area opens the country screen through onClick; losing focus hides the
		// inline plate.
		if(mSelectCountryCode != null){//点击电话区域编号选择
			mSelectCountryCode.setOnClickListener(this);
			mSelectCountryCode.setOnFocusChangeListener(new View.OnFocusChangeListener(){

				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						
					}else{
						hideCountryCodes();
					}
				}
				
			});
		}
		// The inline plate starts hidden on each new screen.
		hideCountryCodes();
		if(mCountryCodeBtn != null){
			mCountryCodeBtn.setOnClickListener(this);
		}
		mMyPhoneNumber = (EditText) findViewById(ResourceUtil.getId(act, "gl_edit_login_myphone"));
		if(mMyPhoneNumber != null){//手机注册填写手机号
			
			// Carries the digits typed on an earlier screen into the register screen's own-phone
			// box.
			mMyPhoneNumber.setText(phoneNumPart);
		}
		mCountryCodePlate = (LinearLayout)findViewById(ResourceUtil.getId(act, "gl_country_code_plate"));
		mCountryCodePlateScroll = (ScrollView)findViewById(ResourceUtil.getId(act, "gl_country_code_plate_scroll"));
		mPassword = (EditText) findViewById(ResourceUtil.getId(act, "gl_edit_login_pw"));
		
		// Password and code boxes start empty on each new screen, so neither value carries across
		// screens; a received SMS code is filled in afterwards by SET_SMS_CODE.
		if(mPassword != null){//密码框初始密码清空
			mPassword.setText("");
		}		

		mCode = (EditText) findViewById(ResourceUtil.getId(act, "gl_edit_login_code"));
		if(mCode != null){//code框初始密码清空
			mCode.setText("");
		}			

		if (mLoginStart != null) {//登录介绍界面—下一步
			mLoginStart.setOnClickListener(this);
		}
		if (mUpdateLogin != null) {
			mUpdateLogin.setOnClickListener(this);
		}
		if (mLoginNext != null) {//输入电话界面—免费注册
			
			mLoginNext.setOnClickListener(this);
		}
		if(mLogin !=null){//填写完密码—登录
				
			mLogin.setOnClickListener(this);
		}
		
		if (mRegisterNext != null) {//已阅读用户协议—同意
			mRegisterNext.setOnClickListener(this);
		}
		if(mRegister !=null){//填写完密码—注册
				
			mRegister.setOnClickListener(this);
		}
		if (mGetCode != null) {//登录获取code
			mGetCode.setOnClickListener(this);
		}
		if (mGetRegisterCode != null) {//注册获取code
			mGetRegisterCode.setOnClickListener(this);
		}
		if (mLostPassWord != null) {//输入错误密码——忘记密码
			mLostPassWord.setOnClickListener(this);
		}
		if(mResetPw !=null){//重置密码—确定
				
			mResetPw.setOnClickListener(this);
		}
		if (mOneStepRegister != null) {
			mOneStepRegister.setOnClickListener(this);
		}

		if (mActivate != null) {//激活码—立即激活
			mActivate.setOnClickListener(this);
		}
		if(mCloseButton != null){
			mCloseButton.setOnClickListener(this);
		}

		mLoginFromGApp = findViewById(ResourceUtil.getId(act, "gl_btn_login_from_gapp"));
		mLoginFromGAppText = (TextView) findViewById(ResourceUtil.getId(act, "gl_text_login_from_gapp"));
		mLoginChangeAccount = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_change_account"));
		
		
		mLoginGhomeButton = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_ghome"));
		
		mGuestLoginView = (View) findViewById(ResourceUtil.getId(act, "gl_view_guest_login"));
		mLoginGuestButton = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_guest"));
		mLoginSmallAccountButton = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_small_account_submit"));
		mAddSmallAccountButton = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_add_small_account"));
		
		mShowSmallAccountListView = (ListView) findViewById(ResourceUtil.getId(act, "gl_list_login_small_account"));
		this.mAlphabetlistview = ((AlphabetListView)findViewById(ResourceUtil.getId(act, "alphabetListView")));
		
		
		
		mAddSmallAccountEditText = (EditText) findViewById(ResourceUtil.getId(act, "gl_edit_login_add_sub_account"));
		mAddSmallAccountSubmitButton = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_add_sub_account"));
		
		mUpgradeStart = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_upgrade_next"));
		mUpgrade = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_upgrade_set_password"));
		mLoginGuestUpgrade = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_upgrade"));
		mLoginGuestEnterGame = (Button) findViewById(ResourceUtil.getId(act, "gl_btn_login_upgrade_enter_game"));
		mLgoinGuestName = (TextView) findViewById(ResourceUtil.getId(act, "gl_text_login_guest_name"));
		
		if(mLoginGuestUpgrade != null){
			mLoginGuestUpgrade.setOnClickListener(this);
		}
		
		if(mLoginGuestEnterGame != null){
			mLoginGuestEnterGame.setText("进入游戏");
			mLoginGuestEnterGame.setOnClickListener(this);
		}
		
		
		// The adapter is given smallAcountObjs; resetSubAccountList refills that same list in
		// place and then calls notifyDataSetChanged.
		if(mShowSmallAccountListView != null){
			
			mSubAccountAdapter = new SubAccountAdapter(act, smallAcountObjs,this);

			 mShowSmallAccountListView.setAdapter(mSubAccountAdapter);
			 
		}

		if(mLgoinGuestName != null){

			// The guest name is the fixed prefix followed by the stored "guestid" preference, or
			// nothing when none is stored.
			mLgoinGuestName.setText("游客"+SharedPreferencesUtil.getSharedPreferencesValue(act, "guestid", ""));
		}
		
		if (mLoginGhomeButton != null) {
			mLoginGhomeButton.setOnClickListener(this);
		}
		
		// mLoginFromGApp must be present whenever its text view is, since its listener is set
		// without a null check.
		if(mLoginFromGAppText != null){
			if(gPhoneNum != null){
				
				mLoginFromGAppText.setText("G家账号"+gPhoneNum);
			}
			mLoginFromGApp.setOnClickListener(this);
		}
		if (mLoginChangeAccount != null) {
			mLoginChangeAccount.setOnClickListener(this);
		}
		
		if (mLoginGuestButton != null) {
			mLoginGuestButton.setOnClickListener(this);
		}
		if (mLoginSmallAccountButton != null) {
			mLoginSmallAccountButton.setOnClickListener(this);
		}
		if (mAddSmallAccountButton != null) {
			mAddSmallAccountButton.setOnClickListener(this);
		}
		
		if (mAddSmallAccountSubmitButton != null) {
			mAddSmallAccountSubmitButton.setOnClickListener(this);
		}
		if (mUpgradeStart != null) {
			mUpgradeStart.setOnClickListener(this);
		}
		if (mUpgrade != null) {
			mUpgrade.setOnClickListener(this);
		}
		
		// The agreement widgets are bound only here, so with autoLoginFlag false mAgreement is
		// never assigned and the agreement link below is skipped.
		if(autoLoginFlag){
			//用户协议
			mAgreementPanel = (RelativeLayout) findViewById(ResourceUtil.getId(act, "gl_agreement_panel"));
			mAgreement = (TextView) findViewById(ResourceUtil.getId(act, "gl_text_agreement"));
			if(mAgreement != null)
			{
				mAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			}

			mAgreementCheck = (CheckBox) findViewById(ResourceUtil.getId(act, "gl_check_agreement"));
			if (mAgreementPanel != null) {
				mAgreementPanel.setVisibility(View.VISIBLE);
			}
			setLoginChangePageNotLoginLayout();
		}
		if (mAgreement != null) {
			// The title string is wrapped in <u> tags and parsed with Html.fromHtml so it shows
			// underlined.
			String aggreeeText = act.getString(ResourceUtil.getStringId(act, "gl_agreement_title"));
			mAgreement.setText(Html.fromHtml("<u>"+aggreeeText+"</u>"));
			mAgreement.setOnClickListener(this);
		}
	}


	
	/**
	 * Records where each category starts, assuming countryObjs keeps entries of one category
	 * together: categories A, A, B, C give A→0, B→2, C→3. The map is kept between visits, and
	 * repeated calls write the same keys again.
	 */
	private boolean initializeAlphaIndexer()
	{   if (this.mAlphaIndexer == null) {
			this.mAlphaIndexer = new HashMap();
		}
        CountryCodeModel current;
        for (int i=0;i<this.countryObjs.size();i++){
          current = (CountryCodeModel)this.countryObjs.get(i);
          CountryCodeModel previous = null;
          if(i-1>=0){
        	  previous=(CountryCodeModel)this.countryObjs.get(i-1);
          }
          if(((current!=null)&&(previous==null))){
        	  this.mAlphaIndexer.put(current.getCountrycodeCategoryCategory(),	 Integer.valueOf(i));
          }else if(!previous.getCountrycodeCategoryCategory().equals(current.getCountrycodeCategoryCategory())){
        	  this.mAlphaIndexer.put(current.getCountrycodeCategoryCategory(), Integer.valueOf(i));
          }
        }
        
    return true;
  }
	
  /**
   * Binds the alphabet list to a new adapter over countryObjs, gives it the category index and
   * scrolls to the entry for countryCode. mAlphabetlistview must already be bound by init, which
   * is why this runs from a message after selectCountryCodeView has changed the layout.
   */
  private boolean initializeControls(Activity activity)
  {
	    this.mAdapter = new RegionAdapter(activity, this.countryObjs,countryCode);
	    this.mAlphabetlistview.setAlphabetIndex(this.mAlphaIndexer);
	    this.mAlphabetlistview.setAdapter(this.mAdapter);
	    this.mAlphabetlistview.SetAlphabetListToPosition(getCodePositonFromlist(countryCode));
	    this.mAlphabetlistview.listView
	      .setOnItemClickListener(new AdapterView.OnItemClickListener()
	      {
	        // A tapped entry sets countryCode, clears phoneNum so the phone box comes back empty,
	        // and goes back to the screen below.
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	        	if(mAdapter.getItem(position)!=null){
	        	  countryCode = ((CountryCodeModel)mAdapter.getItem(position)).getCode();
	              phoneNum="";
	    	  	  gobackView();
	              System.out.println("ALEXDOE   +++++++++++++   "+((CountryCodeModel)mAdapter.getItem(position)).getCode());
	        	}
	        }
	      });
	    return true;
  }
  
    /**
     * Looks up a string-array resource by name at run time; returns null without an activity.
     */
    public String[] getArray(String name, Activity activity)
  {
    if (activity == null)
      return null;
    int i = ResourceUtil.getStringArrayId(activity, name);
    return activity.getResources().getStringArray(i);
  }
    
	/**
	 * Appends one CountryCodeModel per entry of the region string array. Each entry is split on
	 * single spaces and kept only with exactly three parts, passed in order to the constructor; an
	 * entry whose name holds a space, giving four parts, is skipped. The loop ends by returning
	 * true once j reaches the entry count.
	 */
	private boolean initializeCountrycodeList(Activity activity)
	  {
	    String[] entries = getArray("youyun_region_codes", activity);
	    int i = entries.length;
	    for (int j = 0; ; j++)
	    {
	      if (j >= i)
	        return true;
	      String str = entries[j];
	      String[] parts = str.split(" ");
	      if (parts.length == 3)
	      {
	        CountryCodeModel model = new CountryCodeModel(parts[0], parts[1], parts[2]);
	        this.countryObjs.add(model);
	      }
	    }
	  }

	/**
	 * The index is built first because initializeControls hands mAlphaIndexer to the list.
	 */
	private void initCountryCodeView(Activity value)
	  {   
		    initializeAlphaIndexer();
		    initializeControls(value);
	  }
	
	/**
	 * Switches to the country screen, pushing the current one, then loads the entries and queues
	 * MESSAGE_GET_COUNTRY_CODE_SUCCESS, whose handler fills the list that this layout change
	 * bound.
	 */
	private void selectCountryCodeView(){
		if(Assembly.isPortrait){
			goContentView(
					ResourceUtil.getLayoutId(act, "gl_activity_select_region_code_portrait"), true, VIEW_TAG_SELECT_COUNTRY_CODE);
		}else{
			goContentView(
					ResourceUtil.getLayoutId(act, "gl_activity_select_region_code"), true, VIEW_TAG_SELECT_COUNTRY_CODE);
		}
		
		showCountryCodes();
		AlphabetView.initList(Util.mAlphabetList);
	}

	/**
	 * Both page-layout methods do nothing when the current layout lacks mLoginGhomeButton; this
	 * one also needs mGuestLoginView to be present, since it is hidden without a null check.
	 */
	private void setLoginChangePageLoginLayout(){
		if(mLoginGhomeButton != null){
			LoginFlag = 1;
			mLoginGhomeButton.setText("登录");
			mGuestLoginView.setVisibility(View.GONE);
		}
	}
	
	private void setLoginChangePageNotLoginLayout(){
		if(mLoginGhomeButton != null){
			LoginFlag = 0;
			mLoginGhomeButton.setText("G家登录");
			if(mGuestLoginView != null){
				mGuestLoginView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Loads countryObjs only on the first visit, under processingFlag so a second tap during
	 * loading returns early. The success message is posted on every call, even when the list was
	 * already loaded.
	 */
	private void showCountryCodes() {
		if(countryObjs == null || countryObjs.size() <= 0){
			if(processingFlag){
				return;
			}				
			processingFlag = true;
			hideKeyboard();
			initializeCountrycodeList(act);
			processingFlag = false;
		}
		sendMessage(MESSAGE_GET_COUNTRY_CODE_SUCCESS);
		
	}
	
	public void addSubAccount(){
		
		// Opens the add-sub-account screen for the orientation and pushes the current screen, so
		// back returns to it.
		if(Assembly.isPortrait){
			goContentView(ResourceUtil.getLayoutId(act, "gl_login_add_sub_account_portrait"), true, VIEW_TAG_ADD_SMALL_ACCOUNT);
		}else{
			goContentView(ResourceUtil.getLayoutId(act, "gl_login_add_sub_account"), true, VIEW_TAG_ADD_SMALL_ACCOUNT);
		}
		
	}

	@Override
	public void dismiss() {
		// Clears the sub account remembered by SubAccountAdapter, so getSelectedItemIndex in the
		// next dialog starts from the main account.
		SubAccountAdapter.sSubLoginInfoModel = null;
		super.dismiss();
	}

	/**
	 * The caller's errcode and result reach anyone only through the Unity message, in the branch
	 * with auto login on and no stored login. With a stored login it dismisses
	 * Util.LoginContainerDialog and reports code 0; with auto login off it dismisses it and reports
	 * errcode and result. Either does nothing when it is null.
	 */
	public void doToastAndCallback(final int errcode, final String result, final Map params){

		// The toast comes first for every outcome; the reporting runs later in a Runnable on the
		// activity's UI thread.
		ToastUtil.showMessage(act, result);
		act.runOnUiThread(new Runnable() {
			public void run() {
				if(Util.AutologinFlag){
					LoginInfoModel mLoginInfo = GamePlus.getLoginInfo(act);
					if(mLoginInfo != null)
					{
						if(Util.LoginContainerDialog == null){
							return;
						}
						Util.LoginContainerDialog.dismiss();
						if(Util.mLoginCallback != null)
						{
							Util.mLoginCallback.callback(0, "登录成功。",params);
						}
					}else{
						Unity3dWrapper.sendMessage("GLLoginCallback",
								Unity3dWrapper.getLoginCallbackToJson(errcode, result, params));
					}
				}else{
						if(Util.LoginContainerDialog == null){
							return;
						}
						
						Util.LoginContainerDialog.dismiss();
						if(Util.mLoginCallback != null)
						{
							Util.mLoginCallback.callback(errcode, result, params);
						}
				}
			}
		});	
	}
	

	public int getLayoutIdByViewTag(String viewTag){
		// Maps a tag to the layout for the current orientation. An unknown or null tag keeps this
		// starting value, the portrait password layout, whatever the orientation.
		int backLayout=ResourceUtil
		.getLayoutId(act, "gl_login_password_portrait");
		
		if(VIEW_TAG_INPUT_PHONE.equals(viewTag)){
			if(Assembly.isPortrait){
				backLayout=ResourceUtil
				.getLayoutId(act, "gl_login_input_phone_portrait");
			}else{
				backLayout=ResourceUtil
				.getLayoutId(act, "gl_login_input_phone");
			}
		}
		else if(VIEW_TAG_REGISTER.equals(viewTag)){
			if(Assembly.isPortrait){
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_register_portrait");
			}else{
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_register");
			}
		}
		else if(VIEW_TAG_INPUT_PASSWORD.equals(viewTag)){
			if(Assembly.isPortrait){
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_password_portrait");
			}else{
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_password");
			}
		}
		else if(VIEW_TAG_RESET.equals(viewTag)){
			if(Assembly.isPortrait){
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_reset_password_portrait");
			}else{
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_reset_password");
			}
		}
		else if(VIEW_TAG_ACTIVE.equals(viewTag)){
			if(Assembly.isPortrait){
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_activate_portrait");
			}else{
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_activate");
			}
		}
		else if(VIEW_TAG_CHOOSE_TYPE.equals(viewTag)){
			if(Assembly.isPortrait){
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_type_choose_portrait");
			}else{
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_type_choose");
			}
		}
		else if(VIEW_TAG_LOGIN_FROM_GAPP.equals(viewTag)){
			if(Assembly.isPortrait){
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_from_gapp_portrait");
			}else{
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_from_gapp");
			}
		}
		else if(VIEW_TAG_SELECT_COUNTRY_CODE.equals(viewTag)){
			if(Assembly.isPortrait){
				backLayout=ResourceUtil
						.getLayoutId(act, "alphabet_list_portrait");
			}else{
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_alphabet_list");
			}
		}
		else if(VIEW_TAG_SMALL_ACCOUNT.equals(viewTag)){
			if(Assembly.isPortrait){
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_small_account_portrait");
			}else{
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_small_account");
			}
		}
		else if(VIEW_TAG_ADD_SMALL_ACCOUNT.equals(viewTag)){
			if(Assembly.isPortrait){
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_add_sub_account_portrait");
			}else{
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_add_sub_account");
			}
		}
		else if(VIEW_TAG_UPGRADE_INPUT_PHONE.equals(viewTag)){
			if(Assembly.isPortrait){
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_update_account_input_phone_portrait");
			}else{
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_update_account_input_phone");
			}
		}
		else if(VIEW_TAG_UPGRADE_SUCCESS.equals(viewTag)){
			if(Assembly.isPortrait){
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_guest_success_portrait");
			}else{
				backLayout=ResourceUtil
						.getLayoutId(act, "gl_login_guest_success");
			}
		}
		else if(VIEW_TAG_UPDADE_FINAL_SUCCESS.equals(viewTag)){
			if(Assembly.isPortrait){
				backLayout=ResourceUtil.getLayoutId(act, "gl_update_success_portrait");
			}else{
				backLayout=ResourceUtil.getLayoutId(act, "gl_update_success");
			}
		}
		return backLayout;
	}
	
	public int getSelectedItemIndex(){
		// Finds the row whose non-empty sub name equals the one SubAccountAdapter remembers.
		// Returns 0, the main-account row, when nothing is remembered or nothing matches.
		int selectedMyIndex = 0;
		if(SubAccountAdapter.sSubLoginInfoModel != null){
			 for(int i=0;i<smallAcountObjs.size();i++){
				 if(((SubLoginInfoModel)smallAcountObjs.get(i)).getSubname().length() > 0
						 && ((SubLoginInfoModel)smallAcountObjs.get(i)).getSubname().equals(SubAccountAdapter.sSubLoginInfoModel.getSubname())){
					 selectedMyIndex = i;
					 break;
				 }
			}
		}	
		
		return selectedMyIndex;
	}
	
	public String getViewTagByLayoutId(int backLayout){
		// The tag is chosen from initLayoutId, the same value onCreate passes in, checking each
		// screen's portrait and landscape ids in turn and falling back to the password tag. The
		// final upgrade-success layouts have no branch, so they also get the password tag.
		String viewTag=VIEW_TAG_INPUT_PASSWORD;
		if(initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_input_phone_portrait")
				||initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_input_phone")){
			viewTag=VIEW_TAG_INPUT_PHONE;
		}
		else if(initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_register_portrait")
				||initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_register")){
			viewTag=VIEW_TAG_REGISTER;
		}
		else if(initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_password_portrait")
				||initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_password")){
			viewTag=VIEW_TAG_INPUT_PASSWORD;
		}
		else if(initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_reset_password_portrait")
				||initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_reset_password")){
			viewTag=VIEW_TAG_RESET;
		}
		else if(initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_activate_portrait")
				||initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_activate")){
			viewTag=VIEW_TAG_ACTIVE;
		}
		else if(initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_type_choose_portrait")
				||initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_type_choose")){
			viewTag=VIEW_TAG_CHOOSE_TYPE;
		}
		else if(initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_from_gapp_portrait")
				||initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_from_gapp")){
			viewTag=VIEW_TAG_LOGIN_FROM_GAPP;
		}
		else if(initLayoutId == ResourceUtil
				.getLayoutId(act, "alphabet_list_portrait")
				||initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_alphabet_list")){
			viewTag=VIEW_TAG_SELECT_COUNTRY_CODE;
		}
		else if(initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_small_account_portrait")
				||initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_small_account")){
			viewTag=VIEW_TAG_SMALL_ACCOUNT;
		}
		else if(initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_add_sub_account_portrait")
				||initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_add_sub_account")){
			viewTag=VIEW_TAG_ADD_SMALL_ACCOUNT;
		}
		else if(initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_update_account_input_phone_portrait")
				||initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_update_account_input_phone")){
			viewTag=VIEW_TAG_UPGRADE_INPUT_PHONE;
		}else if(initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_guest_success_portrait")
				||initLayoutId == ResourceUtil
				.getLayoutId(act, "gl_login_guest_success")){
			viewTag=VIEW_TAG_UPGRADE_SUCCESS;
		}
		return viewTag;
	}

	/**
	 * @Title: goContentView 使用layoutid跳转界面
	 * @param setcontentview  要跳转到界面的LayoutID
	 * @param addback  存放到进行界面中
	 */
	public void goContentView(int setcontentview, boolean addback,String currentViewTag) {
		// Swaps in the layout, then init rebinds the widgets. The flag handling below must follow
		// init because it writes to the newly found views.
		super.setContentView(setcontentview);
		
		init();
		// register and restpw are consumed once: the title is set on the first screen that has
		// one, and the flag is cleared there.
		if(register && title != null){
			
			title.setText(ResourceUtil.getStringId(act, "gl_title_first_register"));
			register = false;
		}
		if(restpw && title != null) {
			
			title.setText(ResourceUtil.getStringId(act, "gl_title_first_repwd"));
			restpw = false;
		}
		// During an upgrade, titles and messages switch to their upgrade texts. update stays set
		// until a layout with mUpdateSuccess appears; then a newly registered phone clears both
		// flags and shows the "upgraded" text, while an existing phone clears update and shows
		// phoneNum with accountStr.
		if(update){
			
			if(title != null)
			title.setText(ResourceUtil.getStringId(act, "gl_title_update_account"));
			
			if(mLoginMessage != null){
			mLoginMessage.setText("G家账号" + phoneNum + "已存在，请登录");
			}
			
			if(mAddSubtitle != null){
				
			mAddSubtitle.setText(ResourceUtil.getStringId(act, "gl_title_set_sub_account"));
			}
			
			if(updateRegister){
				
				if(mUpdateSuccess != null){
					mUpdateSuccess.setText("已升级为G家账号" + phoneNum);
					update = false;
					updateRegister = false;
				 }
			}
			
			else{
				if(mUpdateSuccess != null){
					mUpdateSuccess.setText("已绑定为" + phoneNum + "的子账号"+"\n"+  accountStr);
					update = false;
				}
			}
		}
		
		// Pushes the screen being left: its layout only when one was shown before (backLayout not
		// 0) and factory inflates it to a view, its tag only when one is set. Both pushes use the
		// old values, which the two assignments below then replace.
		if(backLayout != 0 && addback && (factory.inflate(backLayout, null) != null))
		{
			backLayouts.add(Integer.valueOf(backLayout));
		}
		
		if(addback && !StringUtils.isNull(this.currentViewTag))
		{
			backViewTags.add(this.currentViewTag);
		}
		
		// When the screen being left is the phone screen, the new layout's login message, if it
		// has one, is cleared.
		if(VIEW_TAG_INPUT_PHONE.equals(this.currentViewTag))
		{
			if(mLoginMessage!=null){
				mLoginMessage.setText("");
			}
			
		}
		
		this.currentViewTag = currentViewTag;
		this.backLayout = setcontentview;
		
		
		// Hides the keyboard on each screen change, using the dialog's decor view token.
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){//隐藏键盘
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	
	/**
	 * Variant used for the sub-account screen. It pushes backLayout without the 0 check, leaves
	 * register and restpw set, and needs a title view whenever either is set. After switching to a
	 * small-account layout it calls QuerySubAccount with the given model, which reports the login
	 * and loads the rows.
	 */
	public void goContentView(int setcontentview, boolean addback,String currentViewTag, LoginInfoModel model) {
		super.setContentView(setcontentview);
		
		init();
		if(register){
			
			title.setText(ResourceUtil.getStringId(act, "gl_title_first_register"));
		}
		if(restpw) 
		{
			
			title.setText(ResourceUtil.getStringId(act, "gl_title_first_repwd"));
		}
		
		if(addback && (factory.inflate(backLayout, null) != null))
		{
			backLayouts.add(Integer.valueOf(backLayout));
		}
		
		if(addback && !StringUtils.isNull(this.currentViewTag))
		{
			backViewTags.add(this.currentViewTag);
			
		}
			
		
		this.currentViewTag = currentViewTag;
		this.backLayout = setcontentview;
		if(setcontentview == ResourceUtil
				.getLayoutId(act, "gl_login_small_account_portrait")
				||setcontentview == ResourceUtil
				.getLayoutId(act, "gl_login_small_account")){
			QuerySubAccount(model);
		
		}

	}

	/**
	 * Logs in with a full number such as "+86-12345678901" and returns at once while
	 * processingFlag is set. On success mLoginInfo takes the reply's "login_info", and the phone
	 * goes along as the message object; an "activation" value of "1" leads to the activation
	 * screen instead of the login step.
	 */
	public void loginAccount(final String phone,final String pw) {
		if (processingFlag){
			return;
		}
		processingFlag = true;
		
		CommonListener listener = new CommonListener(act) {
			public void onSuccess(int type, Map params) {
				mLoginInfo = (LoginInfoModel) params.get("login_info");
				sendMessage("1".equals(params.get("activation")) ? MESSAGE_ACTIVATE : MESSAGE_LOGIN_SUCCESS, phone);
				sendMessage(MESSAGE_UNINIT);
			}

			// LOGIN_STATUS_INVALID and NETWORK_ERROR only toast. NOT_REGISTER, UNKOWN and
			// INVALID_PARAM (the last two both reported as UNKOWN) and any other code go through
			// doToastAndCallback. Every failure then shows the wrong-credentials text through
			// MESSAGE_OF_LOGIN_RESULT.
			public void onFault(final int code, final String message) {

				
				if(code == ErrorCode.LOGIN_STATUS_INVALID)
				{     
					ToastUtil.showMessage(act, phone+"账户在设备上登录，不能重复登录！");
				}
				else if(code==ErrorCode.NOT_REGISTER)
				{
					doToastAndCallback(ErrorCode.NOT_REGISTER, "账号未注册", new HashMap());
				}
				else if(code==ErrorCode.UNKOWN||code == ErrorCode.INVALID_PARAM){
				    doToastAndCallback(ErrorCode.UNKOWN, message, new HashMap());
				}else if(code==ErrorCode.NETWORK_ERROR){
					ToastUtil.showMessage(act, "无网络，请检查您的网络连接");
				}
				else{
					doToastAndCallback(code, message, new HashMap());
				}
				
				sendMessage(MESSAGE_OF_LOGIN_RESULT);
				sendMessage(MESSAGE_UNINIT);
			}
		};

		// Code 0 goes out before the request; onHandleMessage here has no case for it.
		sendMessage(0);
		
		GamePlus.my_login(getContext(), listener,phone, pw);
	}
	
	
	/**
	 * Third-party login with the given ticket and type. Success posts MESSAGE_LOGIN_SUCCESS
	 * without setting mLoginInfo, so that step acts only when the dialog was built with a login;
	 * failure returns to the password screen, toasts the message and shows the login-result text.
	 */
	public void loginAccountFromGApp(Activity activity,final String ticket,final String ThirdLoginType) {
		if (processingFlag){
			return;
		}
		processingFlag = true;
		
		CommonListener listener = new CommonListener(act) {
			public void onSuccess(int type, Map params) {
				sendMessage(MESSAGE_LOGIN_SUCCESS);
			}

			public void onFault(int code, final String message) {
				sendMessage(MESSAGE_THIRD_LOGIN_FALIURE);
				
				ToastUtil.showMessage(act, message);
				sendMessage(MESSAGE_OF_LOGIN_RESULT);
			}
		};

		sendMessage(0);
		GamePlus.my_thirdlogin(getContext(), listener, ticket, ThirdLoginType);
	}

	/**
	 * @Title: onAttachedToWindow  注册界面时监听
	 * @see android.app.Dialog#onAttachedToWindow()
	 */
	@Override
	public void onAttachedToWindow() {
		// Registers the SMS receivers and the content observer on the owner activity each time the
		// dialog is attached; onStop removes them. A failure inside the try block skips the
		// registrations that follow it.
		super.onAttachedToWindow();
		Activity activity = getOwnerActivity();
		if (activity != null){
			try {
				IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
				// Integer.MAX_VALUE is the highest receiver priority. Registration
				// failures are printed and otherwise ignored.
				smsFilter.setPriority(Integer.MAX_VALUE);
				activity.registerReceiver(this.mHandleSMSReceiver, smsFilter);
				activity.registerReceiver(this.sendMessageReceiver, new IntentFilter("SENT_SMS_ACTION"));
				activity.registerReceiver(this.receiveMessageReceiver, new IntentFilter("DELIVERED_SMS_ACTION"));
				
				activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, this.mSmsContentObserver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, each resource id looked up by name on every click;
		// only ids bound by init in the current layout can arrive.
		if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_start"))
		{
			//开始按钮不做处理
		}
		else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_next"))
		{
		   // Checks the number: with +86 it must be exactly 11 characters; for every prefix it
		   // then needs 6 to 15 digits. "+44" with "7911123456" passes and phoneNum becomes
		   // "+44-7911123456", while "+86" with a 10-digit number is rejected. An empty prefix
		   // text counts as "+86".
		   String phone = mPhone.getText().toString().trim();
		   String Countrycode=mCountryCode.getText().toString().trim();
		   if(StringUtils.isNull(Countrycode)){
			   Countrycode="+86";
		   }
		   if(Countrycode.equals("+86")){
			 if(StringUtils.isNull(phone) || phone.length() != 11)
			   {
				 ToastUtil.showMessage(act, "请输入正确手机号码");
				 return;
			   } 
		   }
		   if(StringUtils.isNull(phone) || phone.length() < 6||phone.length() > 15 )
		   {
			   ToastUtil.showMessage(act, "请输入正确手机号码");
			   return;
		   }
		   else if(StringUtils.isNull(Countrycode))
		   {
			   ToastUtil.showMessage(act, "请输入正确手机号码");
			   return;
		   }
		   else if(!StringUtils.isNumber(phone)){
			   ToastUtil.showMessage(act, "请输入正确手机号码");
			   return;
		   }
		   // The busy check comes after validation, so invalid input still toasts while a request
		   // is running.
		   if (processingFlag){
			   return;
		   }
		   processingFlag = true;
		   phoneNum = Countrycode + "-" + phone;
		   phoneNumPart = phone;
		  
		   
		   CommonListener listener = new CommonListener(act) {
			   public void onSuccess(int type, Map params) {
				   // Not registered leads to the register screen, registered to the reset-password
				   // screen. A success without a "result" entry posts nothing.
				   if(params.get("result") != null){
					   boolean ret = ((Boolean)(params.get("result"))).booleanValue();
					   if(ret){
						   sendMessage(MESSAGE_UNREGISTERED);
					   }
					   else{
						   sendMessage(MESSAGE_FIRST_GETCODE_FOR_RESETPW);
					   }
				   }
				   sendMessage(MESSAGE_UNINIT);
			   }
	
			   public void onFault(int code, String message) {
				   ToastUtil.showMessage(act, message);
				   sendMessage(MESSAGE_UNINIT);
            	}
		   };
           
	       	sendMessage(0);
	       	GamePlus.my_isRegister(getContext(), listener, phoneNum);
		}
		else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_getcode")
				|| v.getId() == ResourceUtil.getId(act, "gl_btn_register_getcode"))
		{
			
			// A running countdown blocks a new request. Setting getCodeTime to 60 before the first
			// tick is posted makes the button show (59) at once and then count down once a second.
			if (getCodeTime > 0){
				ToastUtil.showMessage(act, "请不要频繁请求");
				return;
			}
			
			
			getCodeTime = CODE_TIME_MAX;
	   		
	   		CommonListener listener = new CommonListener(act) {
	   			public void onSuccess(int type, Map params) {
	   			}
	
	   			// On failure the sent-code text clears; a network error drops the count to 1, so
	   			// the next tick re-enables the buttons instead of waiting out the full minute.
	   			public void onFault(int code, String message) {
	   				ToastUtil.showMessage(act, message);
	   				sendMessage(MESSAGE_UNINIT);
	   				sendMessage(MESSAGE_GETCODE_TIMEOUT);
	   				if(code == ErrorCode.NETWORK_ERROR){
	   					getCodeTime = 1;
	   				}
	   			}
	   		};
	   		
	   		sendMessage(MESSAGE_UPDATE_GETCODE);
	   		// The login code button asks for a code of type "2" for phoneNum; the register button
	   		// uses the register-code request for the same number.
	   		if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_getcode")){
	       	GamePlus.my_requestSmsCode(getContext(), listener, phoneNum, "2");
	   		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_register_getcode")){
	   			GamePlus.my_requestRegisterSmsCode(getContext(), listener, phoneNum);
	   		}
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_onestep_register")){
			if (processingFlag){
				return;
			}
			
			sendMessage(0);
			// Starts a handshake. Every fault first posts MESSAGE_UNINIT, and a HANDSHAKE_FAILED
			// fault falls back to the one-step registration workflow for phoneNum and countryCode.
			GamePlus.my_handshake(act, new HandshakeResultListener(){

				public void onFault(int resultCode, String message) {
					sendMessage(MESSAGE_UNINIT);
					if(resultCode == ErrorCode.HANDSHAKE_FAILED){
						Workflow wf = Workflow.getInstance(act);
						wf.setWorkflowListener(new WorkflowListener() {

							public void onFailure(int step, String message) {
								sendMessage(MESSAGE_UNREGISTERED);
							}

							// Workflow results map onto message codes: a login updates the
							// login-change page, update and register both open the
							// password-for-upgrade screen, activation opens the activation screen,
							// and both verify-code steps start the code countdown. A workflow
							// failure opens the register screen.
							public void onSuccess(int step, int operation, String phoneNum, String countrycodeherenumber ,String guestid) {
								if(operation == WorkFlowAction.LOGIN){
									sendMessage(MESSAGE_AUTOLOGIN_SUCCESS_FOR_CHANGE);
								}else if(operation == WorkFlowAction.UPDATE){
									sendMessage(MESSAGE_UPGRADE_REGISTERED);
								}else if(operation == WorkFlowAction.REGISTER){
									sendMessage(MESSAGE_UPGRADE_REGISTERED);
								}else if(operation == WorkFlowAction.ACTIVE){
									sendMessage(MESSAGE_ACTIVATE);
								}else if(operation == WorkFlowAction.ShowUpdateVerifyCode){
									sendMessage(MESSAGE_UPDATE_GETCODE);
								}else if(operation == WorkFlowAction.ShowVerifyCode){
									sendMessage(MESSAGE_UPDATE_GETCODE);
								}
								
							}

							public void onSetCode(String smsCode) {
								setSmsCode(smsCode);
							}
			    	  });
			    	  wf.SetWorkflowVersion(Workflow.VERSION_FLOW_ONESTEP_REGISTER);
			    	  wf.go(act, phoneNum, countryCode);
					}
				}

				public void onSuccess(int resultCode,final String guestid, String countrycodeherenumber) {
					// phoneNum is cleared first, so a missing or unparsable number leaves it
					// empty. Afterwards an upgrade opens the password-for-upgrade screen and
					// anything else the register screen.
					phoneNum = "";
					if(!StringUtils.isNull(countrycodeherenumber)){
						JSONObject json;
						try {
							json = new JSONObject(countrycodeherenumber);
							String phonenumwithareacode = json.getString("countrycodeherenumber");
							// The returned value must contain a dash, as in "+86-12345678901".
							// phoneNum keeps that form, as on the other paths; countryCode is "+86".
							// A value without a dash throws outside the JSONException catch. A JSON
							// error leaves phoneNum empty.
							phoneNum = phonenumwithareacode;
							countryCode = phonenumwithareacode.split("-")[0];
							phoneNumPart = phonenumwithareacode.split("-")[1];
						} catch (JSONException e) {
						}
					}
					if(update){
						sendMessage(MESSAGE_UPGRADE_REGISTERED);
					}else{
						sendMessage(MESSAGE_UNREGISTERED);
					}

				}

			});
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_next_register")
				|| v.getId() == ResourceUtil.getId(act, "gl_btn_login_lost_pw"))
		{
			// Outside an upgrade the typed number goes to the phone screen as bare digits, and
			// phoneNum becomes "" when it fails the same checks as the next button: "+86" with
			// "12345" gives "". countryCode is taken from the prefix view. During an upgrade the
			// reset-password screen opens directly instead.
			if(!update){
				phoneNum = mPhone.getText().toString().trim();
				phoneNumPart = mPhone.getText().toString().trim();
		        String Countrycode=mCountryCode.getText().toString().trim();
		        if(StringUtils.isNull(Countrycode)){
		        	countryCode="+86";
		        }else{
		        	countryCode=Countrycode;
		        }
		        
		        if(countryCode.equals("+86"))
		        {
		           if(StringUtils.isNull(phoneNum) || phoneNum.length() != 11 )
		           {
		        	 phoneNum = "";
		           }
		        }
		        	   
		        if(StringUtils.isNull(phoneNum) || phoneNum.length() < 6||phoneNum.length() > 15 || StringUtils.isNull(Countrycode))
		        {
		        	phoneNum = "";
		        }
		        if(!StringUtils.isNumber(phoneNum)){
					phoneNum = "";
				}
			
		        // Which link was tapped picks the one-shot title flag that goContentView reads on
		        // the phone screen.
		        if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_next_register"))
		        {
		        	register = true;
		        }else{
		        	restpw = true;
		        }
				if(Assembly.isPortrait){
					this.goContentView(
							ResourceUtil.getLayoutId(act, "gl_login_input_phone_portrait"), true, VIEW_TAG_INPUT_PHONE);
				}else{
					this.goContentView(
							ResourceUtil.getLayoutId(act, "gl_login_input_phone"), true, VIEW_TAG_INPUT_PHONE);
				}
			}else{
				sendMessage(MESSAGE_FIRST_GETCODE_FOR_RESETPW);
			}
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_register"))
		{   
			// An unchecked agreement box blocks registration; layouts without the box skip this
			// check. The trimmed password must be 6 to 15 characters, so "abc12" is rejected, and
			// the code must not be empty.
			if(mAgreementCheck != null && !mAgreementCheck.isChecked()){
				ToastUtil.showMessage(act, "请先同意用户协议");
				return;
			}
			
			String password = mPassword.getText().toString().trim();
			String code = mCode.getText().toString().trim();
			if(StringUtils.isNull(password)){
				ToastUtil.showMessage(act, "请输入密码！");
				return;
			}
			if(password.length() < 6 || password.length() > 15){
				ToastUtil.showMessage(act, "请输入正确密码(6-15位)");
				return;			
			}
			if(StringUtils.isNull(code)){
				ToastUtil.showMessage(act, "请输入验证码！");
				return;
			}			
			if (processingFlag){
				return;
			}
			processingFlag = true;
			
			CommonListener listener = new CommonListener(act) {
				public void onSuccess(int type, final Map params) {
					mLoginInfo = (LoginInfoModel) params.get("login_info");
					sendMessage("1".equals(params.get("activation")) ? MESSAGE_ACTIVATE : MESSAGE_LOGIN_SUCCESS);
					sendMessage(MESSAGE_UNINIT);
				}

				public void onFault(final int code, final String message) {
					if(code==ErrorCode.NOT_REGISTER)
					{
						doToastAndCallback(ErrorCode.NOT_REGISTER, "账号未注册", new HashMap());
					}
					else {
					    doToastAndCallback(code, message, new HashMap());
				    }
					sendMessage(MESSAGE_UNINIT);
				}
			};

			sendMessage(0);

			// Registers phoneNum as set on the phone screen with the code and password; success
			// continues like a login, including the activation case.
			GamePlus.my_register(getContext(), listener, phoneNum, code, password);
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_submit")){
			// 保存电话号码和密码，并尝试登陆。
			String phone = mPhone.getText().toString().trim();
			String Countrycode=mCountryCode.getText().toString().trim();
			if(StringUtils.isNull(Countrycode)){
				   Countrycode="+86";
			   }
			   if(Countrycode.equals("+86")){
				 if(StringUtils.isNull(phone) || phone.length() != 11)
				   {
					 ToastUtil.showMessage(act, "请输入正确手机号码");
					 return;
				   } 
			   }
			// Same number checks as the next button, followed by a non-empty password.
			if(StringUtils.isNull(phone) || phone.length() < 6||phone.length() > 15 )
			{
				ToastUtil.showMessage(act, "请输入正确手机号码");
				return;
			}
			else if(StringUtils.isNull(Countrycode))
		    {
			    ToastUtil.showMessage(act, "请输入正确手机号码");
			    return;
		    }
			else if(!StringUtils.isNumber(phone)){
				ToastUtil.showMessage(act, "请输入正确手机号码");
				   return;
			}
			String password = mPassword.getText().toString().trim();
			if(StringUtils.isNull(password)){
				ToastUtil.showMessage(act, "请输入密码！");
				return;
			}
			// The number is stored in prefix-dash-digits form before loginAccount, so the later
			// steps and the sent-code text read it from phoneNum.
			phoneNum = Countrycode + "-" + phone;
			phoneNumPart = phone;
			loginAccount(phoneNum, password);
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_from_gapp")){
			// Uses the ticket from the eight-argument constructor and the type from
			// Config.ThirdLoginType.
			loginAccountFromGApp(act, gAppticket, Config.ThirdLoginType);
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_reset_password")){
			// Same agreement check as registration; the new password and the code must both be
			// non-empty.
			if(mAgreementCheck != null && !mAgreementCheck.isChecked()){
				ToastUtil.showMessage(act, "请先同意用户协议");
				return;
			}
			String password = mPassword.getText().toString().trim();
			String code = mCode.getText().toString().trim();
			if(StringUtils.isNull(password)){
				ToastUtil.showMessage(act, "请输入新密码！");
				return;
			}
			if(StringUtils.isNull(code)){
				ToastUtil.showMessage(act, "请输入验证码！");
				return;
			}
			
			if (processingFlag){
				return;
			}
			processingFlag = true;
			

			CommonListener listener = new CommonListener(act) {
				public void onSuccess(int type, Map params) {
					// MESSAGE_RESET_PASSWORD_SUCCESS is posted from the toast's onComplete
					// callback rather than at once.
					ToastUtil.showMessage(act, "已该更账号密码。", new Complete(){
						public void onComplete() {
							sendMessage(MESSAGE_RESET_PASSWORD_SUCCESS);
						}
					});
					sendMessage(MESSAGE_UNINIT);
				}

				public void onFault(int code, String message) {
					if(code==ErrorCode.NOT_REGISTER)
					{
						doToastAndCallback(ErrorCode.NOT_REGISTER, "账号未注册", new HashMap());
					}
					else {
					    doToastAndCallback(code, message, new HashMap());
				    }
					sendMessage(MESSAGE_UNINIT);
				}
			};

			sendMessage(0);

			GamePlus.my_resetPassword(getContext(), listener, phoneNum, password, code);
		}else if(v.getId() == ResourceUtil.getId(act, "gl_text_snda_login")){
			// While the agreement is unchecked this reports -1 through doToastAndCallback;
			// otherwise it requests a status, and success only toasts.
			if(mAgreementCheck != null && !mAgreementCheck.isChecked()){
				doToastAndCallback(-1, "请先同意用户协议 ", new HashMap());
				return;
			}
			
			if (processingFlag){
				return;
			}
			processingFlag = true;
			CommonListener listener = new CommonListener(act) {
				public void onSuccess(int type, Map params) {
					ToastUtil.showMessage(act, "登录成功。");
				}

				public void onFault(int code, String message) {
					ToastUtil.showMessage(act, message);
					sendMessage(MESSAGE_UNINIT);
				}
			};

			sendMessage(0);
			GamePlus.my_getSndaStatus(getContext(), listener);
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_close")){
			// The close button is the back action: it steps back one screen, or closes the dialog
			// from the first one.
			gobackView();
		}else if(v.getId() == ResourceUtil.getId(act, "gl_text_agreement")){
			// The agreement opens in its own dialog, styled by the gl_dialog_agreement style
			// resource.
			LoginDialogAgreementDialog agreementDialog = new LoginDialogAgreementDialog(this, act, ResourceUtil.getStyleId(act, "gl_dialog_agreement"));
			agreementDialog.show();
		}else if(v.getId() == ResourceUtil.getId(act, "gl_edit_login_phone_countrycode")){
			selectCountryCodeView();
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_activate")){
			// Sends the entered activation code with phoneNum; success leads to the same login
			// step as a normal login.
			String activateCode = mActivateCode.getText().toString().trim();
			
			if(StringUtils.isNull(activateCode)){
				ToastUtil.showMessage(act, "请输入激活码");
				return;
			}
			
			if (processingFlag){
				return;
			}
			processingFlag = true;
			
			CommonListener listener = new CommonListener(act) {
				public void onSuccess(int type, final Map params) {
					mLoginInfo = (LoginInfoModel) params.get("login_info");
					sendMessage(MESSAGE_LOGIN_SUCCESS);
					sendMessage(MESSAGE_UNINIT);
				}

				public void onFault(int code, String message) {
					if(code==ErrorCode.NOT_REGISTER)
					{
						doToastAndCallback(ErrorCode.NOT_REGISTER, "账号未注册", new HashMap());
					}
					else {
					    doToastAndCallback(code, message, new HashMap());
					}
					sendMessage(MESSAGE_UNINIT);
				}
			};

			sendMessage(0);
			GamePlus.my_activateCode(getContext(), listener, phoneNum, activateCode);
		}
		else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_ghome")){
				// Both buttons open the password screen and push the current one.
				goInputPasswordView();
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_change_account")){
			gochangeAccountView();
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_guest")){
			// Guest login from this button only reports -1 with a fixed message.
			doToastAndCallback(-1, "请先打开游客登录开关。", new HashMap());
		}
		else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_small_account_submit")){	
			
			// Takes the remembered row, or 0 for the main account. Nothing is requested when
			// mLoginInfo is null.
			int selectedMyIndex = getSelectedItemIndex();
			
			if(selectedMyIndex < 0 || selectedMyIndex > smallAcountObjs.size()){
				ToastUtil.showMessage(act, "请选择G家子账号");
				return;
			}else{
				selectIndex = selectedMyIndex;
			}

			if (processingFlag){
				return;
			}
			processingFlag = true;
			if(mLoginInfo!= null){
	
				// Index 0 fetches a fresh ticket for the app and game area and stores a new login
				// made of mLoginInfo's phone and user id with that token. A result other than
				// SUCCESS or a null token does nothing further, and a fault only toasts.
				if(selectIndex == 0){//主账号登录
						GamePlus.my_getTicket(getOwnerActivity(), Config.APP_ID, GamePlus.my_getGameArea(), new GetTicketResultListener(){
		
		
							public void onFault(GHomeInfo info) {
								ToastUtil.showMessage(getOwnerActivity(), info.getMsg());
							}
		
		
							public void onSuccess(final GHomeInfo info) {
								final  String token = info.getToken();
								
								if(info.getResult() == ErrorCode.SUCCESS && token != null){
									
									act.runOnUiThread(new Runnable() {

										public void run() {
											LoginInfoModel fromcallbackmodel = new LoginInfoModel();
											fromcallbackmodel.setPhone(mLoginInfo.getPhone());
											fromcallbackmodel.setTicket(token);
											fromcallbackmodel.setUserid(mLoginInfo.getUserid());									
											
											GamePlus.setLoginInfo(getOwnerActivity(), fromcallbackmodel);
											sendMessage(MESSAGE_SUB_LOGIN_SUCCESS);
										}
									});
									
								}
							}
						});
					
				}else if(selectIndex >0 && selectIndex < smallAcountObjs.size()) {
					CommonListener listener = new CommonListener(act) {
			   			public void onSuccess(int type, Map params) {
			   				mLoginInfo = (LoginInfoModel) params.get("login_info");
			   				sendMessage(MESSAGE_SUB_LOGIN_SUCCESS);
			   				sendMessage(MESSAGE_UNINIT);
			   			}
		
			   			public void onFault(final int code, final String message) {
			   				doToastAndCallback(code, message, new HashMap());
			   				sendMessage(MESSAGE_UNINIT);
			   			}
			   		};
			   		sendMessage(0);
			   		GamePlus.my_subLogin(act, listener, mLoginInfo.getUserid(), ((SubLoginInfoModel)smallAcountObjs.get(selectIndex)).getSubid());
					
				}
			}
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_add_small_account")){
			addSubAccount();
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_add_sub_account")){
			// The trimmed name must be 6 to 15 characters and pass
			// StringUtils.IsNumberOrCharacter.
			accountStr = mAddSmallAccountEditText.getText().toString().trim();
			
			if(StringUtils.isNull(accountStr) || accountStr.length() < 6 || accountStr.length() > 15 || !StringUtils.IsNumberOrCharacter(accountStr)){
				ToastUtil.showMessage(act, "请输入正确G家子账号名称");
				return;			
			}
			
			if (processingFlag){
				return;
			}
			processingFlag = true;
			if (mLoginInfo != null) {
			
				// Normal login: adds the sub account, records the selected row's name, stores the
				// login and calls QuerySubAccount, which reports the login again and reloads the
				// rows so the new account shows.
				if (mLoginType == 0) {
					CommonListener listener = new CommonListener(act) {
						public void onSuccess(int type, final Map params) {
				
							String phone = mLoginInfo.getPhone();
							String ticket = mLoginInfo.getTicket();						
							String userid = mLoginInfo.getUserid();
				
							if (smallAcountObjs.size() > 0
									&& selectIndex < smallAcountObjs.size()) {
								mLoginInfo
										.setSubName(((SubLoginInfoModel) smallAcountObjs
												.get(selectIndex)).getSubname());
								GamePlus.setLastLoginName(act,
										((SubLoginInfoModel) smallAcountObjs
												.get(selectIndex)).getSubname());
							}
							
							GamePlus.setLoginInfo(act, mLoginInfo);
							QuerySubAccount(mLoginInfo);
							sendMessage(MESSAGE_UNINIT);
						}
				
						public void onFault(final int code, final String message) {
							if(code == ErrorCode.LOGIN_STATUS_INVALID)
							{     
								ToastUtil.showMessage(act, phoneNum+"账户在设备上登录，不能重复登录！");
							}
							else {
							    doToastAndCallback(code, message, new HashMap());
						    }
							sendMessage(MESSAGE_UNINIT);
						}
					};
				
					sendMessage(0);
					GamePlus.my_addSubAccount(act, listener, mLoginInfo.getUserid(), accountStr);
					
				}else if(mLoginType == LOGIN_TYPE_UPGRADE){
					CommonListener listener = new CommonListener(act) {
						public void onSuccess(int type, final Map params) {
							
							// A user id in the reply wins, paired with the ticket and guest id
							// from the stored login info; without one, every field except guestid
							// comes from mLoginInfo. After code 0 is reported, mLoginType returns
							// to normal and the final upgrade screen opens.
							String useridFromCallback = (String)params.get("userid");
							String userid = "";
							String ticket = "";
							String phone = "";
							String guestid = "";
							if(!StringUtils.isNull(useridFromCallback)){
								userid = useridFromCallback;
								ticket = GamePlus.getLoginInfo(act).getTicket();						
								phone = mLoginInfo.getPhone();
								guestid = GamePlus.getLoginInfo(act).getGuestid();
								
							}else{
							userid = mLoginInfo.getUserid();
							ticket = mLoginInfo.getTicket();						
							phone = mLoginInfo.getPhone();
							guestid = GamePlus.getLoginInfo(act).getGuestid();
							}
							
							Map map = new HashMap();
							map.put("phone", phone);
							map.put("userid", userid);						
							map.put("ticket", ticket);
							map.put("guestid", guestid);
							
							GamePlus.setLoginInfo(act, mLoginInfo);
							if (mLoginCallback != null) {
								mLoginCallback.callback(0, "", map);
							}
							mLoginType = LOGIN_TYPE_NORMAL;
							sendMessage(MESSAGE_GUEST_UPDATE_SUCCESS);
							sendMessage(MESSAGE_UNINIT);
						}
				
						public void onFault(final int code, final String message) {
							// LOGIN_STATUS_INVALID toasts and then also goes through
							// doToastAndCallback, like every other failure here.
							if(code == ErrorCode.LOGIN_STATUS_INVALID)
							{     
								ToastUtil.showMessage(act, phoneNum+"账户在设备上登录，不能重复登录！");
							}
							
								doToastAndCallback(code, message, new HashMap());
						}
					};
				
					sendMessage(0);
					GamePlus.my_guestUpgrade(getContext(), listener, mLoginInfo.getUserid(), SharedPreferencesUtil.getSharedPreferencesValue(act, "guestid", ""),accountStr);

				}
			}
		}
		else if(v.getId() == ResourceUtil.getId(act, "gl_btn_upgrade_next")){
			// Only a logged-in guest may upgrade; the number checks then match those of the next
			// button.
			if(!GamePlus.isLogin(act)){
				ToastUtil.showMessage(act, "请先登录游客账号");
				return;
			}else{
				if(!GamePlus.getLoginInfo(act).isGuest()){
					ToastUtil.showMessage(act, "已登录账号不需要升级");
					return;
				}
			}
			
			String phone = mPhone.getText().toString().trim();
			String Countrycode=mCountryCode.getText().toString().trim();
			if(StringUtils.isNull(Countrycode)){
				   Countrycode="+86";
			   }
			   if(Countrycode.equals("+86")){
				 if(StringUtils.isNull(phone) || phone.length() != 11)
				   {
					 ToastUtil.showMessage(act, "请输入正确手机号码");
					 return;
				   } 
			   }
			if(StringUtils.isNull(phone) || phone.length() < 6||phone.length() > 15 || StringUtils.isNull(Countrycode) || !StringUtils.isNumber(phone))
			{
				ToastUtil.showMessage(act, "请输入正确手机号码");
				return;
			}

			if (processingFlag){
				return;
			}
			processingFlag = true;
			phoneNum = Countrycode + "-" + phone;
			phoneNumPart = phone;
		   CommonListener listener = new CommonListener(act) {
			   // mLoginType becomes upgrade either way. An unregistered number (result true) sets
			   // updateRegister and opens the register screen; a registered one opens the
			   // password-for-upgrade screen, whose submit logs in with phoneNum.
			   public void onSuccess(int type, Map params) {
				   if(params.get("result") != null){
					   boolean ret = ((Boolean)(params.get("result"))).booleanValue();
					   mLoginType = LOGIN_TYPE_UPGRADE;
					   updateRegister = ret;
					   if(ret){
						   sendMessage(MESSAGE_UNREGISTERED);
					   }
					   else{
						   ToastUtil.showMessage(act, "该电话已注册，请输入密码");
						   sendMessage(MESSAGE_UPGRADE_REGISTERED);
					   }
				   }
				   sendMessage(MESSAGE_UNINIT);
			   }
	
			   public void onFault(int code, final String message) {
				   if(code == ErrorCode.LOGIN_STATUS_INVALID)
					{     
						ToastUtil.showMessage(act, phoneNum+"账户在设备上登录，不能重复登录！");
					}
				   else {
					    doToastAndCallback(code, message, new HashMap());
				   }
			   }
		   };
           
	       	sendMessage(0);
	       	GamePlus.my_isRegister(getContext(), listener, phoneNum);
	       	
			
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_update_login_submit")){
			String password = mPassword.getText().toString().trim();
			if(StringUtils.isNull(password)){
				ToastUtil.showMessage(act, "请输入密码！");
				return;
			}
			
			// Logs in with the number saved by the upgrade step; MESSAGE_LOGIN_SUCCESS then
			// decides the next screen from mLoginType.
			loginAccount(phoneNum, password);
			
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_upgrade")){
			// Setting update makes each following screen use the upgrade titles and texts.
			update = true;
			
			if(Assembly.isPortrait){
				this.goContentView(
						ResourceUtil.getLayoutId(act, "gl_login_update_account_input_phone_portrait"), true, VIEW_TAG_UPGRADE_INPUT_PHONE);
			}else{
				this.goContentView(
						ResourceUtil.getLayoutId(act, "gl_login_update_account_input_phone"), true, VIEW_TAG_UPGRADE_INPUT_PHONE);
			}
		}else if(v.getId() == ResourceUtil.getId(act, "gl_btn_login_upgrade_enter_game")){
			// Entering the game just closes the dialog; the guest login was already reported.
			dismiss();
		}
	}
	
	/**
	 * Same as a tap in the country list: set the code, clear phoneNum and go back to the previous
	 * screen.
	 */
	protected void onCountryCodeSelected(CountryCodeModel model){
		countryCode = model.getCode();
		
		phoneNum="";
	  	gobackView();
		System.out.println("ALEXDOE   +++++++++++++   " + model.getCode());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both stacks are replaced, so each creation starts with an empty history.
		backLayouts = new ArrayList();
		backLayouts.clear();
		backViewTags =  new ArrayList();
		backViewTags.clear();
		String viewTag = getViewTagByLayoutId(initLayoutId);
		
		System.out.println(ResourceUtil.getId(act, "gl_login_small_account"));
		// This first call pushes nothing, because backLayout is still 0 and currentViewTag is
		// null.
		goContentView(initLayoutId, true,viewTag);
		
		// A login passed to the constructor skips ahead through MESSAGE_LOGIN_SUCCESS.
		if(mLoginInfo != null){
			sendMessage(MESSAGE_LOGIN_SUCCESS);
		}else{
			StringUtils.isNull(gAppticket);
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// All messages are dropped while no LoginDialog is marked as shown, which also stops a
		// running countdown after back closes the dialog.
		if(!hasShowDialog){
			return;
		}
		
		switch (msg.what) {
		
		// Each tick lowers getCodeTime: from 60 the buttons show (59), (58) and so on one second
		// apart. At 0 they are enabled again with their normal text and colour and the sent-code
		// text clears. Since the buttons are found again on each screen, a tick also updates
		// buttons on a screen reached mid-countdown.
		case MESSAGE_UPDATE_GETCODE:
			getCodeTime --;
	    	if(getCodeTime <= 0){
	    		getCodeTime = 0;
	    		if(mGetCode != null){
	    			mGetCode.setClickable(true);
	    			mGetCode.setEnabled(true);
					mGetCode.setText(ResourceUtil.getStringId(act, "gl_get_code"));
					mGetCode.setTextColor(0xffdd2026);
	    		}
	    		if(mGetRegisterCode != null){
					mGetRegisterCode.setClickable(true);
					mGetRegisterCode.setEnabled(true);
					mGetRegisterCode.setText(ResourceUtil.getStringId(act, "gl_get_code"));
					mGetRegisterCode.setTextColor(0xffdd2026);
				}
	    		sendMessage(MESSAGE_GETCODE_TIMEOUT);
	    	}
	    	else{
	    		if(mGetCode != null){
	    			mGetCode.setClickable(false);
	    			mGetCode.setEnabled(false);
	    			mGetCode.setTextColor(0xffbfbfbf);
					mGetCode.setText("(" + getCodeTime + ")");
	    		}
	    		if(mGetRegisterCode != null){
					mGetRegisterCode.setClickable(false);
					mGetRegisterCode.setEnabled(false);
					mGetRegisterCode.setTextColor(0xffbfbfbf);
					mGetRegisterCode.setText("(" + getCodeTime + ")");
				}
		    	sendMessageDelayed(MESSAGE_UPDATE_GETCODE, 1000);
	    	}
			break;

		// Both codes open the register screen and click its code button, so the SMS request starts
		// without a tap.
		case MESSAGE_REGISTERED:
		case MESSAGE_UNREGISTERED:
			if(Assembly.isPortrait){
				goContentView(
						ResourceUtil.getLayoutId(act, "gl_login_register_portrait"), true, VIEW_TAG_REGISTER);
			}else{
				goContentView(
						ResourceUtil.getLayoutId(act, "gl_login_register"), true, VIEW_TAG_REGISTER);
			}
			if(mGetRegisterCode != null){
				mGetRegisterCode.performClick();
			}
			
			break;
		// Opens the upgrade login layout but tags it as the password screen, which decides how
		// gobackView treats it.
		case MESSAGE_UPGRADE_REGISTERED:
			if(Assembly.isPortrait){
				goContentView(
						ResourceUtil.getLayoutId(act, "gl_login_for_update_portrait"), true, VIEW_TAG_INPUT_PASSWORD);
			}else{
				goContentView(
						ResourceUtil.getLayoutId(act, "gl_login_for_update"), true, VIEW_TAG_INPUT_PASSWORD);
			}
			break;
			
		case MESSAGE_LOGIN_SUCCESS:
			
			// Acts only when the dialog was built with a LoginInfoModel.
			if (mLoginInfo != null) {
				// A guest login is flagged for a later upgrade, stored, and reported with phone
				// and ticket only; the guest success screen then offers upgrade or entering the
				// game.
				if (mLoginInfo.isGuest()) {
					GamePlus.setUpgradeForLogin(true);

					Map map = new HashMap();
					String phone = mLoginInfo.getPhone();
					String ticket = mLoginInfo.getTicket();

					map.put("phone", phone);
					map.put("ticket", ticket);

					GamePlus.setLoginInfo(act, mLoginInfo);
					if (mLoginCallback != null) {
						mLoginCallback.callback(0, "", map);
					}
					GamePlus.setLoginInfo(act, mLoginInfo);
					Unity3dWrapper.sendMessage("GLLoginCallback",
							Unity3dWrapper.getLoginCallbackToJson(0, "", map));
					
					if(Assembly.isPortrait){
						goContentView(ResourceUtil
								.getLayoutId(act, "gl_login_guest_success_portrait"), true, VIEW_TAG_UPGRADE_SUCCESS);
					}else{
						goContentView(ResourceUtil
								.getLayoutId(act, "gl_login_guest_success"), true, VIEW_TAG_UPGRADE_SUCCESS);
					}
					// The guest login is complete; a normal login completes with the sub-account pick.
					if(LoadingActivity.event != null){
						LoadingActivity.event.onEvent();
					}
				} 
				//添加子账号
				else if(mLoginType == LOGIN_TYPE_UPGRADE){
					
					// During an upgrade, the existing account's login is stored and the
					// add-sub-account screen opens for naming the bound account.
					Map map = new HashMap();
					String phone = mLoginInfo.getPhone();
					String ticket = mLoginInfo.getTicket();						
					String userid = mLoginInfo.getUserid();
					String guestid = GamePlus.getLoginInfo(act).getGuestid();
					

					map.put("phone", phone);
					map.put("userid", userid);						
					map.put("ticket", ticket);
					map.put("guestid", guestid);
					
					GamePlus.setLoginInfo(act, mLoginInfo);
					
					if(Assembly.isPortrait){
						goContentView(ResourceUtil.getLayoutId(act, "gl_login_add_sub_account_portrait"), true, VIEW_TAG_ADD_SMALL_ACCOUNT);
					}else{
						goContentView(ResourceUtil.getLayoutId(act, "gl_login_add_sub_account"), true, VIEW_TAG_ADD_SMALL_ACCOUNT);
					}
					
					
				}

			
			  else if (mLoginType == LOGIN_TYPE_NORMAL){
				// The login is reported and the player picks the main account or a sub account.
				goContentView(getLayoutIdByViewTag(VIEW_TAG_SMALL_ACCOUNT), true, VIEW_TAG_SMALL_ACCOUNT, mLoginInfo);
			}
			}
			
			break;
		// Clears the stored login and logs out through the wrapper class named in the call.
		case MESSAGE_AUTO_LOGIN_FAILURE:
			GamePlus.setLoginInfo(act, null);
			YouyunServiceWrapper.logout(act);
			break;
		// After a password reset the stored login is cleared and the password screen opens,
		// pushing the reset screen.
		case MESSAGE_RESET_PASSWORD_SUCCESS:
			GamePlus.setLoginInfo(act, null);
			goInputPasswordView();
			break;
		// Reports the final login with the chosen row's name as sub name and last login name, then
		// closes. The LoadingActivity event fires even when mLoginInfo is null.
		case MESSAGE_SUB_LOGIN_SUCCESS:
			if(mLoginInfo != null){
				Map map = new HashMap();

				String phone = mLoginInfo.getPhone();
				String ticket = mLoginInfo.getTicket();						
				String userid = mLoginInfo.getUserid();
				map.put("phone", phone);
				map.put("userid", userid);	

				if(smallAcountObjs.size() > 0 && selectIndex < smallAcountObjs.size()){
					mLoginInfo.setSubName(((SubLoginInfoModel)smallAcountObjs.get(selectIndex)).getSubname());
					GamePlus.setLastLoginName(act, ((SubLoginInfoModel)smallAcountObjs.get(selectIndex)).getSubname());
				}
				map.put("ticket", ticket);
				
				GamePlus.setLoginInfo(act, mLoginInfo);			
				if(mLoginCallback != null)
				{
					mLoginCallback.callback(0, "", map);
				}
				Unity3dWrapper.sendMessage("GLLoginCallback",
						Unity3dWrapper.getLoginCallbackToJson(0, "", map));
				dismiss();
			}
			
			if(LoadingActivity.event != null){
				LoadingActivity.event.onEvent();
			}
			
			break;
		case MESSAGE_LOAD_SUB_ACCOUNT_LIST:
			// msg.obj carries the JSON list as a String. The screen must change first, so that
			// mSubAccountAdapter belongs to the new layout's list.
			if (msg.obj != null) {	
				
				if(Assembly.isPortrait){
					goContentView(ResourceUtil
							.getLayoutId(act, "gl_login_small_account_portrait"), true, VIEW_TAG_SMALL_ACCOUNT);
				}else{
					goContentView(ResourceUtil
							.getLayoutId(act, "gl_login_small_account"), true, VIEW_TAG_SMALL_ACCOUNT);
				}
				
				resetSubAccountList((String)msg.obj);
				mSubAccountAdapter.notifyDataSetChanged();
			}

			break;
		case MESSAGE_ACTIVATE:

			// Opens the activation screen and pushes the current one.
			if(Assembly.isPortrait){
				goContentView(
						ResourceUtil.getLayoutId(act, "gl_login_activate_portrait"), true, VIEW_TAG_ACTIVE);
			}else{
				goContentView(
						ResourceUtil.getLayoutId(act, "gl_login_activate"), true, VIEW_TAG_ACTIVE);
			}
			
			break;
			
		case MESSAGE_FIRST_GETCODE_FOR_RESETPW:
			// Opens the reset screen and clicks its code button, so a code for phoneNum is
			// requested at once.
			if(Assembly.isPortrait){
				goContentView(
						ResourceUtil.getLayoutId(act, "gl_login_reset_password_portrait"), true, VIEW_TAG_RESET);
			}else{
				goContentView(
						ResourceUtil.getLayoutId(act, "gl_login_reset_password"), true, VIEW_TAG_RESET);
			}
			if(mGetCode != null){
				mGetCode.performClick();
			}
			break;
			
		case MESSAGE_SIMCODE_HAS_SEND:
			if(mSimCodeSendMessage != null){
				// Shows the last four characters of phoneNum: "+86-12345678901" gives 8901.
				// phoneNum needs at least four characters here.
				mSimCodeSendMessage.setText("已向您手机尾号" + phoneNum.substring(phoneNum.length()-4, phoneNum.length()) + "发送短信验证码");
			 }
			break;
		case MESSAGE_OF_LOGIN_RESULT:
			if(mLoginMessage != null){
				mLoginMessage.setText("账号或密码错误");
			 }
			break;
			
		case SET_SMS_CODE:
			// Fills the current screen's code box, if it has one, with the String in msg.obj.
			if(msg.obj != null){
				String code = (String) msg.obj;
				
				if(mCode != null){
					mCode.setText(code);
				}
			}
			break;
			
		// Opens the password screen as a fresh start: nothing pushed and both stacks emptied, so
		// back then closes the dialog.
		case MESSAGE_GHOME_LOGIN:
			goContentView(getLayoutIdByViewTag(VIEW_TAG_INPUT_PASSWORD), false, VIEW_TAG_INPUT_PASSWORD);
			backLayouts.clear();
			backViewTags.clear();
			break;
		// Returns to the password screen without pushing, keeping the stacks as they are.
		case MESSAGE_THIRD_LOGIN_FALIURE:
			goContentView(getLayoutIdByViewTag(VIEW_TAG_INPUT_PASSWORD), false, VIEW_TAG_INPUT_PASSWORD);
			break;
		case MESSAGE_GUEST_UPDATE_SUCCESS:
			// Opens the final upgrade screen and pushes the current one.
			if(Assembly.isPortrait){
				goContentView(
						ResourceUtil.getLayoutId(act, "gl_update_success_portrait"), true, VIEW_TAG_UPDADE_FINAL_SUCCESS);
			}else{
				goContentView(
						ResourceUtil.getLayoutId(act, "gl_update_success"), true, VIEW_TAG_UPDADE_FINAL_SUCCESS);
			}
			
			break;
		case MESSAGE_GET_COUNTRY_CODE_SUCCESS:
			// Builds the list only when entries were loaded; hideKeyboard then acts because
			// currentViewTag is the country screen.
			if(countryObjs == null || countryObjs.size() <= 0){

				break;
			}
			initCountryCodeView(act);
			hideKeyboard();
			break;
		case MESSAGE_AUTOLOGIN_SUCCESS_FOR_CHANGE:
			// Switches the login-change page to its logged-in state.
			setLoginChangePageLoginLayout();
			break;
			
		case MESSAGE_GETCODE_TIMEOUT:
			// Clears the sent-code text when the countdown ends or a code request fails.
			if(mSimCodeSendMessage != null){
				mSimCodeSendMessage.setText("");
			 }
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the dialog. The callback gets 0 with a null map when a login is
		// stored and -100 otherwise, while the GLLoginCallback message always carries 0; then the
		// dialog is dismissed and a logout runs. Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			hasShowDialog = false;
			act.runOnUiThread(new Runnable() {
				public void run() {

							LoginInfoModel model = GamePlus
									.getLoginInfo(act);
							if (mLoginCallback != null) {
								if(GamePlus.isLogin(act)){
								mLoginCallback.callback(0, "", null);
								}else{
								mLoginCallback.callback(-100, "用户取消登录", null);
								}
							}
							Unity3dWrapper.sendMessage("GLLoginCallback",
									Unity3dWrapper.getLoginCallbackToJson(0, "用户取消登录", new HashMap()));


				}
			});
			dismiss();
			GamePlus.my_logout(getOwnerActivity(), new ResultListener(){
				public void onFault(int arg0, String arg1) {
				}
				public void onSuccess(int arg0, Map arg1) {
				}
				public void onGHomeResult(int errorCode, GHomeInfo info){
					if(errorCode != ErrorCode.SUCCESS){
						ToastUtil.showMessage(getOwnerActivity(), info.getMsg());
					}
				}
			});

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Undoes onAttachedToWindow's registrations. unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered; the catch prints it and
		// skips the removals after it.
		super.onStop();
		Activity activity = getOwnerActivity();
		if (activity != null){
			try {
				activity.unregisterReceiver(this.mHandleSMSReceiver);
				activity.unregisterReceiver(this.sendMessageReceiver);
				activity.unregisterReceiver(this.receiveMessageReceiver);
				if (this.mSmsContentObserver != null) {
					activity.getContentResolver().unregisterContentObserver(this.mSmsContentObserver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the dialog handles hides the inline country plate, then the normal touch
		// handling continues.
		hideCountryCodes();
		return super.onTouchEvent(event);
	}

    /**
     * @Title: resetSubAccountList
     * @param supAccountList
     */
    void resetSubAccountList(String supAccountList) {

        // Rebuilds smallAcountObjs from a JSON array of objects with "accid" and "accname". The
        // main-account row is built from mLoginInfo, with its formatted phone as the name, only
        // when mLoginInfo is set.
        try {

            smallAcountObjs.clear();
            SubLoginInfoModel tempModel = null;
            LoginInfoModel model = GamePlus.getLoginInfo(act);
            if (mLoginInfo != null) {
                tempModel = new SubLoginInfoModel();

                tempModel.setType(1);
                tempModel.setSubid(mLoginInfo.getUserid());
                tempModel.setSubname(StringUtils.formatPhoneNumToUI(mLoginInfo.getPhone()));
                tempModel.setIsSelected(false);
            }
            
            // No sub accounts (null, "" or "[]"): the main row is selected and followed by the add
            // row labelled with the gl_add_sub_account string; without mLoginInfo the list stays
            // empty.
            if (supAccountList == null || supAccountList.equals("") || supAccountList.equals("[]")) {
                if (tempModel != null) {                                    
                    tempModel.setIsSelected(true);
                    smallAcountObjs.add(tempModel);
                    smallAcountObjs.add(new SubLoginInfoModel(3, false, "", "",
                            "", act.getString(ResourceUtil
                                    .getStringId(act, "gl_add_sub_account")), ""));
                }
                return;
            }

            String[] strs = supAccountList.split("\t");
            if (strs.length > 0) {
                JSONArray objs = new JSONArray(supAccountList);
                int len = objs.length();
                // An array that parses with no elements leaves the list empty, since it was
                // cleared above.
                if (0 == len) {                   
                    return;
                }
                // The main row goes in before any sub account.
                smallAcountObjs.add(tempModel);
                List listForSort = new ArrayList();
                for (int i = 0; i < objs.length(); i++) {
                    
                    JSONObject obj = (JSONObject) objs.get(i);
                    if (obj == null) {
                        continue;
                    }
                    
                    SubLoginInfoModel submodel = new SubLoginInfoModel();
                    
                    submodel.setType(2);
                    submodel.setSubid(obj.getString("accid"));
                    submodel.setSubname(obj.getString("accname"));
                    submodel.setIsSelected(false);
                    listForSort.add(submodel);
                }
                
                if (listForSort.size() > 0) {
                    // The sub that Util.CheckLastLoginSubName points at (-1 for none) moves to the
                    // front of the subs, and the rest are sorted with SortByName. For subs "b",
                    // "c", "a" where it returns 1, the order becomes main, "c", then the others in
                    // SortByName order.
                    int SubLastLoginName = Util.CheckLastLoginSubName(act, listForSort);
                    if (SubLastLoginName != -1) {
                        smallAcountObjs.add(listForSort.get(SubLastLoginName));

                        listForSort.remove(SubLastLoginName);
                    }
                    Collections.sort(listForSort, new SortByName());
                    for(int i=0;i<listForSort.size();i++)
                    {
                        smallAcountObjs.add(listForSort.get(i));
                    } 
                    
                }
                
                // Selects the last-used row when its index is above 0, otherwise row 0.
                int SubLastLoginName = Util.CheckLastLoginSubName(act, smallAcountObjs);
                if (SubLastLoginName > 0 && SubLastLoginName < smallAcountObjs.size())
                { 
                    ((SubLoginInfoModel)(smallAcountObjs.get(SubLastLoginName))).setIsSelected(true);
                   
                } 
                else
                { 
                    ((SubLoginInfoModel)(smallAcountObjs.get(0))).setIsSelected(true);
                   
                } 

            }
        } catch (Exception e) {
            // A parse error is printed and leaves whatever rows were added before it.
            e.printStackTrace();  
        }
    }

	public void setSmsCode(String smscode){
		// Used by the workflow's onSetCode and open to the SMS helpers given this dialog; the code
		// goes through the message queue to SET_SMS_CODE instead of writing to the view directly.
		sendMessage(SET_SMS_CODE, smscode);
	}

	@Override
	public void show() {
		LogDebugger.println("LoginDialog  hasShowDialog=" + hasShowDialog);
		// When the shared flag says a LoginDialog is already showing, this instance is dismissed
		// instead of shown.
		if(!hasShowDialog){
			hasShowDialog = true;
			super.show();
		}else{
			dismiss();
		}
	}

	/**
	 * Created in the constructors; registered in onAttachedToWindow and removed in onStop together
	 * with the three receivers below.
	 */
	private LoginDialogSmsContentObserver mSmsContentObserver;
	
	/**
	 * The receivers are built from field initializers with this dialog, so they exist before any
	 * constructor body runs.
	 */
	private final BroadcastReceiver mHandleSMSReceiver = new LoginDialogSmsReceiver(this);

	private BroadcastReceiver sendMessageReceiver = new SmsSentReceiver(this);

	private BroadcastReceiver receiveMessageReceiver = new DeliveredSmsReceiver(this);
}
