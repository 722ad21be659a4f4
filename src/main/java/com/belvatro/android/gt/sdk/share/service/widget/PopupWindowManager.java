/*
 * Shows a popup inflated from the sharesdk_popup layout as an extra content view on an activity,
 * with state kept in static fields. addWindow records the activity, detaches any previous popup,
 * inflates and wires a new one, and attaches it at once. removeWindow posts a message to a
 * main-looper Handler, which detaches the view on the main thread. The shared click listener is
 * set on six views, but it acts only on the close button.
 */
package com.belvatro.android.gt.sdk.share.service.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvatro.android.gt.sdk.share.util.ResourceHelper;

public class PopupWindowManager
{
  private static final int ADD_WINDOW = 20000;
  private static final int REMOVE_WINDOW = 20001;
  private static ImageView gt_img_close;
  private static ImageView gt_img_screenshot;
  private static ImageView gt_img_share;
  private static LinearLayout gt_plate_share_img;
  private static LinearLayout gt_plate_share_text;
  private static LinearLayout gt_plate_share_video;
  private static FrameLayout.LayoutParams lp=null;
  static Activity mContext;
  static Handler mHandler;
  
  static View mView = null;
  private static View.OnClickListener mOnClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	      // Clicks on any view other than the close button are ignored.
	      if (gt_img_close != null && v.getId() == gt_img_close.getId()){
	        removeWindow();
	      }
	    }
	  };
	  
  
  static
  {
    mHandler = new Handler(Looper.getMainLooper())
    {
      public void handleMessage(Message msg)
      {
        switch (msg.what)
        {
        case ADD_WINDOW:
        	 PopupWindowManager.addWindowToScreen();
        	 break;
        case REMOVE_WINDOW:
        	// Detaches the current mView but keeps the reference, so a later removeWindow still
        	// posts and remove then finds no parent and does nothing.
        	PopupWindowManager.remove(PopupWindowManager.mView);
        }
        super.handleMessage(msg);
      }
    };
  }

  /**
   * Attaches the view directly, unlike removeWindow, so it must be called on the main thread.
   */
  public static void addWindow(Activity mContext)
  {
    PopupWindowManager.mContext = mContext;
    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    // The previous popup is detached before create replaces mView, so repeated calls do not stack
    // popups.
    remove(mView);
    create();
    addWindowToScreen();
  }

  static void addWindowToScreen()
  {
    // Margins are in pixels, placing the popup 10 from the left and 40 from the top of the content
    // area.
    lp.leftMargin = 10;
    lp.topMargin = 40;
    if ((mContext != null) && (mView != null))
      mContext.addContentView(mView, lp);
  }

  private static void create()
  {

    LayoutInflater inflater = LayoutInflater.from(mContext);
    // Inflated with a null root, so the layout's own root params are not applied; the FrameLayout
    // params from addWindow are used instead.
    mView = inflater.inflate(ResourceHelper.layout2id(mContext, "sharesdk_popup"), null);
    
    //绑定
    gt_img_close = (ImageView)mView.findViewById(ResourceHelper.id2id(mContext, "gt_img_close"));
    gt_img_share = (ImageView)mView.findViewById(ResourceHelper.id2id(mContext, "gt_img_share"));
    gt_img_screenshot = (ImageView)mView.findViewById(ResourceHelper.id2id(mContext, "gt_img_screenshot"));
    gt_plate_share_text = (LinearLayout)mView.findViewById(ResourceHelper.id2id(mContext, "gt_plate_share_text"));
    gt_plate_share_img = (LinearLayout)mView.findViewById(ResourceHelper.id2id(mContext, "gt_plate_share_img"));
    gt_plate_share_video = (LinearLayout)mView.findViewById(ResourceHelper.id2id(mContext, "gt_plate_share_video"));
    
    //事件
    if(gt_img_close!=null){
    	gt_img_close.setOnClickListener(mOnClickListener);
    }
    if(gt_img_share!=null){
    	gt_img_share.setOnClickListener(mOnClickListener);
    }
    if(gt_img_screenshot!=null){
    	gt_img_screenshot.setOnClickListener(mOnClickListener);    	
    }
    
    if(gt_plate_share_text!=null){
    	gt_plate_share_text.setOnClickListener(mOnClickListener);
    }
    if(gt_plate_share_img!=null){
    	gt_plate_share_img.setOnClickListener(mOnClickListener);
    }
    if(gt_plate_share_video!=null){
    	gt_plate_share_video.setOnClickListener(mOnClickListener);
    }
    
  }

  static void remove(View view)
  {
    if (view != null)
    {
      ViewManager parent = (ViewManager)view.getParent();
      if (parent != null)
        parent.removeView(view);
    }

  }

  public static void removeWindow()
  {
    // No message is posted before the first addWindow has created a view.
    if (mView != null)
      mHandler.sendMessage(mHandler.obtainMessage(REMOVE_WINDOW));
  }
}
