/*
 * Edits one part of an article, a text body plus photos, and writes it into the static
 * SendPostActivity.jsonArray and partsInfo lists. It writes at the index passed as the "position"
 * extra, or appends a new part when there is none. Photos come from the camera or a picker screen,
 * are compressed on worker threads, and are shown in a grid whose list is rebuilt from
 * nomalhasList and refreshed through the handler. Saving uploads the photos one at a time,
 * starting each request from the previous response, then builds the part's JSON, stores it and
 * finishes with result code 111.
 */
package com.ixvizo.pfys.ui.circle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.UploadImagesAdapter;
import com.ixvizo.pfys.bean.PhotoInfo;
import com.ixvizo.pfys.face.FaceRelativeLayout;
import com.ixvizo.pfys.request.MultiPartRequest;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EditArticlePartAct extends BaseActivity implements OnClickListener {
	private LinearLayout title_back_layout;
	private LinearLayout title_more_layout;
	private TextView post_article_delete;
	private EditText post_article_content;
	private android.widget.EditText et_sendmessage;

	private GridView gridview;
	UploadImagesAdapter imagesAdapter = null;
	/**
	 * Created on the main thread, so worker threads post here to touch views. What 2 builds or
	 * refreshes the grid adapter after hasList has changed; what 1 deletes the temp directory
	 * under the SD card path and shows a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Utils.DeleteFile(new File((Utils.getSDCardPath()
						+ File.separator + "temp" + File.separator)));
				Toast.makeText(getApplicationContext(), "发贴成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (imagesAdapter != null) {
					imagesAdapter.notifyDataSetChanged();
				} else {
					imagesAdapter = new UploadImagesAdapter(EditArticlePartAct.this,
							gridview, hasList, mListener);
					gridview.setAdapter(imagesAdapter);
				}
				// Recomputes the grid height after the item count changes, passing 4 to the
				// helper.
				ToolsManager.setGridViewHeightBasedOnChildren(gridview, 4);
				break;
			}
		}
	};

	/**
	 * Index into the shared lists, kept as a string; null or empty means a new part that will be
	 * appended.
	 */
	String clickposition;
	private FaceRelativeLayout mFaceRelativeLayout;// 表情布局
	private ImageButton face_ib;
	private TextView send_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_article_layout);
		clickposition = getIntent().getStringExtra("position");
		initCommonView();
		// For an existing part, the content and image URLs come from the shared JSON array entry,
		// whose "img" value is a JSON array string of objects with a "url" key.
		if(!StringUtils.isEmpty(clickposition)){
			try {
				JSONObject obj = SendPostActivity.jsonArray.optJSONObject(Integer.valueOf(clickposition));
				post_article_content.setText(obj.optString("content","")); 
				// A missing "img" key yields an empty string, which the JSONArray constructor
				// rejects with JSONException; the catch then skips the URLs, but the photo list
				// below is still copied.
				JSONArray array = new JSONArray(obj.optString("img"));
				if(array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						uploadList.add(array.getJSONObject(i)
								.optString("url"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			// This takes a copy of the list held in partsInfo, so adding or removing photos here
			// changes the shared entry only when setResultData saves the part.
			nomalhasList = new ArrayList<PhotoInfo>(SendPostActivity.partsInfo.get(Integer.valueOf(clickposition)));
		}
		// Builds the grid list from the photos plus one trailing null while there are fewer than
		// 9, e.g. 3 photos give 4 entries and 9 photos give exactly 9.
		if (nomalhasList != null && nomalhasList.size() > 0) {
			hasList.addAll(nomalhasList);
			if(nomalhasList.size()<9){
				hasList.add(null);
			}
		} else {
			hasList.add(null);
		}
		imagesAdapter = new UploadImagesAdapter(this, gridview, hasList,
				mListener);
		gridview.setAdapter(imagesAdapter);
	}

	private void initCommonView() {
		// The layout's own message field is hidden, then the static
		// FaceRelativeLayout.et_sendmessage is pointed at this activity's content field, so code
		// using that static field acts on this editor.
		et_sendmessage = FaceRelativeLayout.et_sendmessage;
		et_sendmessage.setVisibility(View.GONE);
		title_back_layout = (LinearLayout) findViewById(R.id.title_back_layout);
		title_back_layout.setOnClickListener(this);
		title_more_layout = (LinearLayout) findViewById(R.id.title_more_layout);
		title_more_layout.setOnClickListener(this);
		post_article_delete = (TextView) findViewById(R.id.post_article_delete);
		post_article_delete.setOnClickListener(this);
		post_article_content = (EditText) findViewById(R.id.post_article_content);
		post_article_content.setOnFocusChangeListener(focusListener);
		FaceRelativeLayout.et_sendmessage = post_article_content;
		et_sendmessage = FaceRelativeLayout.et_sendmessage;
		// Any touch shows the face layout; on a press, an open panel is hidden and the keyboard
		// brought back. Returning false lets the EditText still handle the touch itself.
		post_article_content.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mFaceRelativeLayout.setVisibility(View.VISIBLE);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					face_ib.setBackgroundResource(R.drawable.reply_style_face);
					if (FaceRelativeLayout.view.getVisibility() == View.VISIBLE) {
						FaceRelativeLayout.view.setVisibility(View.GONE);
						DeviceManager.showSoftInputMode(mContext,
								post_article_content);
					}
				}
				return false;
			}
		});
		gridview = (GridView) findViewById(R.id.post_add_gvimg);
		// Any grid cell opens the photo source chooser after the keyboard and panel are closed;
		// removal of a photo comes through mListener instead.
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				closeSoftWindow();
				CreateDialog();
			}

		});

		mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		mFaceRelativeLayout.setVisibility(View.GONE);
		send_tv = FaceRelativeLayout.send_tv;
		send_tv.setVisibility(View.GONE);
		face_ib = FaceRelativeLayout.face_ib;
		// Toggles between the panel and the soft keyboard, swapping the button background to match
		// the current state.
		face_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FaceRelativeLayout.view.getVisibility() == View.VISIBLE) {
					FaceRelativeLayout.view.setVisibility(View.GONE);
					DeviceManager.showSoftInputMode(mContext, et_sendmessage);
					face_ib.setBackgroundResource(R.drawable.reply_style_face);
				} else {
					DeviceManager.hideSoftInputMode(mContext, et_sendmessage);
					FaceRelativeLayout.view.setVisibility(View.VISIBLE);
					face_ib.setBackgroundResource(R.drawable.reply_style_keyboard);
				}

			}
		});
	}

	/**
	 * Hides the face layout and its panel, resets the button icon and hides the keyboard; called
	 * before the chooser, saving, deleting and leaving.
	 */
	private void closeSoftWindow() {
		mFaceRelativeLayout.setVisibility(View.GONE);
		// 隐藏表情布局
		FaceRelativeLayout.view.setVisibility(View.GONE);
		face_ib.setBackgroundResource(R.drawable.reply_style_face);
		DeviceManager.hideSoftInputMode(mContext, post_article_content);
	}

	/**
	 * Shows the face layout only while the content field has focus.
	 */
	OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mFaceRelativeLayout.setVisibility(View.VISIBLE);
			} else {
				mFaceRelativeLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * nomalhasList holds the photos actually being edited, hasList is the grid's copy with an
	 * optional trailing null, and uploadList collects remote image URLs for the saved JSON.
	 */
	ArrayList<PhotoInfo> nomalhasList = new ArrayList<PhotoInfo>();
	ArrayList<PhotoInfo> hasList = new ArrayList<PhotoInfo>();
	ArrayList<String> uploadList = new ArrayList<String>();
	/**
	 * position is a grid index; since hasList begins with nomalhasList in the same order, it is
	 * also the index into nomalhasList. The list changes on a new thread and the grid is refreshed
	 * through message 2.
	 */
	private UploadImagesAdapter.MyClickListener mListener = new UploadImagesAdapter.MyClickListener() {
		@Override
		public void myOnClick(final int position, View v) {
			new Thread(new Runnable() {
				public void run() {
					nomalhasList.remove(position);
					if (nomalhasList != null && nomalhasList.size() > 0) {
						hasList.clear();
						hasList.addAll(nomalhasList);
						if (hasList.size() < 9) {
							hasList.add(null);
						}
					} else {
						hasList.clear();
						hasList.add(null);
					}
					handler.sendEmptyMessage(2);
				}
			}).start();

		}
	};

	/**
	 * The chooser dialog, dismissed whenever any activity result returns.
	 */
	private Dialog dialog = null;
	/**
	 * The file the camera was asked to write, set just before the camera is launched and read back
	 * when request 112 returns.
	 */
	private String capturePath = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (dialog != null) {
			dialog.dismiss();
		}
		// 112 is the camera request started from the chooser; without mounted storage or a
		// recorded path, nothing is added.
		if (requestCode == 112) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.d("Tag", "sd card unmount");
				return;
			}
			if (StringUtils.isEmpty(capturePath)) {
				return;
			}
			File file = new File(capturePath);
			if (file != null && file.exists()) {
				new Thread(new Runnable() {
					public void run() {
						// Compression yields a new path; an empty result drops the photo without
						// refreshing the grid.
						String path = Utils.compressPic(capturePath);
						if (!StringUtils.isEmpty(path)) {
							PhotoInfo photoInfo = new PhotoInfo();
							photoInfo.setPath_absolute(path);
							photoInfo.setPath_file("file://" + path);
							nomalhasList.add(photoInfo);
							if (nomalhasList != null && nomalhasList.size() > 0) {
								hasList.clear();
								hasList.addAll(nomalhasList);
								if(nomalhasList.size()<9){
									hasList.add(null);
								}
								handler.sendEmptyMessage(2);
							}
						}
					}
				}).start();
			}
		} else if (requestCode == 100 && data != null) {
			// 100 is the picker request; its result carries an ArrayList of PhotoInfo under
			// "data".
			new Thread(new Runnable() {
				public void run() {
					ArrayList<PhotoInfo> returnList = (ArrayList<PhotoInfo>) data
							.getSerializableExtra("data");
					if (returnList != null && returnList.size() > 0) {
						for (int i = 0; i < returnList.size(); i++) {
							PhotoInfo photoinfo = new PhotoInfo();
							String path = Utils.compressPic(returnList.get(i)
									.getPath_absolute());
							// A photo that fails to compress is removed from returnList, and i is
							// stepped back so the next entry, now at the same index, is not
							// skipped.
							if (StringUtils.isEmpty(path)) {
								returnList.remove(i);
								i--;
								continue;
							}
							photoinfo.setPath_absolute(path);
							photoinfo.setPath_file("file://" + path);
							nomalhasList.add(photoinfo);
						}
					}
					if (nomalhasList != null && nomalhasList.size() > 0) {
						hasList.clear();
						hasList.addAll(nomalhasList);
						if(nomalhasList.size()<9){
							hasList.add(null);
						}
						handler.sendEmptyMessage(2);
					}
				}
			}).start();
		}
	}

	/**
	 * Bottom-anchored dialog with camera, picker and cancel buttons, stretched to the full display
	 * width.
	 */
	private void CreateDialog() {
		dialog = new Dialog(this, R.style.MyDialogStyleBottom);
		View view = LayoutInflater.from(this).inflate(R.layout.choose_dialog,
				null);
		Button photo = (Button) view.findViewById(R.id.photo);
		Button choose = (Button) view.findViewById(R.id.choose);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		dialog.setContentView(view);
		photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent camarer = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The capture is written under a "pic" directory on the SD card path, created if
				// absent, with a file name taken from the current time in milliseconds.
				String out_file_path = Utils.getSDCardPath()
						+ File.separator + "pic" + File.separator;
				File dir = new File(out_file_path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				capturePath = out_file_path
						+ System.currentTimeMillis() + ".jpg";
				camarer.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(capturePath)));
				camarer.putExtra(
						MediaStore.EXTRA_VIDEO_QUALITY, 0.7);
				startActivityForResult(camarer,
						112);
			}
		});
		choose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditArticlePartAct.this,
						SelectPhotoActivity.class);
				// isSelected records how many photos are already in the part at the moment the
				// picker opens.
				if (nomalhasList != null && nomalhasList.size() > 0) {
					isSelected = nomalhasList.size();
				}else{
					isSelected = 0;
				}
				startActivityForResult(intent, 100);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth();

		dialog.getWindow().setAttributes(p);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
	}
	private String img;
	/**
	 * Builds a JSON array string from uploadList by appending to img, which onClick resets to ""
	 * first; the last element adds the brackets. For URLs a and b, img is {"url":"a"}, after the
	 * first step and [{"url":"a"},{"url":"b"}] after the second. It then saves through
	 * setResultData, which finishes the activity, before returning.
	 */
	private String listToString(){
		if (uploadList != null && uploadList.size() > 0) {
			for (int i = 0; i < uploadList.size(); i++) {
				if(i == uploadList.size()-1){
					img += "{\"url\":\"" + uploadList.get(i)
							+ "\"}";
					  img = "[" + img+"]";
				}else{
					img += "{\"url\":\""
							+ uploadList.get(i) + "\"},";
				}
			}
		}
		setResultData();
		return img;
	}
	/**
	 * Content is escaped with JSONObject.quote while img is inserted as is, so img must already be
	 * valid JSON such as "[]". With an index, that entry is replaced in both shared lists, keeping
	 * them aligned; otherwise the part is appended to both. In every case the progress dialog
	 * closes and the activity finishes with 111.
	 */
	private void setResultData(){
		String data = "{\"content\":"
				+ JSONObject.quote(post_article_content.getText().toString()
						.trim()) + ",\"img\":"+img+"}";
		if(!StringUtils.isEmpty(clickposition)){
			try {
				int index = Integer.valueOf(clickposition);
				SendPostActivity.jsonArray.put(index,new JSONObject(data));
				SendPostActivity.partsInfo.set(index,nomalhasList);
			} catch (JSONException e) {
				progressDialog.cancel();
				e.printStackTrace();
			}
		}else{
			try {
				SendPostActivity.jsonArray.put(new JSONObject(data));
				SendPostActivity.partsInfo.add(nomalhasList);
			} catch (JSONException e) {
				progressDialog.cancel();
				e.printStackTrace();
			}
		}
		progressDialog.cancel();
		setResult(111);
		finish();
		
	}
	
	
	/**
	 * Uploads the photo at index. On code "1" it stores the returned URL and size in that
	 * PhotoInfo, adds "surl" to uploadList and starts the next upload, so requests run in order
	 * and uploadList follows nomalhasList. After the last one, listToString saves the part. Any
	 * failure closes the progress dialog and stops the chain without saving.
	 */
	private void sendPic(final int index) {
		if (NetWork.isConnect(getApplicationContext())) {
			HashMap<String, String> params = new HashMap<String, String>();
			String path = nomalhasList.get(index).getPath_absolute();
			File file = new File(path);
			MultiPartRequest mpr = new MultiPartRequest("http://api.skinclinic.example/post/upload_img",
					mContext, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(getApplicationContext(), "保存失败！",
							Toast.LENGTH_SHORT).show();
					progressDialog.cancel();
				}
			}, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject json = new JSONObject(response.toString());
						if (json.optString("code").equals("1")) {
							String surl = json.optString("surl");
							String url = json.optString("url");
							nomalhasList.get(index).setPath_file(url);
							nomalhasList.get(index).setWidth(json.optString("width"));
							nomalhasList.get(index).setHeight(json.optString("height"));
							uploadList.add(surl);
							if (index != nomalhasList.size() - 1) {
								sendPic(index + 1);
							} else {
								img = listToString();
							}
						} else {
							progressDialog.cancel();
							Toast.makeText(getApplicationContext(), "保存失败！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						progressDialog.cancel();
						e.printStackTrace();
					}
				}
			}, "file", file, params);
			requestQueue.add(mpr);
		} else {
			progressDialog.cancel();
			Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
		}

	}
	ProgressDialog progressDialog = null;

	/**
	 * Not cancelable, so the user waits until a save succeeds or a failure path cancels it.
	 */
	private void showProgress() {
		progressDialog = ProgressDialog.show(mContext, "", "正在保存...");
		progressDialog.setCancelable(false);
	}
	public static int isSelected = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back leaves without saving, still with result 111.
		case R.id.title_back_layout:
			closeSoftWindow();
			setResult(111);
			finish();
			break;
		case R.id.title_more_layout:
			closeSoftWindow();
			// Empty or whitespace-only content stops the save before any upload.
			if(StringUtils.isEmpty(post_article_content.getText().toString().trim())){
				Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Resets the upload state so a retried save starts from an empty string and list.
			img = "";
			uploadList.clear();
			showProgress();
			if (nomalhasList != null && nomalhasList.size() > 0) {
				sendPic(0);
			} else {
				// Without photos, the part is saved at once with an empty image array.
				img = "[]";
				setResultData();
			}
			break;
		case R.id.post_article_delete:
			closeSoftWindow();
			post_article_content.setText("");
			nomalhasList.clear();
			uploadList.clear();
			hasList.clear();
			hasList.add(null);
			// Deleting an edited part also removes it from both shared lists at the same index.
			// The activity stays open with an empty editor, and a later save adds a new part.
			if(!StringUtils.isEmpty(clickposition)){
				int index = Integer.valueOf(clickposition);
				SendPostActivity.jsonArray.remove(index);
				SendPostActivity.partsInfo.remove(index);
				clickposition = null;
			}
			// Rebuilds the grid with only the null entry.
			handler.sendEmptyMessage(2);
			break;
		}
	}

	/**
	 * Asks whether to abandon the edit; confirming hides the keyboard and finishes with 111, while
	 * the negative button only closes the dialog.
	 */
	private void NoticeDialog() {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setIcon(android.R.drawable.ic_dialog_info);
		aBuilder.setMessage("是否放弃本次编辑?");
		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DeviceManager.hideSoftInputMode(mContext, post_article_content);
				setResult(111);
				finish();
			}
		});
		aBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		aBuilder.create();
		aBuilder.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page end here pairs with onPageStart in onResume under the same page name.
		MobclickAgent.onPageEnd("EditArticlePartAct"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("EditArticlePartAct"); 
		MobclickAgent.onResume(this);
	}
}
