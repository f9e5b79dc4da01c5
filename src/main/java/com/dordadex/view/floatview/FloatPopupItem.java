/*
 * Menu popup for the floating ball. It inflates layout_float_menu by resource name, tags each
 * clickable row with one of the string constants, and sends every click through onClick to a
 * single listener, passing that tag. Its width is fixed at 260dp, so FloatPopup can place it left
 * of the ball before it has been laid out. setNickname is called before each show to refresh the
 * header text.
 */
package com.dordadex.view.floatview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.DensityUtil;

public class FloatPopupItem extends PopupWindow implements View.OnClickListener {

    /**
     * 这个和用户的nickname是一样的作用
     */
    public static final String NICKNAME="tv_float_menu_nickname";
    /**
     * 账号对应的id，作用是跳转到具体用户信息
     */
    public static final String ACCOUNT="ll_float_menu_account";
    /**
     * 切换账号,
     */
    public static final String SWITCH_ACCOUNT="tv_float_menu_switch_account";
    /**
     * 礼物id，作用是显示玩家的礼物
     */
    public static final String GIFT_PACKAGE="ll_float_menu_gift_package";
    /**
     * 公告id，作用是显示公告
     */
    public static final String ANNOUNCEMENT="ll_float_menu_announcement";
    /**
     * 客服id，作用跳到客服的页面
     */
    public static final String CUSTOMER="ll_float_menu_customer";

    private View floatMenu; //点击出现的菜单栏
    private int measuredWidth;//菜单栏的宽度
    private TextView tvNickname;//用户昵称
    private OnItemClickListener onItemClickListener;//菜单栏中view点击的监听事件

    /**
     * 设置持有context的PopupWindow
     * @param context
     */
    public FloatPopupItem(Context context) {
        // Views are found by name through CommonUtils, so the layout must contain every id looked
        // up below. A missing one makes findViewById return null, and the setTag call on it then
        // throws.
        floatMenu = View.inflate(context, CommonUtils.getLayoutRes("layout_float_menu"), null);
        tvNickname= (TextView) floatMenu.findViewById(CommonUtils.getWidgetRes("tv_float_menu_nickname"));
        TextView switchAccount = (TextView) floatMenu.findViewById(CommonUtils.getWidgetRes("tv_float_menu_switch_account"));

        View account = floatMenu.findViewById(CommonUtils.getWidgetRes("ll_float_menu_account"));
        View gift = floatMenu.findViewById(CommonUtils.getWidgetRes("ll_float_menu_gift_package"));
        View announcement = floatMenu.findViewById(CommonUtils.getWidgetRes("ll_float_menu_announcement"));
        View customer = floatMenu.findViewById(CommonUtils.getWidgetRes("ll_float_menu_customer"));
        switchAccount.setTag(SWITCH_ACCOUNT);
        account.setTag(ACCOUNT);
        gift.setTag(GIFT_PACKAGE);
        announcement.setTag(ANNOUNCEMENT);
        customer.setTag(CUSTOMER);
        switchAccount.setOnClickListener(this);
        account.setOnClickListener(this);
        gift.setOnClickListener(this);
        announcement.setOnClickListener(this);
        customer.setOnClickListener(this);
        this.setContentView(floatMenu);
        // The width is stored in a field because the content is not measured until the popup
        // shows; getMeasuredWidth returns this fixed value, not a View measurement.
        measuredWidth = DensityUtil.dip2px(context,260);
        this.setWidth(measuredWidth);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        // Outside taps don't close this menu by themselves; FloatPopup closes it on ACTION_OUTSIDE
        // or on a drag.
        setOutsideTouchable(false);
    }
    public int getMeasuredWidth(){
        return measuredWidth;
    }

    /**
     * 菜单栏中点击的监听器
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置界面的昵称
     * @param nickname
     */
    public void setNickname(String nickname){
        if (tvNickname!=null)
            tvNickname.setText(nickname);
    }

    /**
     * 菜单栏中点击的监听
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Every clickable row carries a String tag, so the cast holds. Clicks before a listener is
        // set are dropped.
        String tag=(String)view.getTag();
        if (onItemClickListener!=null)
            onItemClickListener.onItemClick(tag);
    }

    /**
     * Package-private, so only classes in this package such as FloatPopup can implement it.
     */
    interface OnItemClickListener{
        /**
         * 具体点击view的tag
         * @param tag
         */
        void onItemClick(String tag);
    }

}
