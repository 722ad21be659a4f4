/*
 * Keeps one floating ImageView in an activity's content area, with all state held in static
 * fields. addIcon records the activity and screen size, discards any previous icon, builds a new
 * one with its drawables and touch listener, and attaches it immediately. showIcon, hideIcon and
 * removeIcon only post messages to a main-looper Handler. That Handler re-attaches, restyles or
 * detaches the icon, so those three can be called from any thread.
 */
package com.belvatro.android.gt.sdk.share.service.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvatro.android.gt.sdk.share.util.ResourceHelper;

public class FloatIconManager
{
  /**
   * Message codes for mHandler; the 10000 range keeps them apart within this handler.
   */
  private static final int ADD_ICON = 10000;
  private static final int CLICK_EVENT = 10004;
  /**
   * Values of position: 1 selects leftDrawable when hidden, 2 selects rightDrawable.
   */
  private static final int FLOATING_LEFT = 1;
  private static final int FLOATING_RIGHT = 2;
  private static final int HIDE_ICON = 10003;
  private static final int REMOVE_ICON = 10001;
  private static final int SHOW_ICON = 10002;
  private static final String Tag = "FloatIcon";
  static Drawable leftDrawable;
  /**
   * The activity the icon is attached to; it is replaced on each addIcon call.
   */
  static Activity mContext;
  static Handler mHandler;
  static Drawable moveDrawable;
  static Drawable rightDrawable;
  static int screenHeight;
  static int screenWidth = 0;
  static ImageView mIcon = null;
  static int position = 1;
  static int left = 0;
  static int top = 0;

  /**
   * Created by addIcon with zero margins, so the icon starts at the top-left of the content area.
   */
  private static FrameLayout.LayoutParams lp = null;

  static
  {
    mHandler = new Handler(Looper.getMainLooper())
    {
      // runs the icon actions posted by the public methods on the main thread
      public void  handleMessage(Message  msg)
        {
          switch (msg.what)
          {
          case ADD_ICON:
            FloatIconManager.addIconToScreen();
            // After being added this way, the icon switches to its side drawable 3000 ms later
            // through HIDE_ICON.
            FloatIconManager.mHandler.sendMessageDelayed(FloatIconManager.mHandler.obtainMessage(HIDE_ICON), 3000L);
            break;
          case REMOVE_ICON:
          FloatIconManager.remove(FloatIconManager.mIcon);
          break;
          case SHOW_ICON:
          FloatIconManager.addIconToScreen();
          break;
          case HIDE_ICON:
          if (FloatIconManager.mIcon != null)
          {
            // Any position other than 1 or 2 leaves the current drawable unchanged.
            if (FloatIconManager.position == FLOATING_LEFT)
              FloatIconManager.mIcon.setImageDrawable(FloatIconManager.leftDrawable);
            else if (FloatIconManager.position == FLOATING_RIGHT)
              FloatIconManager.mIcon.setImageDrawable(FloatIconManager.rightDrawable);
          }
          break;
          }
          super.handleMessage(msg);
        }
    };
  }

  /**
   * Touches views directly instead of going through mHandler, so it must be called on the main
   * thread.
   */
  public static void addIcon(Activity mContext)
  {

    FloatIconManager.mContext = mContext;
    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
    // Screen size in pixels is refreshed on every call.
    screenWidth = metrics.widthPixels;
    screenHeight = metrics.heightPixels;
    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    lp.leftMargin = 0;
    lp.topMargin = 0;
    // The old icon is detached and dropped so createIcon builds a fresh ImageView for the new
    // activity.
    remove(mIcon);
    mIcon = null;
    createIcon();
    addIconToScreen();
  }

  static void addIconToScreen()
  {
    // Each attach resets the side to left.
    position = 1;
    // Does nothing before addIcon has set both the activity and the icon. Attaching a view that
    // already has a parent throws, so a show is expected only after a remove.
    if ((mContext != null) && (mIcon != null))
      mContext.addContentView(mIcon, lp);
  }

  private static void createIcon()
  {
    // mIcon is always null here when reached from addIcon, so a new view is created each time.
    if (mIcon == null)
      mIcon = new ImageView(mContext);

    FloatIconManager$TouchListener touchListener = new FloatIconManager$TouchListener();
    
    // All three drawables are looked up by resource name, so the host app must ship these drawable
    // names.
    leftDrawable = mContext.getResources().getDrawable(ResourceHelper.drawable2id(mContext, "sharesdk_float_left"));
    rightDrawable = mContext.getResources().getDrawable(ResourceHelper.drawable2id(mContext, "sharesdk_float_right"));
    moveDrawable = mContext.getResources().getDrawable(ResourceHelper.drawable2id(mContext, "sharesdk_float"));
    
    mIcon.setImageDrawable(leftDrawable);
    mIcon.setOnTouchListener(touchListener);
  }

  public static void hideIcon()
  {
    mHandler.sendMessage(mHandler.obtainMessage(HIDE_ICON));
  }

  static void remove(View view)
  {
    if (view != null)
    {
      // A view that was never attached has no parent and is left alone.
      ViewManager parent = (ViewManager)view.getParent();
      if (parent != null)
        parent.removeView(view);
    }
  }
  
  public static void removeIcon()
  {
    mHandler.sendMessage(mHandler.obtainMessage(REMOVE_ICON));
  }

  public static void showIcon()
  {
    mHandler.sendMessage(mHandler.obtainMessage(SHOW_ICON));
  }
}
