/*
 * Lets the user rewrite a diary post's text and attach up to nine photos, then sends the update to
 * the server. Photos come from the camera or a picker and are compressed on worker threads. They
 * reach the UI thread through addPhotos, which starts sendPic; each uploaded URL goes into
 * uploadList at the photo's index in nomalhasList. hasList mirrors nomalhasList plus a trailing
 * null add cell for the grid. Saving is refused while any URL is missing; otherwise listToString
 * builds a JSON array and updateDiary posts it with the text and post_id. The handler ends the
 * flow: message 2 redraws the grid, and message 1 (sent at once or after the points animation)
 * cleans up and finishes with result 111.
 */
package com.ixvizo.pfys.ui.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.UploadImagesAdapter;
import com.ixvizo.pfys.bean.PhotoInfo;
import com.ixvizo.pfys.request.MultiPartRequest;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
/**
 * 
 * @describe 修改日记
 */
public class UpdateDiaryAct extends BaseActivity implements View.OnClickListener{
	private LinearLayout title_back_layout, title_more_layout;
	private GridView gridview;

	private EditText diary_content_tv;//文章内容

	/**
	 * Post being edited, read from the "post_id" intent extra and sent with every update request.
	 */
	String post_id;
	UploadImagesAdapter imagesAdapter = null;// 图片适配器
	/**
	 * Runs on the main thread. Message 1 is a successful update: it clears the temp folder,
	 * returns result 111 and closes. Message 2 refreshes the grid after the photo lists change.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Utils.DeleteFile(new File(Utils.getSDCardPath()+ File.separator + "temp" + File.separator));
				Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_SHORT).show();
				setResult(111);
				finish();
				break;
			case 2://异步获取的结果
				// Deletes, added photos and upload chains all end in message 2, so the save button
				// is turned back on here as well.
				title_more_layout.setEnabled(true);
				if (imagesAdapter != null) {
					imagesAdapter.notifyDataSetChanged();
				} else {
					imagesAdapter = new UploadImagesAdapter(UpdateDiaryAct.this, gridview, hasList,mListener);
					gridview.setAdapter(imagesAdapter);
				}
				// The grid's height is recomputed from its children after each change, so rows
				// added or removed are shown in full.
				ToolsManager.setGridViewHeightBasedOnChildren(gridview, 4);
				break;
			}
		}
	};


	/**
	 * Photos actually attached, in grid order, with no placeholder entries; its indexes are the
	 * reference for uploadList and for delete positions.
	 */
	ArrayList<PhotoInfo> nomalhasList  = new ArrayList<PhotoInfo>();
	/**
	 * Holds nomalhasList plus one trailing null add cell while there are fewer than 9 photos, so 8
	 * photos give 9 cells and 9 photos give 9 cells with no add cell.
	 */
	ArrayList<PhotoInfo> hasList = new ArrayList<PhotoInfo>();// 已经添加到gridview里面的图片信息
	/**
	 * Uploaded image URLs, index for index with nomalhasList. A photo whose upload is pending or
	 * failed holds null.
	 */
	ArrayList<String> uploadList = new ArrayList<String>();
	/**
	 * Position comes from the grid; because the null add cell is always last, a photo's grid
	 * position equals its index in nomalhasList.
	 */
	private UploadImagesAdapter.MyClickListener mListener = new UploadImagesAdapter.MyClickListener() {
		@Override
		public void myOnClick(final int position, final View v) {
			// Runs on the UI thread, which owns the adapter's list and the upload callbacks.
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Removing at the same index from both lists keeps uploadList aligned with
					// nomalhasList. Example: photos p0, p1, p2 and a delete at 1 leave p0, p2 and
					// a grid of p0, p2, null.
					nomalhasList.remove(position);

					uploadList.remove(position);
					if(nomalhasList != null && nomalhasList.size()>0){
						hasList.clear();
						hasList.addAll(nomalhasList);
						if(hasList.size()<9){
							hasList.add(null);
						}
					}else{
						hasList.clear();
						hasList.add(null);
					}
					handler.sendEmptyMessage(2);
				}
			});

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_diary_layout);
		post_id = getIntent().getStringExtra("post_id");
		initCommonView();

		// nomalhasList is still empty when the activity is created, so the grid starts with only
		// the add cell.
		if(nomalhasList != null && nomalhasList.size()>0){
			hasList.addAll(nomalhasList);
			if(nomalhasList.size()<9){
				hasList.add(null);
			}
		}else{
			hasList.add(null);
		}
		imagesAdapter = new UploadImagesAdapter(UpdateDiaryAct.this, gridview, hasList,mListener);
		gridview.setAdapter(imagesAdapter);
	}
	private void initCommonView() {
		title_back_layout = (LinearLayout) findViewById(R.id.title_back_layout);
		title_back_layout.setOnClickListener(this);
		title_more_layout = (LinearLayout) findViewById(R.id.title_more_layout);
		title_more_layout.setOnClickListener(this);

		diary_content_tv = (EditText) findViewById(R.id.diary_content_tv);

		gridview = (GridView) findViewById(R.id.post_add_gvimg);
		// Every cell, photo or add cell, opens the source chooser rather than a preview.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CreateDialog();
			}
		});
	}

	/**
	 * Uploads the photo at index and, on success, chains to the next photo still without a URL.
	 * Uploads therefore run one at a time in list order and stop at the first failure. The index
	 * must be below nomalhasList.size().
	 */
	private void sendPic(final int index) {
		if(NetWork.isConnect(getApplicationContext())){
			HashMap<String, String> params = new HashMap<String, String>();
			final PhotoInfo photo = nomalhasList.get(index);
			final String path = photo.getPath_absolute();
			File file = new File(path);
			MultiPartRequest mpr = new MultiPartRequest("http://api.service.example/post/upload_img", mContext, new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error leaves the photo's slot null, so the chain stops and saving
					// stays blocked until another addPhotos call retries it.
					Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
					title_more_layout.setEnabled(true);
				}	
			}, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject json = new JSONObject(response.toString());
						if(json.optString("code").equals("1")){
							final String surl = json.optString("surl");
							// The URL goes to the photo's current place, as photos may have been
							// deleted or added while it uploaded.
							int slot = nomalhasList.indexOf(photo);
							if(slot >= 0){
								uploadList.set(slot, surl);
							}
							// Takes the first slot still holding null, which may be an earlier
							// failed photo rather than the next index.
							int next = uploadList.indexOf(null);
							if(next >= 0){
								sendPic(next);
							}
						}else {
							// A code other than "1" also leaves the slot null and stops the chain.
							Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
						}
						title_more_layout.setEnabled(true);
					} catch (JSONException e) {
						 title_more_layout.setEnabled(true);
						e.printStackTrace();
					}
				}	
			}, "file", file, params);
			requestQueue.add(mpr);
		}else{
			title_more_layout.setEnabled(true);
			Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser is dismissed for any returning result, including a cancelled camera or
		// picker.
		if (dialog!=null) {
			dialog.dismiss();
		}
		if (requestCode==112) {

			String sdState = Environment.getExternalStorageState();
			// With external storage not mounted the captured photo is ignored.
			if(!sdState.equals(android.os.Environment.MEDIA_MOUNTED)){
				Log.d("Tag", "sd card unmount");
			}else{
				// capturePath was set in CreateDialog before the camera started; the file is
				// missing if the camera saved nothing.
				if(!StringUtils.isEmpty(capturePath)) {
					final File photoFile = new File(capturePath);
					if (photoFile.exists()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Compression runs off the UI thread; an empty result path drops
								// the photo without a message.
								String path = Utils.compressPic(capturePath);
								if(!StringUtils.isEmpty(path)){//不为null
									PhotoInfo photoInfo = new PhotoInfo();
									photoInfo.setPath_absolute(path);
									photoInfo.setPath_file("file://" + path);
									ArrayList<PhotoInfo> addList = new ArrayList<PhotoInfo>();
									addList.add(photoInfo);
									addPhotos(addList);
								}
							}
						}).start();
					}
				}
			}
		}else if(requestCode == 100){//从相册选择返回
			if(data != null){

				new Thread(new Runnable() {
					@Override
					public void run() {
						@SuppressWarnings("unchecked")
						ArrayList<PhotoInfo> returnList = (ArrayList<PhotoInfo>) data.getSerializableExtra("data");
						ArrayList<PhotoInfo> addList = new ArrayList<PhotoInfo>();
						if(returnList != null && returnList.size()>0){
							for (int i = 0; i < returnList.size(); i++) {
								PhotoInfo photoinfo = new PhotoInfo();
								String path = Utils.compressPic(returnList.get(i).getPath_absolute());
								// A photo that fails to compress is removed and i is stepped back,
								// so the entry that shifts into position i is not skipped.
								if(StringUtils.isEmpty(path)){
									returnList.remove(i);
									i--;
									continue;
								}
								photoinfo.setPath_absolute(path);
								photoinfo.setPath_file("file://" + path);
								addList.add(photoinfo);
							}
						}
						// An empty list still reaches addPhotos, which then only retries the first
						// photo without a URL, if there is one.
						addPhotos(addList);
					}
				}).start();
			}
		}
	}

	/**
	 * Called from the compress threads: on the UI thread, adds the photos, gives each an empty URL
	 * slot, uploads the first photo without a URL and refreshes the grid.
	 */
	private void addPhotos(final ArrayList<PhotoInfo> addList) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				nomalhasList.addAll(addList);
				if(nomalhasList.size()>0){
					hasList.clear();
					hasList.addAll(nomalhasList);
					if(nomalhasList.size()<9){
						hasList.add(null);
					}
					// One null slot per added photo keeps uploadList the same length as
					// nomalhasList.
					for (int i = 0; i < addList.size(); i++) {
						uploadList.add(null);
					}
					// Picks the first missing URL, so a failed earlier upload is retried before
					// the new photos.
					int next = uploadList.indexOf(null);
					if(next >= 0){
						sendPic(next);
					}
					handler.sendEmptyMessage(2);
				}
			}
		});
	}
	private void updateDiary(final String imgsString) {
		if(NetWork.isConnect(getApplicationContext())){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("post_id", post_id);

			// Text is trimmed first; blank or whitespace-only content is refused and the save
			// button re-enabled so the user can edit and retry.
			if(StringUtils.isEmpty(diary_content_tv.getText().toString().trim())){
				title_more_layout.setEnabled(true);
				Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				params.put("content", diary_content_tv.getText().toString().trim());
				// img is left out only for an empty string; onClick passes "[]" when there are no
				// photos, so that case still sends img and clears the images.
				if (!TextUtils.isEmpty(imgsString)) {
					params.put("img", imgsString);
				}
				PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.POST,mContext,
						"http://api.service.example/post/update_rec",params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if(response.optString("code").equals("1")){
							// A non-empty value other than "0" plays AnimDialog, which sends
							// message 1 itself when it ends; otherwise message 1 is sent at once.
							final String integral = response.optString("integral");
							if (!StringUtils.isEmpty(integral) && !"0".equals(integral)) {
								AnimDialog(integral);
							}else{
								handler.sendEmptyMessage(1);
							}
						}else{
							Toast.makeText(getApplicationContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
						}
						// Reached for every response, including failure codes where the server's
						// msg is shown, so the user can save again.
						title_more_layout.setEnabled(true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
						title_more_layout.setEnabled(true);
					}
				}, false);
				requestQueue.add(jsonObjectRequest);
			}
		}else{
			title_more_layout.setEnabled(true);
			Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Shows a full-screen, non-cancelable dialog: the frame animation runs for 1800 ms, then
	 * "+text" (for example "+5") animates in for 500 ms, after which message 1 finishes the
	 * activity, about 2.3 seconds in all.
	 */
	private void AnimDialog(final String text) {
		final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
		View view = LayoutInflater.from(mContext).inflate(R.layout.anim_dialog, null);
		final TextView increase_integral_tv = (TextView) view.findViewById(R.id.increase_integral_tv);
		increase_integral_tv.setVisibility(View.GONE);
		dialog.setContentView(view);
		dialog.setCancelable(false);// 点击空白处不取消
		view.setBackgroundResource(R.anim.increase_gold_anim);// 设置动画背景
		AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();// 获取动画Drawable 对象
		animationDrawable.start();// 开始动画
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				increase_integral_tv.setText("+"+text);
				increase_integral_tv.setVisibility(View.VISIBLE);
				final Animation increase_anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_sign);// 获取动画
				increase_integral_tv.setAnimation(increase_anim);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						increase_integral_tv.setVisibility(View.GONE);
						handler.sendEmptyMessage(1);
						dialog.dismiss();
					}
				}, 500);
			}
		}, 1800);
		// The cast needs mContext to be this Activity; the window is sized to the whole display.
		WindowManager wm = ((Activity) mContext).getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.height = d.getHeight();
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
		dialog.show();
	}
	private Dialog dialog = null;
	private String capturePath = null;
	/**
	 * Holds the number of photos already attached, set just before the picker opens; being static,
	 * it can be read without an instance.
	 */
	public static int isSelected;//已经选中个数
	@SuppressWarnings("deprecation")
	private void CreateDialog() {
		dialog = new Dialog(this, R.style.MyDialogStyleBottom);
		View view = LayoutInflater.from(this).inflate(R.layout.choose_dialog, null);
		Button photo = (Button) view.findViewById(R.id.photo);
		Button choose = (Button) view.findViewById(R.id.choose);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		dialog.setContentView(view);
		photo.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent camarer = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Each capture gets a new timestamped file in the pic folder; capturePath is a
				// field because onActivityResult reads it after the camera returns.
				String out_file_path = Utils.getSDCardPath() + File.separator + "pic" + File.separator; // 拍照图片存放目录
				File dir = new File(out_file_path);
				if (!dir.exists()) { dir.mkdirs(); }
				capturePath = out_file_path + System.currentTimeMillis() + ".jpg";// 创建拍照文件！
				camarer.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));// 相机拍照后的图片保存路径
				camarer.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.7);// 拍摄质量
				startActivityForResult(camarer, 112);			
		}});
		choose.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				//选择照片！
				Intent intent = new Intent(UpdateDiaryAct.this,SelectPhotoActivity.class);
				// Records how many photos are already attached before the picker starts, or 0 when
				// there are none.
				if(nomalhasList != null && nomalhasList.size()>0){
					isSelected = nomalhasList.size();
				}else{
					isSelected = 0;
				}
				startActivityForResult(intent,100);
		}});
		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
		}});
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
	}
	/**
	 * Appends each URL as an object followed by a comma, and at the last item adds it without a
	 * comma and wraps the whole string in brackets. Example: URLs a and b give
	 * [{"url":"a"},{"url":"b"}]; an empty list gives an empty string.
	 */
	private String listToString(){
		String img = "";
		if(uploadList != null && uploadList.size()>0){
			for (int i = 0; i < uploadList.size(); i++) {
				if(i==uploadList.size()-1){
					img += "{\"url\":\"" + uploadList.get(i) + "\"}";
					img = "[" + img + "]";
				}else{
					img += "{\"url\":\"" + uploadList.get(i) + "\"}"+",";
				}
			}
			return img;
		}else{
			return img;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_layout:
			DeviceManager.hideSoftInputMode(mContext, diary_content_tv);
			// Leaving returns the same result code 111 as a successful save.
			setResult(111);
			finish();
			break;
		case R.id.title_more_layout:
			DeviceManager.hideSoftInputMode(mContext,diary_content_tv);
			// A photo whose upload is pending or failed has no URL yet, and saving now would drop it.
			if(uploadList.contains(null)){
				Toast.makeText(mContext, "图片未全部上传成功", Toast.LENGTH_SHORT).show();
				return;
			}
			// Disabled while a save is in flight; every exit path of updateDiary turns it back on,
			// as does message 2.
			title_more_layout.setEnabled(false);
			String img = "";
			// With no photos "[]" is sent, since listToString would return an empty string, which
			// updateDiary would leave out.
			if(nomalhasList != null && nomalhasList.size()>0){
				img = listToString();
			}else{
				img = "[]";
			}
			updateDiary(img);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page end and start are paired across onPause and onResume under the same page
		// name.
		MobclickAgent.onPageEnd("UpdateDiaryAct");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UpdateDiaryAct");
		MobclickAgent.onResume(this);
	}
}
