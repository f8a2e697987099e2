/*
 * Lists membership plans with their name, discount, current price and struck-through original
 * price, plus a recharge button. The button is tagged with the plan id and wired to the caller's
 * listener, which reads the id to know which plan was chosen. Prices pass through
 * AmountUtils.changeF2Y, and any failure falls back to fixed placeholder text.
 */
package com.cynolor.kquestions.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cynolor.kquestions.R;
import com.cynolor.kquestions.entity.MembersBean;
import com.cynolor.kquestions.utils.AmountUtils;

import java.lang.ref.SoftReference;
import java.util.List;

public class MembersAdapter extends AdapterBase {

    View.OnClickListener clickListener;
    private List<MembersBean> list;

    public MembersAdapter(SoftReference<Context> softReferenceContext, List list, View.OnClickListener clickListener) {
        super(softReferenceContext, list);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.members_item_layout, null);

            holder.discount_id = (TextView) convertView.findViewById(R.id.discount_id);
            holder.price_id = (TextView) convertView.findViewById(R.id.price_id);
            holder.title_id = (TextView) convertView.findViewById(R.id.title_id);
            holder.recharge_btn = (Button) convertView.findViewById(R.id.recharge_btn);
            holder.original_price = (TextView) convertView.findViewById(R.id.original_price);
            try {
                // setFlags replaces all of the paint's flags, so anti-aliasing is passed with
                // strike-through to keep it; this runs once per inflated row.
                holder.original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } catch (Exception e) {

            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MembersBean model = (MembersBean) mList.get(position);
        if (model != null) {

            String discount_ = "无折扣";
            // Example: a rate of 85 gives 85 / 10.0 = 8.5 and the text "8.5折"; a rate of 0 or
            // below keeps "无折扣".
            if (model.getDiscount_rate() > 0) {
                try {
                    discount_ = (model.getDiscount_rate() / 10.0) + "折";
                } catch (Exception e) {

                }
            }
            holder.discount_id.setText(discount_);
            String price = "暂无";
            String yuanjia = "";
            // If the first conversion throws, price stays "暂无" and yuanjia stays ""; if only the
            // second throws, the converted price is kept and yuanjia stays "".
            try {
                price = AmountUtils.changeF2Y(Long.valueOf(model.getPrice().getPrice()));
                yuanjia = AmountUtils.changeF2Y(Long.valueOf(model.getOriginal_price()));
            } catch (Exception e) {

            }
            // With an empty yuanjia the label reads just "元".
            holder.original_price.setText(yuanjia + "元");
            holder.price_id.setText(price);
            holder.title_id.setText(String.valueOf(model.getName()));

            holder.recharge_btn.setTag(model.getId());
            holder.recharge_btn.setOnClickListener(clickListener);
        }
        return convertView;
    }

    public static final class ViewHolder {
        public TextView discount_id;
        public TextView price_id;
        public TextView title_id;
        public Button recharge_btn;
        public TextView original_price;
    }
}
