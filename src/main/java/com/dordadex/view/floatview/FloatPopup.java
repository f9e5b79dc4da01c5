/*
 * A draggable floating ball shown as a singleton PopupWindow over the Activity held by Util, with
 * a FloatPopupItem menu that opens beside it. The touch interceptor drives everything: a tap
 * toggles the menu, a drag moves the ball and, on release, snaps it to the nearer left or right
 * edge. Two-argument update() stores x, y and side in DordaDexEngine, and show() reads them back.
 * A Handler loop half-hides and fades the ball every three seconds while the menu is closed.
 * Util.setContext must run before the first getInstance(), because construction reads that
 * Activity.
 */
package com.dordadex.view.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dordadex.engine.DordaDexEngine;
import com.dordadex.user.UserUtils;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.DensityUtil;
import com.dordadex.utils.HasNotchInScreen;

import java.lang.reflect.Method;

public class FloatPopup extends PopupWindow {
    /**
     * Raw screen coordinates of the latest touch event, used on release to pick the snapping side
     * and during drag to clamp vertically.
     */
    private float curX, curY;
    /**
     * screenWidth is widened by the navigation bar height in the constructor, so edge snapping and
     * the right-side menu position use that larger width when a bar is detected.
     */
    private int screenWidth, screenHeight;
    private Message message;//消息message
    private Handler handler;//消息，定时使球暗化
    /**
     * Side length of the ball in pixels (50dp converted with the system density), also the unit
     * for the half-hide offsets and menu placement.
     */
    private int size ;//图片大小
    private Activity context;
    private FloatPopupItem item;//弹出的popupWindow
    private int offsetBetweenBallAndMenu;//ball和menu之间间隙
    private float lastX;//点击屏幕时X坐标
    private float lastY;//点击屏幕时y
    private int touchSlop;//最小的移动距离
    /**
     * Toggled on each tap and cleared by an outside touch and by release(); the dimming loop skips
     * its animation while this is true.
     */
    private boolean showMenu = false;//菜单是否显示
    private boolean showLeft = true;//ball是否显示在左侧
    private boolean showTop = true; //ball是否显示在顶部
    /**
     * showX and showY are the ball's top-left corner as last set on touch. showMenu() places the
     * menu relative to them.
     */
    private float showX;//ball显示X坐标
    private float showY;//ball显示y坐标




    private final ImageView iv;//ball的视图

    /**
     * Private; the only instance is built by FloatPopupHolder from Util.getContext(), which must
     * be a non-null Activity because of the cast below.
     */
    @SuppressLint("HandlerLeak")
    private FloatPopup(Context context) {
        size =Util.dp2px(50);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        offsetBetweenBallAndMenu = DensityUtil.dip2px(context, 10);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // getNavigationBarHeight() reads Util.getContext(), so this line also depends on that
        // Activity already being set.
        screenWidth = screenWidth+getNavigationBarHeight();
        this.context = (Activity) context;
        item = new FloatPopupItem(context);
        // Each menu tag maps to one engine action. SWITCH_ACCOUNT logs out before starting login,
        // and tags with no case do nothing.
        item.setOnItemClickListener(new FloatPopupItem.OnItemClickListener() {
            @Override
            public void onItemClick(String tag) {
                switch (tag) {
                    case FloatPopupItem.ACCOUNT://账号
                        DordaDexEngine.getEngineInstance().startUserCenter();
                        break;
                    case FloatPopupItem.ANNOUNCEMENT: //公告
                        DordaDexEngine.getEngineInstance().startAnnouncement();
                        break;
                    case FloatPopupItem.GIFT_PACKAGE://礼包
                        DordaDexEngine.getEngineInstance().startGiftPackageList();
                        break;
                    case FloatPopupItem.CUSTOMER: //客服
                        DordaDexEngine.getEngineInstance().startCustomService();
                        break;
                    case FloatPopupItem.SWITCH_ACCOUNT: //切换账号
                        DordaDexEngine.getEngineInstance().sdklogout();
                        DordaDexEngine.getEngineInstance().startLoginStep();
                        break;
                    default:
                        break;
                }
            }
        });
        // Whatever closes the menu, the ball's background is reset to transparent.
        item.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                iv.setBackgroundColor(0);
            }
        });
        // Self-rescheduling loop: each message dims the ball unless the menu is open, then posts
        // another in 3s. It runs until release() or a touch removes what 0. new Handler() binds to
        // the constructing thread's Looper, so construction needs a Looper thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!showMenu) {
                    displayHalf();
                }
                message = handler.obtainMessage();
                message.what = 0;
                handler.sendMessageDelayed(message, 3000);//每隔三秒触发半透明事件
            }
        };
        iv = new ImageView(context);
        iv.setMinimumWidth(size);
        iv.setMinimumHeight(size);
        iv.setImageDrawable(CommonUtils.getMipmapRes("ic_floatball"));
        setContentView(iv);
        setWidth(size);
        setHeight(size);
        // Not focusable, so the host Activity keeps key focus. Outside touches reach the
        // interceptor as ACTION_OUTSIDE, which closes the menu. The transparent background draws
        // nothing around the ball.
        setFocusable(false);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        // This listener returns true for every event, so it alone decides how touches on the ball
        // behave.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                // Raw coordinates are screen-absolute, matching the offsets given to update() and
                // to showAtLocation with NO_GRAVITY.
                curX = event.getRawX();
                curY = event.getRawY();
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        showY = event.getRawY() - size / 2;
                        // The ball stays bright while touched; release re-arms the dimming.
                        handler.removeMessages(0);
                        displayAll();
                        break;
                    case MotionEvent.ACTION_UP:
                        boolean isPerformClick = false;
                        // Net movement from the down point. With touchSlop 24px, down at (100,500)
                        // and up at (110,505), the gaps are 10 and 5, both under 24, so it counts
                        // as a tap.
                        float baseMoveX = lastX - curX;
                        float baseMoveY = lastY - curY;
                        // A tap means movement under touchSlop on both axes. It toggles the menu
                        // and returns early, so the ball is not snapped; the dim timer restarts.
                        if (Math.abs(baseMoveX) < touchSlop && Math.abs(baseMoveY) < touchSlop) {
                            isPerformClick = true;
                        }
                        if (isPerformClick) {
                            if (showMenu == false) {
                                showMenu();
                            } else {
                                hideMenu();
                            }
                            showMenu = !showMenu;
                            handler.sendEmptyMessageDelayed(0, 3500);
                            return true;
                        }
                        // Snaps to the nearer edge. With screenWidth 1080 and size 150, a release
                        // at x=700 goes right, so showX = 930. showY centres the ball on the
                        // finger vertically.
                        if (curX < screenWidth / 2) {
                            showLeft = true;
                            showX = 0;
                            showY = event.getRawY() - size / 2;
                        } else {
                            showLeft = false;
                            showX = screenWidth - size;
                            showY = event.getRawY() - size / 2;
                        }
                        // Two-argument update() saves the snapped position and side to
                        // DordaDexEngine before moving the window.
                        update((int) showX, (int) showY);
                        // Any pending dim message is cleared first, so only one countdown of 3.5s
                        // runs after the drop.
                        handler.removeMessages(0);
                        message = handler.obtainMessage();
                        message.what = 0;
                        message.arg1 = (int) showX;
                        message.arg2 = (int) showY;
                        handler.sendMessageDelayed(message, 3500);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();
                        int moveX = (int) (rawX - lastX);
                        int moveY = (int) (rawY - lastY);
                        boolean withinTouchSlop = false;
                        // Moves still inside touchSlop are swallowed so a tap does not nudge the
                        // ball.
                        if (Math.abs(moveX) < touchSlop && Math.abs(moveY) < touchSlop) {
                            withinTouchSlop = true;
                        }
                        if (withinTouchSlop) {
                            return true;
                        }
                        // Dragging closes an open menu and flips showMenu to match.
                        if (item.isShowing()) {
                            item.dismiss();
                            showMenu = !showMenu;
                        }
                        // Only vertical position is clamped during a drag. With size 150, a finger
                        // at y=40 (under 75) pins the top at 0, and one within 75px of
                        // screenHeight pins the ball at the bottom. Horizontal placement waits for
                        // the snap on release.
                        if (curY < (size / 2)) {
                            update((int) event.getRawX() - size / 2, 0);
                        } else if (curY > screenHeight - size / 2) {
                            update((int) event.getRawX() - size / 2, screenHeight - size);
                        } else {
                            update((int) event.getRawX() - size / 2, (int) event.getRawY() - size / 2);
                        }
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        // An outside touch only closes the menu; the ball stays where it is.
                        if (item != null) {
                            item.dismiss();
                            showMenu = false;
                        }
                        break;
                }
                return true;
            }
        });
    }
    /**
     * The instance is created on the first call, when the JVM initializes the holder class.
     */
    public static FloatPopup getInstance(){
        return FloatPopupHolder.instance;
    }
    /**
     * 显示出popupwindow,(3秒后就进行半透明动画)
     */
    public void show() {
        if (!isShowing()) {
            final View decorView = Util.getContext().getWindow().getDecorView();
            // showAtLocation is posted to the decor view so it runs on the UI thread after the
            // window can accept popups. The saved position and side come from DordaDexEngine,
            // while the dim countdown below starts immediately.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    showAtLocation(decorView, Gravity.NO_GRAVITY,
                            DordaDexEngine.getEngineInstance().getFloatpopShowX(),
                            DordaDexEngine.getEngineInstance().getFloatpopShowY());
                    showLeft = DordaDexEngine.getEngineInstance().isShowLeft();
                }
            });
            handler.removeMessages(0);
            message = handler.obtainMessage();
            message.what = 0;
            message.arg1 = (int) showX;
            message.arg2 = (int) showY;
            handler.sendMessageDelayed(message, 3000);
            iv.setBackgroundColor(0);
        }
    }


    /**
     * 变回小的图标，并且传入坐标，使得动画能流畅点，从大变小的时候x坐标不变,如果x>screenWidth / 2则+ size / 2)
     *
     * @param x
     * @param y
     */
    private void toSmallIcon(int x, int y) {
        // The icon shrinks to size/2. On the left its left edge stays put; on the right x moves by
        // size/2 so the right edge stays put.
        if (showLeft == true) {
            update(x, y, size / 2, size / 2);
        } else {
            update(x + size / 2, y, size / 2, size / 2);
        }
    }
    
    /**
     * 只显示一半，其它透明，左边就往左移动到一半，右边就移动到右边一半
     */
    private void displayHalf() {
        int orientation=context.getResources().getConfiguration().orientation;
        if(!HasNotchInScreen.hasNotchInScreen(Util.getContext())){
            if (showLeft == true) {
                getContentView().animate().x(-size / 2).alpha(0.5f).setDuration(400).start();
            } else {
                getContentView().animate().x(size / 2).alpha(0.5f).setDuration(400).start();
            }
        }else { //全面屏
            if(orientation== Configuration.ORIENTATION_LANDSCAPE){ //横屏
                if (showLeft == true) {
                    getContentView().animate().x(-size / 4).alpha(0.5f).setDuration(400).start();
                } else {
                    getContentView().animate().x(size / 4).alpha(0.5f).setDuration(400).start();
                }
            }else if(orientation== Configuration.ORIENTATION_PORTRAIT){ //竖屏
                if (showLeft == true) {
                    getContentView().animate().x(-size / 2).alpha(0.5f).setDuration(400).start();
                } else {
                    getContentView().animate().x(size / 2).alpha(0.5f).setDuration(400).start();
                }
            }
        }
    }
    
    /**
     * 全部显示出来
     */
    private void displayAll() {
        // Zero duration makes the reset immediate, undoing displayHalf()'s offset and fade before
        // the user sees the touch.
        getContentView().animate().x(0).alpha(1.0f).setDuration(0).start();
    }
    
    /**
     * 隐藏menu
     */
    private void hideMenu() {
        if (item != null) item.dismiss();
    }
    /**
     * 初始化menu数据，并显示menu
     */
    private void showMenu() {
        item.setNickname(UserUtils.getUsername());
        if (showLeft == true) {
            item.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    (int)(showX+size+offsetBetweenBallAndMenu), (int) showY);
        } else {
            View decorView = context.getWindow().getDecorView();
            int x=0;
            int orientation = context.getResources().getConfiguration().orientation;
            // In landscape, when the content view is narrower than screenWidth, the bar height
            // added in the constructor is taken back off, so the menu lines up with the usable
            // right edge.
            if(orientation==Configuration.ORIENTATION_LANDSCAPE){ //横屏
                View v = context.findViewById(android.R.id.content);
                if(v.getWidth()<screenWidth){
                    x=screenWidth-getNavigationBarHeight();
                }else{
                    x=screenWidth;
                }
            }else if(orientation==Configuration.ORIENTATION_PORTRAIT){ //竖屏
                decorView.getGlobalVisibleRect(new Rect());
                x=decorView.getResources().getDisplayMetrics().widthPixels;}
            // The menu's right edge sits one ball width plus the gap in from x. In portrait with
            // width 1080, size 150, menu 780 (260dp at density 3) and gap 30, the menu starts at
            // 120.
            item.showAtLocation(decorView, Gravity.NO_GRAVITY,
                    x-size-item.getMeasuredWidth()-offsetBetweenBallAndMenu, (int) showY);
        }
    }
    /**
     * 改变popupWindow的位置
     *
     * @param x
     * @param y
     */
    @Override
    public void update(int x, int y) {
        DordaDexEngine.getEngineInstance().setFloatpopShowX(x);
        DordaDexEngine.getEngineInstance().setFloatpopShowY(y);
        DordaDexEngine.getEngineInstance().setShowLeft(showLeft);
        update(x, y, size, size);
    }
    @Override
    public void update(int x, int y, int width, int height) {
        super.update(x, y, width, height);
    }
    /**
     * Closes the menu and the ball and stops the dimming loop. The instance and handler survive,
     * so a later show() restarts both.
     */
    public void release() {
        this.hideMenu();
        this.showMenu = false;
        this.handler.removeMessages(0);
        this.message = null;
        this.dismiss();
    }
    /**
     * Holds the singleton so it is built on the first getInstance() rather than at class load.
     * Util.getContext() must already be set then.
     */
    private static class FloatPopupHolder{
        private static final FloatPopup instance = new FloatPopup(Util.getContext());
    }

    /**
     * 检查设备是否存在NavigationBar
     * @param context
     * @return
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        try {
            Resources rs = context.getResources();
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
        } catch (Exception e) {
            return false;
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * 判断是否存在NavigationBar
     * @param activity
     * @return
     */
    public static boolean checkHasNavigationBar(Activity activity) {
        // Any gap between real and usable size on either axis counts as a bar. Below API 17,
        // realMetrics stays zero, the differences are negative and the result is false.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(realMetrics);
        }
        int realHeight = realMetrics.heightPixels;
        int realWidth = realMetrics.widthPixels;

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        return realWidth - width > 0 || realHeight - height > 0;
    }

    /**
     * 获得虚拟导航栏的高度
     * @return  返回0，表示NavigationBar不存在
     */
    public int getNavigationBarHeight() {
        boolean result = checkHasNavigationBar(Util.getContext());
        if (!result) {  //不存在 虚拟的 NavigationBar
            Log.e("TAG++++","checkHasNavigationBar:true");
            return 0;
        }
        Resources resources = Util.getContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 检查虚拟NavigationBar是否存在
     * 注意：ViewConfiguration在4.0或更高版本上才有hasPermanentMenuKey()方法
     * @return
     */
    public boolean isNavigationBarShow() {
        // From API 17, only height is compared, so a bar on the side in landscape gives false.
        // Older versions assume a bar when the device has neither a permanent menu key nor a back
        // key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = Util.getContext().getWindow().getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            return realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if(menu || back) {
                return false;
            } else {
                return true;
            }
        }
    }
}
