/*
 * Shows a list of name/code maps, such as those built by AddressDao, in a titled dialog and
 * reports the tapped entry through AddressListener before closing. The constructor stores its
 * arguments before calling init, so the list and tag are in place when init builds the adapter and
 * title.
 */
package com.calriria.dabaiyl.doctor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calriria.dabaiyl.doctor.R;
import com.calriria.dabaiyl.doctor.adapter.SpinnerAdapter;

import java.util.List;
import java.util.Map;

public class AddressDialog extends Dialog implements AdapterView.OnItemClickListener {
    private Context context;

    /**
     * Selects the title in init; a value outside AddressTag leaves the title empty.
     */
    private int addressTag = 0;
    private ListView listView;
    private AddressListener addressListener;
    List<Map<String, String>> addressList;

    /**
     * One value per level of the address picker, passed as addressTag.
     */
    public interface AddressTag {
        int PROVINCE = 0;
        int CITY = 1;
        int COUNTY = 2;
    }

    public AddressDialog(Context context, int addressTag, List<Map<String, String>> addressList, AddressListener addressListener) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.addressTag = addressTag;
        this.addressList = addressList;
        this.addressListener = addressListener;
        init();
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_dic, null);
        listView = (ListView) view.findViewById(R.id.lv_dic);
        listView.setOnItemClickListener(this);
        setContentView(view);
        SpinnerAdapter addressAdapter = new SpinnerAdapter(context, addressList);
        listView.setAdapter(addressAdapter);

        String title = "";
        switch (addressTag) {
            case AddressTag.PROVINCE:
                title = "选择省份：";
                break;
            case AddressTag.CITY:
                title = "选择城市：";
                break;
            case AddressTag.COUNTY:
                title = "选择地区：";
                break;
        }
        TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
        tv_dialog_title.setText(title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes addressList, the same list the adapter was built from; a map
        // lacking "name" or "code" passes null for that value.
        Map<String, String> provinceMap = addressList.get(position);
        String address = provinceMap.get("name");
        String addressCode = provinceMap.get("code");
        // The listener runs first, then the dialog closes itself, so callers need not dismiss it.
        addressListener.onAddress(address,addressCode);
        this.dismiss();
    }

    public interface AddressListener {
        void onAddress(String address,String code);
    }

}
