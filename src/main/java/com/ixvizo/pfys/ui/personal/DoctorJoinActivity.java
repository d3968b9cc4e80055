/*
 * Lets a user apply as a doctor by filling in five text fields and attaching two photos, an ID
 * photo and a badge or license. Tapping either image opens a bottom dialog that starts the camera
 * or a photo picker, using request codes 100/101 for the ID photo and 200/201 for the license.
 * onActivityResult compresses the chosen file on a worker thread and passes it to sendPic. On a
 * successful upload, sendPic stores the server's "surl" in credentials_url or license_url and
 * sends the full "url" to the handler, which shows the image on the main thread. The submit button
 * posts the form only after both URL fields are filled, so a photo counts only once its upload has
 * succeeded.
 */
package com.ixvizo.pfys.ui.personal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.PhotoInfo;
import com.ixvizo.pfys.request.MultiPartRequest;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.circle.SelectPhotoActivity;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.AutoClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorJoinActivity extends BaseActivity {

		private AutoClearEditText doctor_name;		//姓名编辑框
		private AutoClearEditText doctor_post;		//职位编辑框
		private AutoClearEditText doctor_hospital;  //所在医院编辑框
		private AutoClearEditText doctor_desc;      //所在科室编辑框

		private AutoClearEditText doctor_introduce; //自我介绍编辑框

		private ImageView credentials_iv;           //证件照
		private ImageView license_iv;               //胸牌/执照
		
		private Button credentials_delete_bt,license_delete_bt;			//删除证件照按钮,删除胸牌/执照按钮

		private Button commit_btn;					//提交按钮
		
		/**
		 * Each holds the "surl" value returned by the upload endpoint; null or empty means no
		 * uploaded photo, which blocks submission and is the state the delete buttons restore.
		 */
		private String credentials_url,license_url; //证件照URL, 胸牌/执照URL
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Restores the camera output path if the activity was recreated while the camera was
			// open; without it, the result handler would see an empty capturePath and return
			// without uploading.
			if (savedInstanceState != null) {
				capturePath = savedInstanceState.getString("capturePath");
			}
			setContentView(R.layout.doctor_join);
			findView();
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("capturePath", capturePath);
		}
		
		//初始化控件
		private void findView(){
			new TitleManager(this, "医生入驻", true, false, 0);
		
			doctor_name = (AutoClearEditText) findViewById(R.id.doctor_name);   //姓名编辑框
			doctor_post = (AutoClearEditText) findViewById(R.id.doctor_post);   //职位编辑框
			doctor_hospital = (AutoClearEditText) findViewById(R.id.doctor_hospital); //所在医院编辑框
			doctor_desc = (AutoClearEditText) findViewById(R.id.doctor_desc);   //所在科室编辑框
			doctor_introduce = (AutoClearEditText) findViewById(R.id.doctor_introduce); //自我介绍编辑框
			
			credentials_iv = (ImageView) findViewById(R.id.credentials_iv);
			credentials_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// CreateDialog only tests whether this string is empty, so any non-empty value
					// routes to the ID photo codes (100/101) and the empty string routes to the
					// license codes (200/201).
					CreateDialog("credentials");
				}
			});
			
			license_iv = (ImageView) findViewById(R.id.license_iv);
			license_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CreateDialog("");
				}
			});

			credentials_delete_bt = (Button) findViewById(R.id.credentials_delete_bt);
			// Stays hidden until an upload succeeds; handler case 0 makes it visible.
			credentials_delete_bt.setVisibility(View.GONE);
			credentials_delete_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					credentials_delete_bt.setVisibility(View.GONE);
					// Clearing the URL makes the submit check fail again until a new photo is
					// uploaded; the placeholder image is loaded back into the view.
					credentials_url = "";
					String path = "drawable://2130837721"; 
					ToolsManager.imageLoader(mContext).displayImage(path, credentials_iv, ToolsManager.getOptions(mContext));
				}
			});

			license_delete_bt = (Button) findViewById(R.id.license_delete_bt);
			license_delete_bt.setVisibility(View.GONE);
			license_delete_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					license_delete_bt.setVisibility(View.GONE);
					license_url = "";
					String path = "drawable://2130837721"; 
					ToolsManager.imageLoader(mContext).displayImage(path, license_iv, ToolsManager.getOptions(mContext));
				}
			});
			
			//点击提交资料
			commit_btn = (Button) findViewById(R.id.commit_btn);
			commit_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
						// Fields are trimmed only for this check, so whitespace-only input counts
						// as empty, but the untrimmed text is what goes into params. The checks
						// run in order (text, then ID photo, then license), so only the first
						// missing item is reported.
						if(TextUtils.isEmpty(doctor_name.getText().toString().trim()) ||
							TextUtils.isEmpty(doctor_post.getText().toString().trim()) ||
							TextUtils.isEmpty(doctor_hospital.getText().toString().trim()) ||
							TextUtils.isEmpty(doctor_desc.getText().toString().trim()) ||
							TextUtils.isEmpty(doctor_introduce.getText().toString().trim()) ){
						Utils.showToast(getApplicationContext(), "内容不能为空");
					}else if(StringUtils.isEmpty(credentials_url)){
						Utils.showToast(getApplicationContext(), "证件照不能为空！");
					}else if(StringUtils.isEmpty(license_url)){
						Utils.showToast(getApplicationContext(), "胸牌/执照不能为空！");
					}else{
					  // The progress dialog is shown before the request is queued, and both the
					  // success and error listeners cancel it.
					  showProgress();
					  HashMap<String, String> params = new HashMap<String, String>();  
					  params.put("name", doctor_name.getText().toString());
					  params.put("position", doctor_post.getText().toString());
					  params.put("hospital", doctor_hospital.getText().toString());
					  params.put("description", doctor_desc.getText().toString());
					  params.put("selfdesc", doctor_introduce.getText().toString());
					  params.put("self_img", credentials_url);
					  params.put("license_img",license_url );

					  PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.POST,mContext,
								"https://api.app.example/user/doctor_enter_v160",params,
								new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										String msg = response.optString("msg");
										// "code" is compared as the string "1". On success the
										// server's message is shown and the activity closes;
										// otherwise the message is shown and the form stays open
										// for another attempt.
										if(response.optString("code").equals("1")){
											Utils.showToast(getApplicationContext(), msg);
											finish();
										}else{
											Utils.showToast(getApplicationContext(), msg);
										}	
												
										progressDialog.cancel();	
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										Utils.showToast(getApplicationContext(), "提交失败");
										progressDialog.cancel();										
									}
								},false);
						  requestQueue.add(jsonObjectRequest);
					}
				}
			});
		}
		
		ProgressDialog progressDialog = null;
		private Dialog dialog = null;
		private String capturePath = null;
		ArrayList<PhotoInfo> nomalhasList = new ArrayList<PhotoInfo>();
		ArrayList<PhotoInfo> hasList = new ArrayList<PhotoInfo>();
		
		private void showProgress() { 
			progressDialog = ProgressDialog.show(mContext, "", "正在提交数据...");
			// Cancelable, so the user can dismiss it; the listeners still run and call cancel on
			// the already-dismissed dialog.
			progressDialog.setCancelable(true);
		}
		
		/**
		 * Uploads one compressed photo as the multipart part "file" with an empty params map.
		 * requestCode picks the slot: 100 and 101 fill the ID photo, and every other code (200,
		 * 201) fills the license. Without a network connection, it only shows a toast and cancels
		 * any progress dialog.
		 */
		private void sendPic(final PhotoInfo photoInfo,final int requestCode){
			if(NetWork.isConnect(getApplicationContext())){
				HashMap<String, String> params = new HashMap<String, String>();  
				File file = new File(photoInfo.getPath_absolute());
				MultiPartRequest  mpr = new MultiPartRequest("https://api.app.example/post/upload_img", mContext,
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (progressDialog != null) {
									progressDialog.cancel();
								}
								Utils.showToast(getApplicationContext(), "上传失败！");
							}
						}, new Response.Listener<String>() {
							@Override
							public void onResponse(String s) {
								try {
									JSONObject json = new JSONObject(s.toString());
									if(json.optString("code").equals("1")){
										// surl is kept for the form submission and url is used for
										// display. For example, requestCode 201 takes the else
										// branch, which sets license_url = surl and sends what = 1
										// with url.
										final String surl = json.optString("surl");
										final String url = json.optString("url");	
										
										//100/101为证件照，其余为胸牌/执照
										if(requestCode == 100 || requestCode == 101){
											credentials_url = surl;
											// The view update goes through the handler because
											// this listener can be reached from code started on a
											// worker thread, while image views must be changed on
											// the thread that owns the handler.
											Message msg = new Message();
											msg.what=0;
											msg.obj=url;
											handler.sendMessage(msg);
										}else{
											license_url = surl;
											Message msg = new Message();
											msg.what=1;
											msg.obj=url;
											handler.sendMessage(msg);
										}
									}else{
										if (progressDialog != null) {
											progressDialog.cancel();
										}
										Utils.showToast(getApplicationContext(), "上传失败！");
									}
								} catch (JSONException e) {
									if (progressDialog != null) {
										progressDialog.cancel();
									}
									Utils.showToast(getApplicationContext(), "上传失败！");
									e.printStackTrace();
								}
							}
				}, "file", file, params);
				requestQueue.add(mpr);
			}else{
				Utils.showToast(getApplicationContext(),"网络错误");
				if (progressDialog != null) {
					progressDialog.cancel();
				}
			}
		}
		
		/**
		 * Created by a field initializer, so it is bound to the thread that constructs the
		 * activity. what 0 shows the ID photo and its delete button, what 1 shows the license and
		 * its delete button, and what 2 deletes the "temp" directory under the SD card path.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				case 0:
					ToolsManager.imageLoader(mContext).displayImage((String)msg.obj, credentials_iv, ToolsManager.getOptions(mContext));
					credentials_delete_bt.setVisibility(View.VISIBLE);
					break;
					
				case 1:
					ToolsManager.imageLoader(mContext).displayImage((String)msg.obj, license_iv, ToolsManager.getOptions(mContext));
					license_delete_bt.setVisibility(View.VISIBLE);
					break;
					
				case 2:
					Utils.DeleteFile(new File(Utils.getSDCardPath()+File.separator+"temp"+File.separator));
					break;
					
				default:
					break;
				}
			}

		};
		
		/**
		 * Builds a full-width dialog pinned to the bottom of the screen. It is kept in a field so
		 * onActivityResult can dismiss it once the camera or picker returns.
		 */
		private void CreateDialog(final String type){
			dialog = new Dialog(this, R.style.MyDialogStyleBottom);
			View view  = LayoutInflater.from(this).inflate(R.layout.choose_dialog, null);
			Button photo = (Button) view.findViewById(R.id.photo);
			Button choose = (Button) view.findViewById(R.id.choose);
			Button cancel = (Button) view.findViewById(R.id.cancel);
			dialog.setContentView(view);
			photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent camarer = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);		
					String out_file_path = Utils.getSDCardPath() + File.separator + "pic" + File.separator; 
					File dir = new File(out_file_path);
					if (!dir.exists()) { 
						dir.mkdirs();
					}
					// A timestamped name gives each capture a new file. The path is kept in a
					// field because the result handler reads the photo from this path, not from
					// the returned Intent.
					capturePath = out_file_path + System.currentTimeMillis() + ".jpg";
					camarer.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(capturePath)));  
					camarer.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.7);
					if(!StringUtils.isEmpty(type)){
						startActivityForResult(camarer, 100);
					}else{
						startActivityForResult(camarer, 200);
					}
				}
			});
			choose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,SelectPhotoActivity.class);
					if(!StringUtils.isEmpty(type)){
						startActivityForResult(intent, 101);
					}else{
						startActivityForResult(intent, 201);
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			WindowManager wm = this.getWindowManager();
			Display d = wm.getDefaultDisplay();
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
			// Setting the width to the display width makes the dialog span the screen; the
			// attributes are applied before show.
			p.width = d.getWidth();    //宽度设置为屏幕 
			dialog.getWindow().setAttributes(p);     //设置生效
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.show();
		}
		
		@Override
		protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// The chooser dialog is dismissed on any result, including a cancelled one.
			if(dialog!=null){
				dialog.dismiss();
			}
			// resultCode is not checked: the ID slot is reset first (URL cleared, add image set,
			// delete hidden), and an upload starts only if the capture file exists.
			if(requestCode == 100){
				credentials_url = "";
				credentials_iv.setBackgroundResource(R.drawable.img_add);
				credentials_delete_bt.setVisibility(View.GONE);
				
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Log.d("Tag", "sd card unmount");
					return;
				}

				if (StringUtils.isEmpty(capturePath)) {
					return;
				}

				File f = new File(capturePath);
				if (f.exists()) {
					// Compression runs off the main thread. sendPic is then called from this
					// worker thread and only queues the request.
					new Thread(new Runnable() {

						@Override
						public void run() {
							String path = Utils.compressPic(capturePath);
							if (!StringUtils.isEmpty(path)) {
								PhotoInfo photoInfo = new PhotoInfo();
								photoInfo.setPath_absolute(path);
								photoInfo.setPath_file("file://" + path);
								sendPic(photoInfo,requestCode);
							}
						}
					}).start();
				}
			}else if(requestCode == 101){
				credentials_url = "";
				credentials_iv.setBackgroundResource(R.drawable.img_add);
				credentials_delete_bt.setVisibility(View.GONE);
				
				if(data==null){
					return;
				}
				new Thread(new Runnable() {

					public void run() {
						// The picker returns an ArrayList<PhotoInfo> under "data". A null or empty
						// list does nothing, and only the first entry is compressed and uploaded.
						ArrayList<PhotoInfo> returnList = (ArrayList<PhotoInfo>) data.getSerializableExtra("data");
						if (returnList != null && returnList.size() > 0) {
							PhotoInfo photoinfo = new PhotoInfo();
							String path = Utils.compressPic(returnList.get(0).getPath_absolute());
							if (!StringUtils.isEmpty(path)) {
								photoinfo.setPath_absolute(path);
								photoinfo.setPath_file("file://" + path);
								sendPic(photoinfo,requestCode);
							}
						}
					}
				}).start();
			}
			
			// This is a separate if, not an else-if, but 200/201 never overlap with 100/101, so at
			// most one branch handles a given result.
			if(requestCode == 200){
				license_url = "";
				license_iv.setBackgroundResource(R.drawable.img_add);
				license_delete_bt.setVisibility(View.GONE);
				
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Log.d("Tag", "sd card unmount");
					return;
				}

				if (StringUtils.isEmpty(capturePath)) {
					return;
				}

				File f = new File(capturePath);
				if (f.exists()) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							String path = Utils.compressPic(capturePath);
							if (!StringUtils.isEmpty(path)) {
								PhotoInfo photoInfo = new PhotoInfo();
								photoInfo.setPath_absolute(path);
								photoInfo.setPath_file("file://" + path);
								sendPic(photoInfo,requestCode);
							}
						}
					}).start();
				}
			}else if(requestCode == 201){
				license_url = "";
				license_iv.setBackgroundResource(R.drawable.img_add);
				license_delete_bt.setVisibility(View.GONE);
				
				// Same flow as code 101, but for the license slot; a null Intent (for example, a
				// cancelled picker) leaves the slot reset with no upload.
				if(data!=null){
					new Thread(new Runnable() {

						public void run() {
							ArrayList<PhotoInfo> returnList = (ArrayList<PhotoInfo>) data.getSerializableExtra("data");
							if (returnList != null && returnList.size() > 0) {
								PhotoInfo photoinfo = new PhotoInfo();
								String path = Utils.compressPic(returnList.get(0).getPath_absolute());
								if (!StringUtils.isEmpty(path)) {
									photoinfo.setPath_absolute(path);
									photoinfo.setPath_file("file://" + path);
									sendPic(photoinfo,requestCode);
								}
							}
						}
					}).start();
				}
			}
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			// Ends the analytics page and session here; this pairs with onPageStart and onResume
			// in onResume.
			MobclickAgent.onPageEnd("DoctorJoinActivity");
			MobclickAgent.onPause(this);
		}
		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("DoctorJoinActivity");
			MobclickAgent.onResume(this);
		}
}
