/*
 * Lists the delivery options it was given and reports the one the user taps through
 * ResultCallBack, then dismisses itself. The constructors only store the context, the callback and
 * the list. The list view and title are found in initView, the tap handler is attached in
 * initListener, and initData fills the adapter, so both of those depend on initView having run.
 */
package io.galvafen.telnetia.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Delivery;
import io.galvafen.telnetia.ui.adapter.ShippingSelectAdapter;
import io.galvafen.library.ui.extend.BaseDialog;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

/**
 * 快递方式选择
 */
public class ShippingSelectDialog extends BaseDialog {
	private Logger logger = LoggerFactory.getLogger(ShippingSelectDialog.class);
	private Context mContext;
	private ResultCallBack mListener;
	private ListView list_view;
	private ShippingSelectAdapter adapter;
	private TextView tv_title;
	private List<Delivery> mDeliveryList;

	/**
	 * The two constructors differ only in whether a theme is passed to the base dialog.
	 */
	public ShippingSelectDialog(Context context, int theme,List<Delivery> deliveries, ResultCallBack listener) {
		super(context, theme);
		mContext = context;
		mListener = listener;
		mDeliveryList = deliveries;
	}

	public ShippingSelectDialog(Context context,List<Delivery> deliveries, ResultCallBack listener) {
		super(context);
		mContext = context;
		mListener = listener;
		mDeliveryList = deliveries;
	}

	@Override
	protected void beforeInitView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_shipping_select, null);
		setContentView(view);
	}

	@Override
	protected void initView() {
		list_view = (ListView) findViewById(R.id.list_view);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	protected void initListener() {
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped row's id, narrowed to int, is used as the position for
				// getItemAtPosition. The callback gets the Delivery before the dialog is
				// dismissed.
				mListener.onSuccess((Delivery) parent.getItemAtPosition((int) id));
				dismiss();
			}
		});
	}

	@Override
	protected void initData() {
		// The title is set in code, overriding whatever text the layout gives it.
		tv_title.setText("快递");
		adapter = new ShippingSelectAdapter(mContext);
		list_view.setAdapter(adapter);
		setDeliveryList();
	}

	/**
	 * Clears the adapter before adding the items, so running this again replaces the list instead
	 * of appending duplicates.
	 */
	private void setDeliveryList(){
		adapter.clear();
		adapter.addAll(mDeliveryList);
		adapter.notifyDataSetChanged();
	}
	/**
	 * 选中快递方式的回调
	 */
	public interface ResultCallBack {
		void onSuccess(Delivery delivery);
	}
}
