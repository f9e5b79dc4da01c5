/*
 * Lists gift packages, one per row, each row showing a name, the content and a code fetched on
 * demand. getView binds each row from the gifts list and the codes map. Tapping a row that has no
 * code disables its button and calls obtainCode, which asks HttpManager.obtainGiftPackage for that
 * gift id. The answer is stored in codes, and onFinish redraws the list in every outcome, so the
 * button is enabled again and any fetched code appears.
 */
package com.dordadex.ui.usercenter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dordadex.http.engine.HttpManager;
import com.dordadex.http.update.JsonCallback;
import com.dordadex.http.update.LzyResponse;
import com.dordadex.http.update.bean.GiftPackageBean;
import com.dordadex.http.update.bean.GiftPackageCode;
import com.dordadex.utils.CommonUtils;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 礼包列表：每行一个礼包（名称、内容），按钮领取礼包码并显示在该行。
 */
public class GiftListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held as given; getCount and getView read it on each redraw, so its size and order decide the
     * rows.
     */
    private final List<GiftPackageBean> gifts;
    /** The code fetched for each gift id, kept here so a recycled row shows the right one. */
    private final SparseArray<String> codes = new SparseArray<>();

    public GiftListAdapter(Context context, List<GiftPackageBean> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public GiftPackageBean getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The gift's id, which is also the key its code is kept under.
        return gifts.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(CommonUtils.getLayoutRes("item_gift_package"), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GiftPackageBean gift = gifts.get(position);
        // Null until a fetch for this gift id has succeeded. The click listener below captures it,
        // and the next redraw replaces that listener.
        final String code = codes.get(gift.getId());
        holder.name.setText(gift.getName());
        holder.content.setText(gift.getContent());
        holder.code.setText(code);
        holder.code.setVisibility(code == null ? View.GONE : View.VISIBLE);
        // Reset on every bind because a recycled row may still carry a disabled button from
        // another gift.
        holder.button.setText("领取");
        holder.button.setEnabled(true);
        final Button button = holder.button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gift that already has a code does nothing on tap.
                if (code == null) {
                    // Disabled until the answer comes, so one tap makes one request.
                    button.setEnabled(false);
                    obtainCode(gift.getId());
                }
            }
        });
        return convertView;
    }

    private void obtainCode(final int id) {
        HttpManager.obtainGiftPackage(id, new JsonCallback<LzyResponse<GiftPackageCode>>() {
            @Override
            public void onSuccess(Response<LzyResponse<GiftPackageCode>> response) {
                GiftPackageCode giftPackageCode = response.body().data;
                // Either missing piece counts as a failure: the server's message is shown and
                // nothing is stored, so the next tap asks again.
                if (giftPackageCode == null || giftPackageCode.getCode() == null) {
                    CommonUtils.showToast(context, response.body().message);
                } else {
                    codes.put(id, giftPackageCode.getCode());
                }
            }

            @Override
            public void onError(String msg, int code) {
                CommonUtils.showToast(context, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Redraws the rows: the button is enabled again and a fetched code shows.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Row views looked up once per inflated row and kept as that row's tag.
     */
    private static class ViewHolder {
        final TextView name;
        final TextView content;
        final TextView code;
        final Button button;

        ViewHolder(View row) {
            name = (TextView) row.findViewById(CommonUtils.getWidgetRes("tv_item_gift_package_name"));
            content = (TextView) row.findViewById(CommonUtils.getWidgetRes("tv_item_gift_package_content"));
            code = (TextView) row.findViewById(CommonUtils.getWidgetRes("tv_item_gift_package_code"));
            button = (Button) row.findViewById(CommonUtils.getWidgetRes("btn_item_gift_package_obtain"));
        }
    }
}
