/*
 * Binds NXPAdInformationItem rows to switch list items and reports switch changes. The row layout
 * is chosen once, in a static block, from the SDK level, with the SwitchCompat layout on Lollipop
 * and later. Each newly inflated row gets the shared switchListener, and every bind refreshes the
 * row's position, so a change maps back to its item through getItem(position) and is passed to the
 * ItemClickListener. toggleSwitch flips an item's checked state after a short delay and then
 * redraws the list.
 */
package kr.co.callalin.toy.android.ui.baseplate.view.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core_ktx.core.utils.NXPActivityUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;
import kr.co.callalin.toy.android.ui.common.view.NXPSimpleListSwitchItem;

public class NXPAdInformationListAdapter extends ArrayAdapter<NXPAdInformationItem> {
    /**
     * Set in the static block and used both for the ArrayAdapter constructor and for inflation in
     * getView.
     */
    private static int LISTIVEW_ITEM_REOUSCE_ID;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LISTIVEW_ITEM_REOUSCE_ID = R.layout.nxp_simple_list_view_switchcompat_item;
        } else {
            LISTIVEW_ITEM_REOUSCE_ID = R.layout.nxp_simple_list_view_switch_item;
        }
    }
    public NXPAdInformationListAdapter(Context context, List<NXPAdInformationItem> itemList) {
        super(context, LISTIVEW_ITEM_REOUSCE_ID, itemList);
    }

    private ItemClickListener itemClickListener;
    private NXPSimpleListSwitchItem.CheckedChangedListener switchListener = new NXPSimpleListSwitchItem.CheckedChangedListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked, int position) {
            ToyLog.d("listview item changed:"+v+" isChecked:"+isChecked+"  position:"+position);
            // Negative positions are dropped before getItem is called with them.
            if(position < 0) {
                return;
            }

            NXPAdInformationItem adInformationItem = getItem(position);
            if(itemClickListener != null) {
                itemClickListener.onClickItem(v, adInformationItem);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NXPAdInformationItem adInformationItem = getItem(position);

        NXPSimpleListSwitchItem itemView;

        // The listener is attached only at inflation; recycled views keep it, and the setPosition
        // call below points it at the row now shown.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(LISTIVEW_ITEM_REOUSCE_ID, parent, false);
            itemView = (NXPSimpleListSwitchItem)convertView;
            itemView.setOnCheckedChangeListener(switchListener);
        } else if (convertView instanceof NXPSimpleListSwitchItem) {
            itemView = (NXPSimpleListSwitchItem)convertView;
        } else {
            // A recycled view of another type is returned as it is, without binding.
            return convertView;
        }

        itemView.setText(adInformationItem.getTitle());
        itemView.setChecked(adInformationItem.isChecked());
        itemView.setEnabled(adInformationItem.isEnabled());
        // The position stored here is what the switch listener passes back on a change.
        itemView.setPosition(position);

        return convertView;
    }

    public void toggleSwitch(final NXPAdInformationItem adInformationItem) {
        // Runs 100 ms later on the main handler: the item's state flips and notifyDataSetChanged
        // rebinds the rows so the switches show it; two calls within that window flip twice and
        // leave the state unchanged.
        NXPActivityUtil.getMainHandler().postDelayed(() -> {
            adInformationItem.setChecked(!adInformationItem.isChecked());
            notifyDataSetChanged();
        }, 100);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public static interface ItemClickListener {
        void onClickItem(CompoundButton v, NXPAdInformationItem item);
    }
}
