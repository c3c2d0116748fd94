/*
 * Feeds a list view with income order rows, each showing order number, income cause, amount and
 * state, with cause and state codes turned into text by DicUtils. Rows are recycled: a view holder
 * is created and stored as the tag only when a row is first inflated.
 */
package com.calriria.dabaiyl.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.entity.DoctorIncomeOrder;
import com.calriria.dabaiyl.doctor.utils.DicUtils;

import java.util.List;

/**
 * Function:订单收入adapter
 */
public class IncomeAdapter extends BaseAdapter {

    private Context context;
    private List<DoctorIncomeOrder> incomeOrders;

    public IncomeAdapter(Context context, List<DoctorIncomeOrder> incomeOrders) {
        this.context = context;
        this.incomeOrders = incomeOrders;
    }

    @Override
    public int getCount() {
        return incomeOrders.size();
    }

    @Override
    public Object getItem(int i) {
        return incomeOrders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Inflates only when the list view offers no row to reuse; a reused row already carries
        // its holder as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_income, null);
            ItemPatientsLayout viewHolder = new ItemPatientsLayout(convertView);
            convertView.setTag(viewHolder);
        }
        ItemPatientsLayout viewHolder = (ItemPatientsLayout) convertView.getTag();
        DoctorIncomeOrder incomeOrder = incomeOrders.get(i);
        viewHolder.tv_order_number.setText(incomeOrder.orderNum+"");
        // Cause and state are held as strings and parsed to int before the lookup; a null or
        // non-numeric value throws NumberFormatException and fails the whole row.
        viewHolder.tv_order_option.setText(DicUtils.getOrderOption(Integer.parseInt(incomeOrder.incomeCause)));
        // The amount goes through DicUtils.isMoneyNull and gets a yuan sign in front.
        viewHolder.tv_order_money.setText("￥"+DicUtils.isMoneyNull(incomeOrder.incomePrice));
        viewHolder.tv_order_state.setText(DicUtils.getOrderState(Integer.parseInt(incomeOrder.incomeState)));
        return convertView;
    }


    class ItemPatientsLayout {
        public ItemPatientsLayout(View view) {
            tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
            tv_order_option = (TextView) view.findViewById(R.id.tv_order_option);
            tv_order_money = (TextView) view.findViewById(R.id.tv_order_money);
            tv_order_state = (TextView) view.findViewById(R.id.tv_order_state);
        }

        TextView tv_order_number, tv_order_option, tv_order_money, tv_order_state;
    }
}
