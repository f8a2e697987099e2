/*
 * Lists orders with title, creation time, total and a status. checkOrderState picks by
 * order_status: 0 hides the status text and shows goon_pay_id, while 1 to 4 each show their own
 * string and hide it. Row views are filled by xUtils annotation injection into a private
 * ViewHolder.
 */
package com.cynolor.kquestions.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.entity.OrderBeans;
import com.cynolor.kquestions.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrdersAdapter extends AdapterBase {

    private List<OrderBeans.RecordsBean> list;

    public OrdersAdapter(SoftReference<Context> softReferenceContext, List list) {
        super(softReferenceContext, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.orders_item_layout, null);
            viewHolder = new ViewHolder();
            // xUtils fills each @ViewInject field of the holder with the view of that id in the
            // row.
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderBeans.RecordsBean model = (OrderBeans.RecordsBean) mList.get(position);
        viewHolder.title_id.setText(model.getOrder_title());
        viewHolder.createday_id.setText(Utils.getTimeStr(model.getCreated_at()));
        float price = 0;
        try {
            // Example: total_fee 1999 gives 19.99 and the text "￥19.99"; 1000 gives "￥10.0".
            price = (float) (model.getTotal_fee() / 100.0);
        } catch (Exception e) {
            price = model.getTotal_fee();
        }
        viewHolder.price_id.setText("￥" + price);
        checkOrderState(viewHolder, model);
        return convertView;
    }

    @SuppressLint("ResourceAsColor")
    private void checkOrderState(ViewHolder viewHolder, OrderBeans.RecordsBean model) {
        // A status outside 0 to 4 matches no case, so a recycled row keeps the status text and
        // visibility it last had.
        int state = model.getOrder_status();
        switch (state) {

            case 0:
                viewHolder.order_state_id.setVisibility(View.GONE);
                viewHolder.goon_pay_id.setVisibility(View.VISIBLE);
                break;

            case 1:
                viewHolder.order_state_id.setText(getResoures().getString(R.string.ordercolsed));
                viewHolder.order_state_id.setVisibility(View.VISIBLE);
                viewHolder.goon_pay_id.setVisibility(View.GONE);
                break;

            case 2:
                viewHolder.order_state_id.setText(getResoures().getString(R.string.payed_str));
                viewHolder.order_state_id.setVisibility(View.VISIBLE);
                viewHolder.goon_pay_id.setVisibility(View.GONE);
                break;

            case 3:
                viewHolder.order_state_id.setText(getResoures().getString(R.string.backmoney_str));
                viewHolder.order_state_id.setVisibility(View.VISIBLE);
                viewHolder.goon_pay_id.setVisibility(View.GONE);
                break;

            case 4:
                viewHolder.order_state_id.setText(getResoures().getString(R.string.fahuo_str));
                viewHolder.order_state_id.setVisibility(View.VISIBLE);
                viewHolder.goon_pay_id.setVisibility(View.GONE);
                break;
        }
    }

    private class ViewHolder {
        @ViewInject(R.id.title_id)
        TextView title_id;
        @ViewInject(R.id.createday_id)
        TextView createday_id;
        @ViewInject(R.id.price_id)
        TextView price_id;
        @ViewInject(R.id.order_state_id)
        TextView order_state_id;
        @ViewInject(R.id.goon_pay_id)
        TextView goon_pay_id;
    }


}
