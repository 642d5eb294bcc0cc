/*
 * Lists string options, each with a checkbox, and tracks which ones are checked by row position.
 * Tapping a row flips its checkbox and adds its position to mSelected or removes it. updateView
 * sets each rebound checkbox from that set, and getSelected walks the positions to return the
 * checked options in list order.
 */
package io.galvafen.telnetia.ui.adapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.library.ui.adapter.ListAdapter;
import io.galvafen.library.ui.adapter.ViewHolder;

public class MultiSelectAdapter extends ListAdapter<String> {

	/**
	 * Entries are row positions, not option text, so a stored position refers to whatever option
	 * currently sits at that index. getSelected skips any position at or past getCount.
	 */
	private final Set<Integer> mSelected = new HashSet<Integer>();

	public MultiSelectAdapter(Context mContext) {
		super(mContext);
	}

	/**
	 * The checked options, in list order.
	 */
	public String[] getSelected() {
		List<String> selected = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			if (mSelected.contains(i)) {
				selected.add(getItem(i));
			}
		}
		return selected.toArray(new String[selected.size()]);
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
		// This is updated on every bind because recycled holders move between rows, and onClick
		// uses it to know which position to add or remove.
		dataHolder.position = position;
		dataHolder.cb_select.setChecked(mSelected.contains(position));
	}

	class DataHolder extends ViewHolder implements View.OnClickListener {

		RelativeLayout rly_item;
		TextView tv_option;
		CheckBox cb_select;
		int position;

		public DataHolder(View view) {
			super(view);
			rly_item = (RelativeLayout)findViewById(R.id.rly_item);
			tv_option = (TextView)findViewById(R.id.tv_option);
			cb_select = (CheckBox)findViewById(R.id.cb_select);
			// The whole row is the tap target, and onClick toggles the checkbox in code.
			rly_item.setOnClickListener(this);
		}

		/**
		 * The checked state is kept per position in the adapter, and updateView restores it
		 * whenever a row is rebound.
		 */
		@Override
		public void onClick(View v) {
			cb_select.setChecked(!cb_select.isChecked());
			if (cb_select.isChecked()) {
				mSelected.add(position);
			} else {
				mSelected.remove(position);
			}
		}
	}
}
