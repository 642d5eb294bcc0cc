/*
 * Takes an order number, prefilled from the "tid" extra, together with a work choice from a
 * spinner, and submits them to the server. The spinner's position is kept in workid and sent as it
 * is. On success the returned order record is unpacked into extras that start
 * UploadPhotosActivity. The history link opens HistoryPhotosActivity.
 */
package io.telnetia.jianyin.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import io.galvafen.library.core.http.api.HttpResponseYZListener;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.gson.GsonUtils;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.dto.UploadOrderDTO;
import io.telnetia.jianyin.entity.UploadOrder;
import io.telnetia.jianyin.rquest.RequestData;

/******************************
 * 订单输入页面
 ******************************/
public class OrderInformationActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText informmation_number;
	private TextView informmation_copy;
	private Spinner informmation_workname;
	private Button informmation_upload;
	private TextView informmation_history;
	private String tid;
	/**
	 * Zero-based spinner position, not an id looked up from the spinner's items; it stays 0 until
	 * the listener reports a selection.
	 */
	private int workid;

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_order_information);
		// If the extra is missing this is null and the number field starts empty.
		tid = getIntent().getStringExtra("tid"); // 传入的订单号
	}

	@Override
	protected void initView() {
		informmation_number = (EditText) findViewById(R.id.informmation_number);
		informmation_copy = (TextView) findViewById(R.id.informmation_copy);
		informmation_workname = (Spinner) findViewById(R.id.informmation_workname);
		informmation_upload = (Button) findViewById(R.id.informmation_upload);
		informmation_history = (TextView) findViewById(R.id.informmation_history);

	}

	@Override
	protected void initListener() {
		informmation_copy.setOnClickListener(this);
		informmation_upload.setOnClickListener(this);
		informmation_history.setOnClickListener(this);
		informmation_workname
			.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int position, long id) {
					// Only the position is stored, so the server must share the spinner's item
					// order.
					workid = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

	}

	@Override
	protected void initData() {
		informmation_number.setText(tid);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.informmation_upload:
				if (getTextmation()) {
					// The number is read again at click time, so any edits the user made are what
					// gets sent.
					RequestData.requestOrder(informmation_number.getText()
							.toString(), workid,
							new HttpResponseYZListener() {
								@Override
								public void onSuccess(HttpResponse response) {
									UploadOrder order = GsonUtils.fromJson(
											response.getResponse(),
											UploadOrderDTO.class).getData();
									Intent intent = new Intent(
											OrderInformationActivity.this,
											UploadPhotosActivity.class);
									// The order id, order number, work id and maximum image count
									// go to the upload screen, and iswork is set to false.
									intent.putExtra("order_work_id",
											order.getId());
									intent.putExtra("order_sn",
											order.getOrder_sn());
									intent.putExtra("work_id",
											order.getWork_id());
									intent.putExtra("countnum",
											order.getMax_image_number());
									intent.putExtra("iswork", false);
									startActivity(intent);
								}
							});
				}
				break;
			case R.id.informmation_history:
				startActivity(new Intent(this, HistoryPhotosActivity.class));
				break;
		}
	}

	/**
	 * 获取并判断订单号不为空
	 *
	 * @return boolean
	 */
	public boolean getTextmation() {
		// Only the order number is checked, and a number made only of spaces passes; the 1 passed
		// to the toast equals Toast.LENGTH_LONG.
		if ("".equals(informmation_number.getText().toString())) {
			Toast.makeText(OrderInformationActivity.this, "订单号和作品号不能为空！！！", 1)
					.show();
			return false;
		}
		return true;
	}
}
