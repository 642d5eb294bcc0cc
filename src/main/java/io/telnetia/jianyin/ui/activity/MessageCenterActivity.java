/*
 * Shows the server's messages in a paged, pull-to-refresh list, opens a message's link according
 * to its type, and lets the user mark every message read or delete a single one. initData needs
 * the views found in initView, because it creates the list and adapter and then calls onRefresh,
 * which uses mSrView. onRefresh and onLoadMore set the shared page and isRefresh fields and then
 * call getMsgList. Its callback either replaces or extends MessageCenterlist, the list the adapter
 * reads, and then switches the empty view on or off. Mark-all-read and delete both reload from
 * page 1 when they succeed.
 */
package io.telnetia.jianyin.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youzan.mobile.growinganalytics.ContextProvider;

import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.http.api.HttpResponseYZListener;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;
import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.dto.MessageCenterDTO;
import io.telnetia.jianyin.entity.MessageCenter;
import io.telnetia.jianyin.image.PhotoLoader;
import io.telnetia.jianyin.rquest.RequestData;
import io.telnetia.jianyin.ui.dialog.TipDialog;
import io.telnetia.jianyin.ui.widget.OvalImageView;
import ui.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

/******************************
 * 消息中心页面
 ******************************/
public class MessageCenterActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SwipeRefreshView.OnRefreshListener,
		AdapterView.OnItemLongClickListener {
	private static Logger logger = LoggerFactory
			.getLogger(MessageCenterActivity.class);
	private SwipeRefreshView mSrView;
	private ListView mLvMsg;
	private View mEmptyView;
	private RelativeLayout mRlReadAl;
	/**
	 * Backing list shared by the adapter, the click handlers and the network callbacks; it is
	 * created in initData, so none of them may run before that.
	 */
	private List<MessageCenter> MessageCenterlist;
	private MessageCenterAdapter MessageAdapter;
	/**
	 * One-based page number sent to the server: onRefresh sets it to 1, onLoadMore adds one, and a
	 * failed load-more takes that one back.
	 */
	private int page;
	/**
	 * Read by the success callback when the response arrives, not when the request is sent: true
	 * replaces the list, false appends to it.
	 */
	private boolean isRefresh = false;

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_message_center);

	}

	@Override
	protected void initView() {
		mSrView = (SwipeRefreshView) findViewById(R.id.swipe_refresh_view_msg);
		// Three colours for the refresh indicator's animation.
		mSrView.setColorSchemeColors(Color.parseColor("#009688"),
				Color.parseColor("#4CAF50"), Color.parseColor("#00BCD4"));
		mLvMsg = (ListView) findViewById(R.id.lv_msg);
		mEmptyView = findViewById(R.id.rly_empty_view_msg);
		mRlReadAl = (RelativeLayout) findViewById(R.id.action_read_all);
	}

	@Override
	protected void initListener() {
		mLvMsg.setOnItemClickListener(this);
		mLvMsg.setOnItemLongClickListener(this);
		mSrView.setOnRefreshListener(this);
		mRlReadAl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAllRead();
			}
		});

	}

	@Override
	protected void initData() {
		MessageCenterlist = new ArrayList<MessageCenter>();
		// The adapter reads MessageCenterlist, so the list must be created first, as the line
		// above does.
		mLvMsg.setAdapter(MessageAdapter = new MessageCenterAdapter());
		onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		((ImageView) view.findViewById(R.id.item_msg_red))
				.setVisibility(View.GONE);
		// The position is used directly as an index into MessageCenterlist, which is right only
		// while the ListView has no header rows.
		MessageCenter msgcenter = MessageCenterlist.get(position);
		// Marks only this message read and ignores the reply; the local item's is_read is not
		// changed, so the hidden red dot above is a local effect until the next reload.
		RequestData.UpdateMessage(msgcenter.getMessage_data_id(), "single",
				new HttpResponseYZListener() {
					@Override
					public void onSuccess(HttpResponse response) {
					}
				});
		String url = msgcenter.getParam().getAndroid().getUrl();
		// A null or empty URL means the tap only marks the message read and opens nothing.
		if (url != null && !"".equals(url)) {
			// Only type 0 opens anything: param_type 0 opens ResourceActivity, 1 opens
			// ProductionsActivity or the login screen, and 2 opens YouZanActivity. Any other type
			// or param_type does nothing.
			switch (msgcenter.getType()) {
				case 0:
					switch (msgcenter.getParam_type()) {
						case 0:// 跳转到自己的url
							// The activity is started from ContextProvider.context rather than
							// this activity, so FLAG_ACTIVITY_NEW_TASK is required for Android to
							// accept the launch.
							Intent intentb = new Intent(ContextProvider.context,
									ResourceActivity.class);
							intentb.putExtra("title", "简印");
							intentb.putExtra("url", url);
							intentb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ContextProvider.context.startActivity(intentb);
							break;
						case 1:// 词条
							// A user who is not logged in is sent to the login screen, and the
							// break skips opening the entry.
							if (AppContext.me().getLoginData() == null) {
								Intent intent = new Intent(ContextProvider.context,
										LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ContextProvider.context.startActivity(intent);
								break;
							}
							Intent intent1 = new Intent(ContextProvider.context,
									ProductionsActivity.class);
							// For example "...?sku_code=A1" becomes
							// "...?sku_code=A1&source=android"; the appended '&' assumes the URL
							// already has a query string.
							if (url.contains("sku_code")) {
								url = url + "&source=android";
								intent1.putExtra("url", url);
							} else {
								intent1.putExtra("url", url);
							}

							intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ContextProvider.context.startActivity(intent1);
							break;
						case 2:// 有赞商品
							Intent intent2 = new Intent(ContextProvider.context,
									YouZanActivity.class);
							intent2.putExtra("url", url);
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ContextProvider.context.startActivity(intent2);
							break;

					}
					break;
			}

		}

	}

	private void getMsgList() {
		// Remembers which page this request asked for, so onFinish can tell whether page has moved
		// on since then.
		final int requestPage = page;
		RequestData.MessageCenter(page, new HttpResponseYZListener() {
			// Set only in onSuccess, so onFinish sees false when the request failed.
			private boolean loaded = false;

			@Override
			public void onSuccess(HttpResponse response) {
				loaded = true;
				// The list is cleared only once the response arrives, so old rows stay visible
				// while a refresh is loading.
				if (isRefresh) {
					MessageCenterlist.clear();
				}
				MessageCenterDTO centerdto = GsonUtils.fromJson(
						response.getResponse(), MessageCenterDTO.class);
				List<MessageCenter> alllist = centerdto.getData();
				// An empty or missing page leaves the list untouched; after a refresh has cleared
				// it, the blank-state check below then shows the empty view.
				if (alllist != null && alllist.size() > 0) {
					MessageCenterlist.addAll(alllist);
					MessageAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// A failed load-more gives its page back so the next load-more asks for it again.
				if (!loaded && requestPage > 1 && page == requestPage) {
					// Example: a load-more of page 3 fails while page is still 3, so page goes
					// back to 2 and the next load-more asks for 3 again. If a refresh has
					// meanwhile set page to 1, it is left alone.
					page--;
				}
				// Runs after success and after failure, so the empty view always matches the list
				// as it is now.
				boolean isBlankState = MessageCenterlist.size() <= 0;
				mSrView.onRefreshComplete();
				mEmptyView.setVisibility(isBlankState ? View.VISIBLE
						: View.GONE);

			}

		});

	}

	private void setAllRead() {
		// With nothing loaded the request is skipped; the loading dialog is hidden in onFinish
		// whatever the outcome, but the list is reloaded only on success.
		if (MessageCenterlist != null && MessageCenterlist.size() > 0) {
			UIHelper.showMaterLoading(this, "请稍后...");
			RequestData.UpdateMessage(-1, "batch",
					new HttpResponseYZListener() {
						@Override
						public void onSuccess(HttpResponse response) {
							UIHelper.toastMessage(MessageCenterActivity.this,
									"设置成功");
							onRefresh();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							UIHelper.hideMaterLoading();
						}
					});

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child screen that returns RESULT_OK causes a reload; the request code is not
		// checked.
		if (resultCode == RESULT_OK) {
			onRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// The page is advanced before the request is sent; getMsgList's onFinish undoes this if
		// the request fails.
		page++;
		getMsgList();

	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		page = 1;
		// The field updates happen at once, but the spinner and the request are posted to
		// mSrView's queue, so they run on a later pass of the UI loop after the current caller,
		// such as initData, has returned.
		mSrView.post(new Runnable() {
			@Override
			public void run() {
				mSrView.setRefreshing(true);
				getMsgList();
			}
		});

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The item is taken when the long press happens, so the delete button acts on that message
		// even if the list changes while the dialog is open.
		final MessageCenter bean = MessageCenterlist.get(position);
		TipDialog tipDialog = new TipDialog(this,
				new TipDialog.TipDialogListener() {
					@Override
					public void clickL() {

					}

					@Override
					public void clickM() {

					}

					@Override
					public void clickR() {
						deleteMsg(bean.getMessage_data_id());

					}
				}, TipDialog.CountBtn.TWO);
		tipDialog.show();
		tipDialog.setBtnContent("暂不删除", "删除");
		tipDialog.setMessage("是否删除选中消息？");
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}

	private void deleteMsg(int message_data_id) {
		// On success the whole list is reloaded from page 1; a failure shows nothing to the user.
		RequestData.DeleteMessage(message_data_id, "single",
				new HttpResponseYZListener() {

					@Override
					public void onSuccess(HttpResponse response) {
						UIHelper.toastMessage(MessageCenterActivity.this,
								"删除成功");
						onRefresh();
					}
				});

	}

	/**
	 * Row positions map one to one onto MessageCenterlist, and each row's id is simply its
	 * position.
	 */
	class MessageCenterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MessageCenterlist.size();
		}

		@Override
		public Object getItem(int position) {
			return MessageCenterlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so no visibility set for an earlier message
			// carries over into this row.
			View view = LayoutInflater.from(MessageCenterActivity.this)
					.inflate(R.layout.item_message_center, parent, false);
			OvalImageView item_msg_image = (OvalImageView) view
					.findViewById(R.id.item_msg_image);
			TextView item_msg_addtime = (TextView) view
					.findViewById(R.id.item_msg_addtime);
			ImageView item_msg_red = (ImageView) view
					.findViewById(R.id.item_msg_red);
			TextView item_msg_title = (TextView) view
					.findViewById(R.id.item_msg_title);
			TextView item_msg_centent1 = (TextView) view
					.findViewById(R.id.item_msg_centent1);
			TextView item_msg_centent2 = (TextView) view
					.findViewById(R.id.item_msg_centent2);
			TextView item_msg_time = (TextView) view
					.findViewById(R.id.item_msg_time);
			MessageCenter messageCenter = MessageCenterlist.get(position);
			item_msg_image
					.setVisibility("".equals(messageCenter.getImage_url()) ? View.GONE
							: View.VISIBLE);
			item_msg_time.setText(messageCenter.getAdd_time_str());
			// Both time fields show the same string.
			item_msg_addtime.setText(messageCenter.getAdd_time_str());
			// A row without an image shows its text in centent1; a row with an image loads the
			// picture and uses centent2. A null URL does not equal "" and takes the image branch.
			if ("".equals(messageCenter.getImage_url())) {
				item_msg_image.setVisibility(View.GONE);
				item_msg_centent1.setVisibility(View.VISIBLE);
				item_msg_centent2.setVisibility(View.GONE);
				item_msg_centent1.setText(messageCenter.getContent());
			} else {
				item_msg_image.setVisibility(View.VISIBLE);
				item_msg_centent1.setVisibility(View.GONE);
				item_msg_centent2.setVisibility(View.VISIBLE);
				PhotoLoader.display(messageCenter.getImage_url(),
						item_msg_image);
				item_msg_centent2.setText(messageCenter.getContent());
			}
			// An is_read value of 0 shows the unread dot; any other value hides it.
			item_msg_red
					.setVisibility(messageCenter.getIs_read() == 0 ? View.VISIBLE
							: View.GONE);
			item_msg_title.setText(messageCenter.getTitle());
			return view;

		}
	}

}
