/*
 * Lets the user attach photos to one work of an order, upload them to Tencent COS, register each
 * with the server, and finally submit the work. initData fetches the already registered images
 * into list, which backs a three-column grid whose extra last cell opens the album picker. Picked
 * images arrive in onImageInfo; each one gets a signature request, then getUploadPhoto uploads the
 * file and posts a message to mHandle, which notifies the server and appends the returned id to
 * list. uploadsize is shared by these callbacks and counted down through finishOneUpload so the
 * progress dialog closes after the last upload ends, whether it succeeded or failed.
 */
package io.telnetia.jianyin.ui.activity;

import android.content.Context;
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
import android.widget.TextView;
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
import io.telnetia.jianyin.dto.UploadImageDTO;
import io.telnetia.jianyin.dto.UploadNotifyDTO;
import io.telnetia.jianyin.dto.UploadSignatureDTO;
import io.telnetia.jianyin.entity.UplaodImage;
import io.telnetia.jianyin.entity.UploadSignature;
import io.telnetia.jianyin.event.ImageInfoEvent;
import io.telnetia.jianyin.rquest.RequestData;
import io.telnetia.jianyin.ui.dialog.TipDialog;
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

public class UploadPhotosActivity extends BaseActivity implements View.OnClickListener {

    private TextView upload_photos_num;
    private TextView upload_photos_serial;
    private TextView upload_photos_already;
    private RecyclerView mRecyclerview;
    private UploadPhotosAdapter mAdapter;
    /**
     * Images registered for this work, in grid order; position list.size() is the add cell. It is
     * replaced by the initData response, appended to on each notify success and shrunk by deletes.
     */
    private List<UplaodImage> list =new ArrayList<>();
    private JSONArray jsonarr;
    /**
     * When false and the server reports no images, the album picker opens on its own as the screen
     * loads.
     */
    private boolean iswork=false;
    private int order_work_id;
    private int work_id;
    private String order_sn;
    /**
     * Target photo count, shown as the denominator of the "已上传 n/countnum" label.
     */
    private int countnum;
    private ProgressDialog dialog;
    /**
     * Uploads from the current pick still in flight; changed only through finishOneUpload after
     * onImageInfo sets it.
     */
    private int uploadsize=0;
    private int count =0;
    private Button upload_photos_start;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_upload_photos);
        // Missing extras fall back to 0 or false; a missing order_sn makes the label read "订单号:
        // null".
        order_work_id=getIntent().getIntExtra("order_work_id",0);
        order_sn = getIntent().getStringExtra("order_sn");
        work_id=getIntent().getIntExtra("work_id",0);
        iswork=getIntent().getBooleanExtra("iswork",false);
        countnum=getIntent().getIntExtra("countnum", 0);
    }

    @Override
    protected void initView() {
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.action_save).setOnClickListener(this);
        upload_photos_num = (TextView) findViewById(R.id.upload_photos_num);
        upload_photos_serial = (TextView) findViewById(R.id.upload_photos_serial);
        upload_photos_already = (TextView) findViewById(R.id.upload_photos_already);
        upload_photos_start = (Button) findViewById(R.id.upload_photos_start);
        mRecyclerview = (RecyclerView) findViewById(R.id.upload_photos_recyclerview);
    }

    @Override
    protected void initListener() {
        upload_photos_start.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        upload_photos_num.setText("订单号: "+order_sn);
        // work_id is zero-based, so 0 is shown as 作品1.
        upload_photos_serial.setText("作品序号: 作品"+(work_id+1));
        mRecyclerview.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerview.setHasFixedSize(true);
        // Each cell gets 5 px on every side, so neighbouring cells end up 10 px apart and the
        // outer edges 5 px.
        mRecyclerview.addItemDecoration(new SpacesItemDecoration(5));
        mRecyclerview.setAdapter(mAdapter = new UploadPhotosAdapter());
        // One dialog shared by all uploads of a pick: shown in onImageInfo, cancelled when
        // uploadsize reaches zero.
        dialog =ProgressDialog.createDialog(this);
        dialog.setMessage("上传中...");
        RequestData.requestOrderWorkImage(order_work_id,order_sn,work_id,new HttpResponseYZListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                // The adapter reads the list field on every bind, so reassigning it here is picked
                // up by the notifyDataSetChanged below.
                list = GsonUtils.fromJson(response.getResponse(), UploadImageDTO.class).getData();
                upload_photos_already.setText("已上传" + list.size() + "/" + countnum + "张照片");
                if (!iswork&&list.size()==0){
                    new AlbumMultipleComponentSample().showSample(UploadPhotosActivity.this);
                }
                   mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Otto subscriber for the images chosen in the album picker. Each image runs its own chain of
     * signature request, COS upload and server notify, and the chains may finish in any order.
     */
    @Subscribe
    public void onImageInfo(ImageInfoEvent userinfo){
        if(userinfo.getUserinfo()!=null&&userinfo.getUserinfo().size()>0){
            dialog.show();
            uploadsize=userinfo.getUserinfo().size();
            // count is the total expected after every pick has uploaded: 4 on the server plus 3
            // picked gives 7. The label shows 4 now and grows by one as each notify succeeds.
            count=list.size()+uploadsize;
            upload_photos_already.setText("已上传" +(count-uploadsize) + "/" + countnum + "张照片");
                for (final ImageSqlInfo imageinfo : userinfo.getUserinfo()) {
                    // A fresh signature is requested per image; if the request fails the image
                    // still counts as finished, so the dialog can close.
                    RequestData.requestCreateReusableSignature(new HttpResponseYZListener() {
                        @Override
                        public void onSuccess(HttpResponse response) {
                            UploadSignature uploadSignature = GsonUtils.fromJson(response.getResponse(), UploadSignatureDTO.class).getData();
                            getUploadPhoto(uploadSignature.getAppid(),uploadSignature.getBucket(),uploadSignature.getFolder(),imageinfo,uploadSignature.getAppsign());
                        }

                        @Override
                        public void onFailure(HttpError error) {
                            super.onFailure(error);
                            if(finishOneUpload()){
                                dialog.cancel();
                            }
                        }
                    });
                }
        }
    }



    /**
     * Uploads one local file to COS using the signature's appid, bucket, folder and sign. A new
     * client pointed at the COS_GZ endpoint is built for each call.
     */
    public void getUploadPhoto(final String appid, final String bucket, String folder, final ImageSqlInfo imageinfo, String appsign){
        Context context = getApplicationContext();
        COSClientConfig config = new COSClientConfig();
        config.setEndPoint(COSEndPoint.COS_GZ);
        COSClient cos = new COSClient(context, appid, config, null);

        // cosPath is folder + today as yyyyMMdd + the hex hash of the local path + its last 8
        // characters. A path ending "IMG_1234.jpg" contributes its hash and "1234.jpg", so images
        // whose paths only end alike get paths of their own. A path shorter than 8 characters
        // throws StringIndexOutOfBoundsException.
        final String cosPath=folder+new SimpleDateFormat("yyyyMMdd").format(new Date())+Integer.toHexString(imageinfo.path.hashCode())+imageinfo.path.substring(imageinfo.path.length()-8,imageinfo.path.length());
        PutObjectRequest putObjectRequest = new PutObjectRequest();
        putObjectRequest.setBucket(bucket);
        putObjectRequest.setCosPath(cosPath);
        putObjectRequest.setSrcPath(imageinfo.path);
        putObjectRequest.setSign(appsign);
        LogUtil.d("dddd","ddddbucket  "+bucket);
        LogUtil.d("dddd","ddddcosPath  "+cosPath);
        LogUtil.d("dddd","ddddsrcPath  "+imageinfo.path);

        // For this image, success and failure each call finishOneUpload exactly once.
        putObjectRequest.setListener(new IUploadTaskListener() {
            @Override
            public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                PutObjectResult putObjectResult = (PutObjectResult)cosResult;
                if(putObjectResult != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(" 上传结果： " +
                            "ret=" + putObjectResult.code + "; msg =" + putObjectResult.msg + "\n");
                    builder.append(" access_url= " + (putObjectResult.access_url == null ?
                            "null" : putObjectResult.access_url + "\n"));
                        builder.append(" resource_path= " + (putObjectResult.resource_path == null ?
                                "null" : putObjectResult.resource_path + "\n"));
                        builder.append(" url= " + (putObjectResult.url == null ? "null" : putObjectResult.url));
                    LogUtil.d("dddd","dddd"+builder.toString());
                    // The count is taken here, before the notify is posted, so done reflects this
                    // upload no matter when the server notify completes.
                    final boolean done=finishOneUpload();
                    // mHandle was created on the activity's thread, so handleMessage and its view
                    // updates run there rather than on the upload callback's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = mHandle.obtainMessage();
                            msg.what=3;
                            msg.obj=imageinfo;
                            // The remote path travels in the message bundle because the
                            // ImageSqlInfo object only holds the local path.
                            msg.getData().putString("cos_path", cosPath);
                            mHandle.sendMessage(msg);
                        }
                    }).start();
                    LogUtil.d("dddd","dddd uploadsize "+uploadsize);
                    if(done){
                        dialog.cancel();
                    }
                }

            }

            @Override
            public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                if(finishOneUpload()){
                    dialog.cancel();
                }
                LogUtil.d("dddd","dddd 上传出错：" + " ret =" + cosResult.code + "; msg =" + cosResult.msg);
            }

            @Override
            public void onProgress(COSRequest cosRequest, long currentSize, long totalSize) {
                // Percentage computed in float: 512 of 2048 bytes gives 25.0, logged as 25%.
                float progress = ((float) currentSize) / totalSize * 100;
                LogUtil.d("dddd","dddd进度：  "+(int)progress+"%");
            }

            @Override
            public void onCancel(COSRequest cosRequest, COSResult cosResult) {
                LogUtil.d("dddd","ddddonCancel  ");
            }
        });

        cos.putObject(putObjectRequest);
    }

    /**
     * Synchronized because signature and upload callbacks may count down from different threads;
     * only the call that takes uploadsize from 1 to 0 returns true. With 3 picks the calls return
     * false, false, true.
     */
    private synchronized boolean finishOneUpload() {
        uploadsize--;
        return uploadsize==0;
    }

    /**
     * Receives one message per successful upload; msg.what is not checked, so every message is
     * handled as a finished upload.
     */
    public Handler mHandle  = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The array holds only this image, so each notify registers exactly one image.
                jsonarr = new JSONArray();
                final ImageSqlInfo imageinfo= (ImageSqlInfo) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("width", imageinfo.size.width);
                    jsonObject.put("height", imageinfo.size.height);
                    // image_url is the cosPath that getUploadPhoto uploaded the image to.
                    jsonObject.put("image_url", msg.getData().getString("cos_path"));
                    jsonObject.put("quality", 0);
                    jsonarr.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d("dddd", "dddd" + jsonarr);
                RequestData.requestNotify(order_work_id, 0, "" + jsonarr, new HttpResponseYZListener() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        // The server returns an id per image sent; with one image sent only ids[0]
                        // is read.
                        int[] ids = GsonUtils.fromJson(response.getResponse(), UploadNotifyDTO.class).getData();
                            UplaodImage uploadimage=new UplaodImage();
                            // The new grid entry shows the local file, while entries loaded in
                            // initData carry the server's image_url.
                            uploadimage.setImage_url(imageinfo.path);
                            uploadimage.setOrder_work_image_id(ids[0]);
                            list.add(uploadimage);
                        mAdapter.notifyDataSetChanged();
                        upload_photos_already.setText("已上传" +list.size() + "/" + countnum + "张照片");
                        LogUtil.d("dddd", "dddd 成功 "+ids.toString());
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        // On failure the file stays in COS but nothing is added to list, so
                        // neither the grid nor the counter shows it.
                        super.onFailure(error);
                        LogUtil.d("dddd", "dddd 失败 ");
                    }
                });
            }
        };

    /**
     * Registers several images in one notify call. Each image_url is rebuilt from today's date,
     * the path's hex hash and its last 8 characters, as in getUploadPhoto, with "/yyyy/MM/dd/" in
     * place of the signature folder.
     */
    public void getNotify(final List<ImageSqlInfo> userinfo){
        jsonarr=new JSONArray();
        for (ImageSqlInfo imageinfo:userinfo){
            try {
                JSONObject jsonObject= new JSONObject();
                jsonObject.put("width",imageinfo.size.width);
                jsonObject.put("height", imageinfo.size.height);
                jsonObject.put("image_url", new SimpleDateFormat("/yyyy/MM/dd/").format(new Date())+new SimpleDateFormat("yyyyMMdd").format(new Date())+Integer.toHexString(imageinfo.path.hashCode())+imageinfo.path.substring(imageinfo.path.length()-8,imageinfo.path.length()));
                jsonObject.put("quality",0);
                jsonarr.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("dddd","dddd"+jsonarr);
        RequestData.requestNotify(order_work_id, 0, "" + jsonarr, new HttpResponseYZListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                int[] ids = GsonUtils.fromJson(response.getResponse(), UploadNotifyDTO.class).getData();
                // The nested loop pairs the i-th image with ids[i]; images beyond ids.length, or
                // ids beyond the image count, are left out.
                for(int i=0;i<userinfo.size();i++){
                    for(int j=0;j<ids.length;j++){
                        if(i==j){
                            UplaodImage uploadimage=new UplaodImage();
                            uploadimage.setImage_url(userinfo.get(i).path);
                            uploadimage.setOrder_work_image_id(ids[j]);
                            list.add(uploadimage);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                // This label uses count from onImageInfo rather than list.size().
                upload_photos_already.setText("已上传" +count + "/" + countnum + "张照片");
                LogUtil.d("dddd","dddd 成功 "+ids.toString());
            }
            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                LogUtil.d("dddd","dddd 失败 ");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and save both show the same toast and close the screen without a server call;
            // only the start button submits.
            case R.id.action_back:
                Toast.makeText(this,"保存成功",Toast.LENGTH_LONG).show();
                this.finish();
                break;
            case R.id.action_save:
                Toast.makeText(this,"保存成功",Toast.LENGTH_LONG).show();
                this.finish();
                break;
            case R.id.upload_photos_start:
                //提交
                showAddDialog();
                break;
        }
    }

    /**
     * 提交确认dialog
     */
    private void showAddDialog() {
        final TipDialog tipDialog = new TipDialog(this, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {
            }
            @Override
            public void clickM() {

            }
            @Override
            public void clickR() {
                // Only the right button ("提交") submits; clickL and clickM do nothing here.
                getUploadPhoto();
            }
        }, TipDialog.CountBtn.TWO);
        tipDialog.show();
        tipDialog.setMessage("正式提交后，将不可以再对照片进行编辑，确定提交么？");
        tipDialog.setBtnContent("取消", "提交");
    }

    public void getUploadPhoto(){
        // Sends the order work with the value 1 through requestSaveOrderWork; the screen closes
        // only on success, so a failed request leaves it open.
        RequestData.requestSaveOrderWork(order_work_id,1, new HttpResponseYZListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                Toast.makeText(UploadPhotosActivity.this,"照片提交成功！您可在“历史照片查询”页面中查询进度。",Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        /**
         * Inset in pixels applied to all four sides of every item.
         */
        public SpacesItemDecoration(int space) {
            this.space=space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }
    /**
     * Position of the cell whose delete badge is shown; -1 means none. It is reset after a
     * removal.
     */
    private int delteid=-1;
    /**
     * Binds list into the grid plus one trailing add cell. Tapping a photo marks it for deletion
     * by showing its badge, and tapping the badge deletes it on the server.
     */
    class UploadPhotosAdapter extends RecyclerView.Adapter<UploadPhotosAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(UploadPhotosActivity.this).inflate(R.layout.item_recycleviw_photos, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // The cast requires the image's parent in item_recycleviw_photos to be a LinearLayout.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.upload_photos_image.getLayoutParams(); //取图片控件当前的布局参数
            LogUtil.d("dddd","dddd width "+mRecyclerview.getWidth());
            // Gives each row a third of the list width so cells in the 3-column grid come out
            // about square; a 900 px wide list gives 300 px rows.
            linearParams.height = mRecyclerview.getWidth()/3;  //高度设为列表宽度的三分之一
            holder.upload_photos_image.setLayoutParams(linearParams);
            holder.upload_photos_image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Reset first because holders are recycled, so a badge left from an earlier binding
            // can't stay on another cell.
            holder.upload_photos_delet.setVisibility(View.GONE);
            // The position equal to list.size() is the extra cell added by getItemCount.
            if(list.size()==position){
                holder.upload_photos_image.setImageResource(R.drawable.plus);
                holder.upload_photos_delet.setVisibility(View.GONE);
                holder.upload_photos_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlbumMultipleComponentSample().showSample(UploadPhotosActivity.this);
                    }
                });
            }else{
                    if(position==delteid){
                        holder.upload_photos_delet.setVisibility(View.VISIBLE);
                    }
                final UplaodImage uplaoding =list.get(position);
                Glide.with(UploadPhotosActivity.this).load(uplaoding.getImage_url())
                        .placeholder(R.drawable.ic_default_pic).error(R.drawable.ic_default_pic).into(holder.upload_photos_image);
                View.OnClickListener onclick=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.upload_photos_image:
                                // Only one cell can show the badge; rebinding everything hides the
                                // badge on the previously chosen cell.
                                delteid = position;
                                notifyDataSetChanged();
                                break;
                            case R.id.upload_photos_delet:
                                // Deletes by the image's server id; list changes only after the
                                // server confirms.
                                RequestData.requestRemoveOrderWorkImage(uplaoding.getOrder_work_image_id(), new HttpResponseYZListener() {
                                    @Override
                                    public void onSuccess(HttpResponse response) {
                                        // Removes the entry bound to this cell;
                                        // notifyDataSetChanged rebinds so positions match list
                                        // again.
                                        list.remove(uplaoding);
                                        delteid = -1;
                                        upload_photos_already.setText("已上传" + list.size() + "/" + countnum + "张照片");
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
            // One extra cell for the add button, so an empty list still shows a single cell.
            return list.size()+1;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView upload_photos_image;
            ImageView upload_photos_delet;

            public MyViewHolder(View view) {
                super(view);
                upload_photos_image = (ImageView) view.findViewById(R.id.upload_photos_image);
                upload_photos_delet = (ImageView) view.findViewById(R.id.upload_photos_delet);
            }
        }
    }
}
