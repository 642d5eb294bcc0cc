package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.library.ui.adapter.ListAdapter;
import io.galvafen.library.ui.adapter.ViewHolder;

/**
 * Lists string options; tapping a row flips its checkbox.
 */
public class MultiSelectAdapter extends ListAdapter<String> {

	public MultiSelectAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public ViewHolder createView(Context context, int position,
			String item) {
		return new DataHolder(LayoutInflater.from(getContext()).inflate(
				R.layout.item_mulit_select, null));
	}

	@Override
	public void updateView(ViewHolder viewHolder, int position, String item) {
		DataHolder dataHolder = (DataHolder)viewHolder;
		dataHolder.tv_option.setText(item);
	}

	class DataHolder extends ViewHolder implements View.OnClickListener {

		RelativeLayout rly_item;
		TextView tv_option;
		CheckBox cb_select;

		public DataHolder(View view) {
			super(view);
			rly_item = (RelativeLayout)findViewById(R.id.rly_item);
			tv_option = (TextView)findViewById(R.id.tv_option);
			cb_select = (CheckBox)findViewById(R.id.cb_select);
			rly_item.setOnClickListener(this);
		}

		/**
		 * The checked state lives only in the CheckBox and updateView never resets it, so a
		 * recycled row keeps the state of the item it showed before.
		 */
		@Override
		public void onClick(View v) {
			cb_select.setChecked(!cb_select.isChecked());
		}
	}
}
