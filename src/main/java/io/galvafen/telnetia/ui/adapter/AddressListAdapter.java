/*
 * Fills one address row per Address: receiver phone, receiver name after a fixed label, a
 * formatted address and a default marker. createView inflates item_address_list and wraps it in
 * DataHolder, which finds the four text views once. updateView casts the holder back and only sets
 * text and visibility.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Address;
import io.galvafen.library.ui.adapter.ListAdapter;
import io.galvafen.library.ui.adapter.ViewHolder;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class AddressListAdapter extends ListAdapter<Address> {
	private Logger logger = LoggerFactory.getLogger(AddressListAdapter.class);

	public AddressListAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public ViewHolder createView(Context context, int position, Address item) {
		// With a null parent the inflater does not apply the root layout params from the row XML.
		return new DataHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_address_list, null));
	}

	@Override
	public void updateView(ViewHolder viewHolder, int position, Address item) {
		DataHolder dataHolder = (DataHolder) viewHolder;
		dataHolder.tv_receiver_phone_number.setText(item.getShipMobile());
		dataHolder.tv_receiver_name.setText("收货人：" + item.getShipName());
		// The consignee_addr format string gets getAddress() as its first argument and
		// getShipAddr() as its second.
		dataHolder.tv_receiver_address.setText(getContext().getString(R.string.consignee_addr, item.getAddress(), item.getShipAddr()));
		// Visibility is set in both branches so that a holder which showed a default address
		// before does not keep the marker.
		if (item.isDefault()) {
			dataHolder.tv_default_flag.setVisibility(View.VISIBLE);
		} else {
			dataHolder.tv_default_flag.setVisibility(View.GONE);
		}
	}

	private class DataHolder extends ViewHolder {
		TextView tv_receiver_name;
		TextView tv_receiver_phone_number;
		TextView tv_receiver_address;
		TextView tv_default_flag;

		public DataHolder(View convertView) {
			super(convertView);
			initView(convertView);
		}

		private void initView(View convertView) {
			tv_receiver_name = (TextView) convertView.findViewById(R.id.tv_receiver_name);
			tv_receiver_phone_number = (TextView) convertView.findViewById(R.id.tv_receiver_phone_number);
			tv_receiver_address = (TextView) convertView.findViewById(R.id.tv_receiver_address);
			tv_default_flag = (TextView) convertView.findViewById(R.id.tv_default_flag);
		}
	}
}
