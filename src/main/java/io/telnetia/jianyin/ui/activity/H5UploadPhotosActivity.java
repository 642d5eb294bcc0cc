/*
 * Lets the user pick photos for an order work, uploads each one to Tencent COS, registers it with
 * the server and shows the registered images in a three-column grid. Opening the screen, or
 * tapping the trailing plus tile, launches the album picker, and the picked images arrive through
 * the Otto subscriber onImageInfo. For each image a signature request runs first, then
 * getUploadPhoto puts the file, and a successful upload is handed through mHandle to the main
 * thread. There a notify request returns the server id that the grid's delete action later sends
 * back. The shared counter uploadsize, counted down by finishOneUpload on each success or failure,
 * decides when the progress dialog closes.
 */
package io.telnetia.jianyin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;
import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.cos.common.COSEndPoint;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import io.galvafen.library.core.http.api.HttpResponseYZListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.gson.GsonUtils;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.dto.UploadNotifyDTO;
import io.telnetia.jianyin.dto.UploadSignatureDTO;
import io.telnetia.jianyin.entity.UplaodImage;
import io.telnetia.jianyin.entity.UploadSignature;
import io.telnetia.jianyin.event.ImageInfoEvent;
import io.telnetia.jianyin.rquest.RequestData;
import io.telnetia.jianyin.ui.tusdk.AlbumMultipleComponentSample;
import io.telnetia.jianyin.ui.widget.ProgressDialog;
import io.telnetia.jianyin.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

public class H5UploadPhotosActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerview;
    private UploadPhotosAdapter mAdapter;
    private Button h5upload_photos_start;
    /**
     * Server id of the order work, read from the launching intent with 0 as the fallback; every
     * notify request is filed under it.
     */
    private int order_work_id;
    /**
     * Rebuilt as a new array before each notify request, so it only holds the images of the
     * request being sent.
     */
    private JSONArray jsonarr;
    /**
     * Images already registered with the server, in the order their notify requests succeeded; the
     * adapter shows one tile per entry plus the plus tile.
     */
    private List<UplaodImage> list = new ArrayList<>();
    /**
     * Adapter position whose delete badge is shown, or -1 when no tile shows it; at most one tile
     * shows it at a time.
     */
    private int delteid = -1;
    /**
     * Number of images in the current batch not yet finished; set in onImageInfo and counted down
     * by finishOneUpload from network callbacks.
     */
    private int uploadsize = 0;
    private ProgressDialog dialog;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_h5upload_photos);
        order_work_id = getIntent().getIntExtra("order_work_id", 0);
        String num = getIntent().getStringExtra("num");

    }

    @Override
    protected void initView() {
        findViewById(R.id.action_back).setOnClickListener(this);
        h5upload_photos_start = (Button) findViewById(R.id.h5upload_photos_start);
        mRecyclerview = (RecyclerView) findViewById(R.id.h5upload_photos_recyclerview);

    }

    @Override
    protected void initListener() {
        h5upload_photos_start.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Three columns; onBindViewHolder makes each image a third of the grid's width tall, so
        // the tiles come out roughly square.
        mRecyclerview.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerview.setHasFixedSize(true);
        // Each tile gets 5 px on every side, so neighbouring tiles sit 10 px apart while the outer
        // edge keeps 5 px.
        mRecyclerview.addItemDecoration(new SpacesItemDecoration(5));
        mRecyclerview.setAdapter(mAdapter = new UploadPhotosAdapter());
        dialog = ProgressDialog.createDialog(this);
        dialog.setMessage("上传中...");
        // Opens the album picker straight away so the user lands in photo selection; the picks
        // come back through onImageInfo.
        new AlbumMultipleComponentSample().showSample(this);

    }

    /**
     * Pads every item by the same amount on all four sides, with no special case for edge rows or
     * columns.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }

    @Subscribe
    public void onImageInfo(ImageInfoEvent userinfo) {
        // An empty or missing selection does nothing, so the dialog is only shown when there are
        // uploads to close it.
        if (userinfo.getUserinfo() != null && userinfo.getUserinfo().size() > 0) {
            // Set before any request starts; for 3 images it starts at 3, and the third image to
            // finish, by success or failure, closes the dialog.
            uploadsize = userinfo.getUserinfo().size();
            dialog.show();
            for (ImageSqlInfo imageinfo : userinfo.getUserinfo()) {
                // Each image gets its own signature request, and the requests run independently,
                // so images can finish in any order.
                RequestData.requestCreateReusableSignature(new HttpResponseYZListener() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        UploadSignature uploadSignature = GsonUtils.fromJson(response.getResponse(), UploadSignatureDTO.class).getData();
                        // Hands the app id, bucket, folder and signature from this response to the
                        // COS upload of this one image.
                        getUploadPhoto(uploadSignature.getAppid(), uploadSignature.getBucket(), uploadSignature.getFolder(), imageinfo, uploadSignature.getAppsign());
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        super.onFailure(error);
                        // A failed signature request still counts as finished, otherwise the
                        // counter could not reach zero and the dialog would stay open.
                        if (finishOneUpload()) {
                            dialog.cancel();
                        }
                    }
                });
            }
        }
    }

    /***
     * 文件上传
     */
    public void getUploadPhoto(String appid, String bucket, String folder, ImageSqlInfo imageinfo, String appsign) {
        Context context = getApplicationContext();
        COSClientConfig config = new COSClientConfig();
        config.setEndPoint(COSEndPoint.COS_GZ);                //对应 Bucket 所在的区域

        // A new client is built for every image, using the app id from that image's signature
        // response.
        COSClient cos = new COSClient(context, appid, config, null);
        // The object path is folder + yyyyMMdd + the hex hash of the local path + its last 8
        // characters. For example, ".../IMG_0042.jpg" gives folder + yyyyMMdd + hash + "0042.jpg",
        // so images whose paths only end alike get paths of their own. A path shorter than 8
        // characters makes substring throw.
        String cosPath = folder + new SimpleDateFormat("yyyyMMdd").format(new Date()) + Integer.toHexString(imageinfo.path.hashCode())
                + imageinfo.path.substring(imageinfo.path.length() - 8, imageinfo.path.length());

        // The signature from the server authorizes the put; srcPath is the local file and cosPath
        // its name in the bucket.
        PutObjectRequest putObjectRequest = new PutObjectRequest();
        putObjectRequest.setBucket(bucket);
        putObjectRequest.setCosPath(cosPath);
        putObjectRequest.setSrcPath(imageinfo.path);
        putObjectRequest.setSign(appsign);
        LogUtil.d("dddd", "ddddbucket  " + bucket);
        LogUtil.d("dddd", "ddddcosPath  " + cosPath);
        LogUtil.d("dddd", "ddddsrcPath  " + imageinfo.path);
        putObjectRequest.setListener(new IUploadTaskListener() {
            @Override
            public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                PutObjectResult result = (PutObjectResult) cosResult;
                // Only a non-null result is logged, counted and passed on to the notify step.
                if (result != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(" 上传结果： ret=" + result.code + "; msg =" + result.msg + "\n");
                    stringBuilder.append(" access_url= " + (result.access_url == null ? "null"
                            : result.access_url + "\n"));
                    stringBuilder.append(" resource_path= " + (result.resource_path == null ? "null"
                            : result.resource_path + "\n"));
                    stringBuilder.append(" url= " + (result.url == null ? "null"
                            : result.url));
                    LogUtil.d("dddd", "dddd" + stringBuilder.toString());
                    // The counter is checked here on the callback thread, so the decision to close
                    // the dialog does not wait on the handler message.
                    final boolean done = finishOneUpload();
                    // The message carries the picked image and the exact cosPath it was stored
                    // under; mHandle is created with the activity on the main thread, so the
                    // notify request and the grid update run there.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = mHandle.obtainMessage();
                            msg.what = 3;
                            msg.obj = imageinfo;
                            msg.getData().putString("cos_path", cosPath);
                            mHandle.sendMessage(msg);
                        }
                    }).start();
                    LogUtil.d("dddd", "dddd uploadsize " + uploadsize);
                    if (done) {
                        dialog.cancel();
                    }
                }

            }

            @Override
            public void onFailed(COSRequest COSRequest, COSResult cosResult) {
                // A failed upload counts as finished just like a successful one.
                if (finishOneUpload()) {
                    dialog.cancel();
                }
                LogUtil.d("dddd", "dddd 上传出错： ret =" + cosResult.code + "; msg =" + cosResult.msg);
            }

            @Override
            public void onProgress(COSRequest cosRequest, long currentSize, long totalSize) {
                // Percent of bytes sent; for example 512 of 2048 bytes gives 25.
                float progress = (float) currentSize / totalSize * 100f;
                LogUtil.d("dddd", "dddd进度：  " + (int) progress + "%");
            }

            @Override
            public void onCancel(COSRequest cosRequest, COSResult cosResult) {
                LogUtil.d("dddd", "ddddonCancel  ");
            }
        });
        cos.putObject(putObjectRequest);
    }

    /**
     * Synchronized because upload and request callbacks can arrive on different threads; decrement
     * and check happen as one step, so only the call that brings the count to zero returns true.
     * With 2 images the first call returns false and the second true.
     */
    private synchronized boolean finishOneUpload() {
        uploadsize--;
        return uploadsize == 0;
    }

    /**
     * Runs the notify step for one uploaded image: sends a one-entry JSON array with the image's
     * width, height, stored path and quality 0, then adds the returned id to the grid.
     */
    public Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            jsonarr = new JSONArray();
            final ImageSqlInfo imageinfo = (ImageSqlInfo) msg.obj;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("width", imageinfo.size.width);
                jsonObject.put("height", imageinfo.size.height);
                // This path is the cosPath that getUploadPhoto uploaded the image to.
                jsonObject.put("image_url", msg.getData().getString("cos_path"));
                jsonObject.put("quality", 0);
                jsonarr.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.d("dddd", "dddd" + jsonarr);
            RequestData.requestNotify(order_work_id, 1, jsonarr + "", new HttpResponseYZListener() {
                @Override
                public void onSuccess(HttpResponse response) {
                    // Only the first id is read, since this request carries a single image.
                    int[] ids = GsonUtils.fromJson(response.getResponse(), UploadNotifyDTO.class).getData();
                    UplaodImage uploadimage = new UplaodImage();
                    // The tile loads the local file rather than the uploaded copy, while the id is
                    // what the delete action sends to the server.
                    uploadimage.setImage_url(imageinfo.path);
                    uploadimage.setOrder_work_image_id(ids[0]);
                    list.add(uploadimage);
                    mAdapter.notifyDataSetChanged();
                    LogUtil.d("dddd", "dddd 成功 " + ids.toString());
                }

                @Override
                public void onFailure(HttpError error) {
                    super.onFailure(error);
                    LogUtil.d("dddd", "dddd 失败 ");
                }
            });
        }
    };

    /***
     * 上传通知
     */
    public void getNotify(final List<ImageSqlInfo> userinfo) {
        // Registers all given images in one notify request. Its image_url is /yyyy/MM/dd/ plus
        // yyyyMMdd, path hash and last 8 path characters, so it starts with a date directory where
        // getUploadPhoto starts with the signature's folder.
        jsonarr = new JSONArray();
        for (ImageSqlInfo imageinfo : userinfo) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("width", imageinfo.size.width);
                jsonObject.put("height", imageinfo.size.height);
                jsonObject.put("image_url", new SimpleDateFormat("/yyyy/MM/dd/").format(new Date()) + new SimpleDateFormat("yyyyMMdd").format(new Date()) + Integer.toHexString(imageinfo.path.hashCode()) + imageinfo.path.substring(imageinfo.path.length() - 8, imageinfo.path.length()));
                jsonObject.put("quality", 0);
                jsonarr.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("dddd", "dddd" + jsonarr);
        RequestData.requestNotify(order_work_id, 1, jsonarr + "", new HttpResponseYZListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                int[] ids = GsonUtils.fromJson(response.getResponse(), UploadNotifyDTO.class).getData();
                // Pairs the i-th image with the i-th returned id, since only i equal to j matches;
                // with 3 images and 2 ids only the first two images are added.
                for (int i = 0; i < userinfo.size(); i++) {
                    for (int j = 0; j < ids.length; j++) {
                        if (i == j) {
                            UplaodImage uploadimage = new UplaodImage();
                            uploadimage.setImage_url(userinfo.get(i).path);
                            uploadimage.setOrder_work_image_id(ids[j]);
                            list.add(uploadimage);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                LogUtil.d("dddd", "dddd 成功 " + ids.toString());
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                LogUtil.d("dddd", "dddd 失败 ");
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both buttons return result code 101 with an empty intent and close the screen; they
        // differ only in the toast text.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.action_back:
                Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
                setResult(101, intent);
                finish();
                break;
            case R.id.h5upload_photos_start:
                Toast.makeText(this, "下一步", Toast.LENGTH_LONG).show();
                setResult(101, intent);
                finish();
                break;
        }
    }

    /**
     * Shows the entries of list as image tiles followed by one extra plus tile, so position
     * list.size() is always the plus tile.
     */
    class UploadPhotosAdapter extends RecyclerView.Adapter<UploadPhotosAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(H5UploadPhotosActivity.this).inflate(R.layout.item_recycleviw_photos, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.upload_photos_image.getLayoutParams();
            LogUtil.d("dddd", "dddd width " + mRecyclerview.getWidth());
            // For example, a 1080 px wide grid gives images 360 px tall.
            params.height = mRecyclerview.getWidth() / 3;
            holder.upload_photos_image.setLayoutParams(params);
            holder.upload_photos_image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Every bind hides the delete badge first, because holders are reused and may still
            // show it from an earlier position.
            holder.upload_photos_delet.setVisibility(View.GONE);
            if (list.size() == position) {
                holder.upload_photos_image.setImageResource(R.drawable.plus);
                holder.upload_photos_delet.setVisibility(View.GONE);
                holder.upload_photos_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlbumMultipleComponentSample().showSample(H5UploadPhotosActivity.this);
                    }
                });
            } else {
                // Only the tile tapped last shows its delete badge.
                if (position == delteid) {
                    holder.upload_photos_delet.setVisibility(View.VISIBLE);
                }
                final UplaodImage uplaoding = list.get(position);
                Glide.with(H5UploadPhotosActivity.this).load(uplaoding.getImage_url()).placeholder(R.drawable.ic_default_pic).error(R.drawable.ic_default_pic).into(holder.upload_photos_image);
                View.OnClickListener onclick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.upload_photos_image:
                                // Moves the badge to this tile and rebinds all tiles so the
                                // previously marked one hides its badge.
                                delteid = position;
                                notifyDataSetChanged();
                                break;
                            case R.id.upload_photos_delet:
                                // The server removal uses the id that the notify request returned
                                // for this image.
                                RequestData.requestRemoveOrderWorkImage(uplaoding.getOrder_work_image_id(), new HttpResponseYZListener() {
                                    @Override
                                    public void onSuccess(HttpResponse response) {
                                        // Removes the image this tile was bound to, after the
                                        // server confirms the removal.
                                        list.remove(uplaoding);
                                        delteid = -1;
                                        notifyDataSetChanged();
                                    }
                                });

                                break;
                        }
                    }
                };
                holder.upload_photos_image.setOnClickListener(onclick);
                holder.upload_photos_delet.setOnClickListener(onclick);
            }
        }


        @Override
        public int getItemCount() {
            return list.size() + 1;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView upload_photos_delet, upload_photos_image;

            public MyViewHolder(View view) {
                super(view);
                upload_photos_image = (ImageView) view.findViewById(R.id.upload_photos_image);
                upload_photos_delet = (ImageView) view.findViewById(R.id.upload_photos_delet);
            }
        }
    }
}
