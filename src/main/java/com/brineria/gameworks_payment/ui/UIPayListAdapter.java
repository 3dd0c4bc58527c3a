/*
 * Supplies the rows of the pay-method list. Each row inflates paylayout and shows the icon and the
 * name that share its position. The names array sets the row count, so it must not hold more
 * entries than ICONS does.
 */
package com.brineria.gameworks_payment.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.gameworks_payment.R;

// 支付方式列表: 第0行支付宝, 第1行微信支付
public class UIPayListAdapter extends BaseAdapter {
    /**
     * Row 0 takes the Alipay icon and row 1 takes the WeChat Pay icon, so the names must come in
     * the same order.
     */
    private static final int[] ICONS = {R.drawable.g_icon_alipay, R.drawable.g_icon_wxpay};
    private Activity mActivity;
    private String[] mNames;

    public UIPayListAdapter(Activity activity, String[] names) {
        mActivity = activity;
        mNames = names;
    }

    @Override
    public int getCount() {
        return mNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list passes one; otherwise it inflates a new row
        // without attaching it to parent.
        View view = convertView != null ? convertView : mActivity.getLayoutInflater().inflate(R.layout.paylayout, parent, false);
        ((ImageView) view.findViewById(R.id.list_item_icon)).setImageResource(ICONS[position]);
        ((TextView) view.findViewById(R.id.list_item_info)).setText(mNames[position]);
        return view;
    }
}
