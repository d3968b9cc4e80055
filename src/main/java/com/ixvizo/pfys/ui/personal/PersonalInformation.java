/*
 * Shows and edits the user's profile. onCreate reads a preference flag, binds the views and
 * fetches the profile, whose fields fill the form and seed both the avatar value and an
 * AddressBean. The avatar is replaced through a bottom dialog that starts the camera or a photo
 * picker; onActivityResult passes the chosen file to sendPic, which previews it, uploads it and
 * stores the returned URL in avatar. updateProfile then posts name, sex, age and that avatar
 * value, so a new picture is only saved if its upload succeeded first. The address row opens
 * AddressActivity and takes the edited bean back through the same result callback.
 */
package com.ixvizo.pfys.ui.personal;

import android.app.Dialog;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.MyspinnerAdapter;
import com.ixvizo.pfys.bean.AddressBean;
import com.ixvizo.pfys.bean.PhotoInfo;
import com.ixvizo.pfys.request.MultiPartRequest;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.circle.SelectPhotoActivity;
import com.ixvizo.pfys.utils.LogUtil;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.ShowWindowManager;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformation extends BaseActivity implements View.OnClickListener {

	private LinearLayout title_back_layout;

	private Button main_title_more_iv;
	private RoundImageView tiezi_author_iv;
	private EditText info_name_tv;
	private EditText info_iphone_tv;
	private TextView infor_address_tv;

	private TextView info_age_sp;

	private LinearLayout bottom_ll;

	private Button change_bt;
	
	private RadioButton info_sex_b, info_sex_g;
	
	private RadioGroup info_sex_rg;

	private boolean isModify = false;

	/**
	 * Index of the age label currently shown, passed to the popup so it opens on that entry.
	 */
	private int numSelect = 0;

	/**
	 * Profile object from the last successful load.
	 */
	private JSONObject user = null;

	/**
	 * Chooses which save control is visible; set in onCreate before findView reads it.
	 */
	private boolean isDoctor = false;

	/**
	 * Value sent as "avatar" on update: starts as the profile's "savatar" and is replaced by the
	 * upload's "surl" when that is non-empty.
	 */
	private String avatar;

	/**
	 * Receives message 1, which sendPic's upload listener posts after the server accepts the
	 * avatar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Avatar uploaded: clear the temporary compressed images
				String path = Utils.getSDCardPath() + File.separator + "temp" +File.separator;
				Utils.DeleteFile(new File(path));
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Built from the loaded profile and replaced by the address screen's result; stays null until
	 * the profile arrives.
	 */
	private AddressBean addressBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information);

		// True whenever the stored doctor value is anything other than "1", including empty.
		if (!"1".equals(PreferenceUtil.getInstance(mContext).getDoctor())) {
			isDoctor = true;
		}

		findView();
		loadData();

	}

	private void findView() {
		title_back_layout = ((LinearLayout) findViewById(R.id.title_back_layout));
		main_title_more_iv = (Button) findViewById(R.id.main_title_more_iv);
		tiezi_author_iv = (RoundImageView) findViewById(R.id.tiezi_author_iv);
		info_name_tv = ((EditText) findViewById(R.id.info_name_tv));
		info_iphone_tv = ((EditText) findViewById(R.id.info_iphone_tv));
		infor_address_tv = ((TextView) findViewById(R.id.infor_address_tv));
		info_age_sp = ((TextView) findViewById(R.id.info_age_sp));
		info_sex_b = (RadioButton) findViewById(R.id.info_sex_b);
		info_sex_g = (RadioButton) findViewById(R.id.info_sex_g);
		info_sex_rg = (RadioGroup) findViewById(R.id.info_sex_rg);

		bottom_ll = (LinearLayout) findViewById(R.id.bottom_ll);

		change_bt = (Button) findViewById(R.id.change_bt);

		// Exactly one save control is visible, and both route to updateProfile.
		if (isDoctor) {
			main_title_more_iv.setVisibility(View.GONE);
			bottom_ll.setVisibility(View.VISIBLE);
		} else {
			main_title_more_iv.setVisibility(View.VISIBLE);
			bottom_ll.setVisibility(View.GONE);
		}
		info_age_sp.setOnClickListener(this);
		title_back_layout.setOnClickListener(this);
		main_title_more_iv.setOnClickListener(this);

		tiezi_author_iv.setOnClickListener(this);

		infor_address_tv.setOnClickListener(this);

		change_bt.setOnClickListener(this);
	}

	private void loadData() {
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET,
				mContext, "http://api.dermapp.example/user/get_profile", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// "1" fills the form, "0" shows the empty page, "-1" shows the service
						// error page; any other code leaves the screen unchanged.
						if (response.optString("code").equals("1")) {
							try {
								user = new JSONObject(response.optString("user"));
								

								// The displayed image comes from "avatar", but "savatar" is what
								// gets resubmitted, so an update without a new upload echoes the
								// server's own value.
								avatar = user.optString("savatar");
								
								ToolsManager.imageLoader(mContext).displayImage(user.optString("avatar"),
										tiezi_author_iv, ToolsManager.getRoundImageViewOptions(mContext));
								info_name_tv.setText(user.optString("name"));
								// Sex 2 checks the girl button and 1 the boy button; any other
								// value leaves neither checked, which updateProfile then sends as
								// "".
								if(user.optInt("sex") == 2)
									info_sex_g.setChecked(true);
								else if(user.optInt("sex") == 1)
									info_sex_b.setChecked(true);
								String age = user.optString("age");
								// A blank age shows the first age label, so a later save sends
								// that label rather than "0".
								info_age_sp.setText(StringUtils
										.isEmpty(age) ? "14岁以下" : age);
								info_iphone_tv.setText(user.optString("phone"));

								addressBean = new AddressBean();
								addressBean.setName(user.optString("consignee"));
								addressBean.setPhone(user.optString("contact_tel"));
								addressBean.setAddress(user.optString("location"));
								addressBean.setDetailAddress(user.optString("address"));
								addressBean.setProvince(user.optString("province"));
								addressBean.setCity(user.optString("city"));
								addressBean.setArea(user.optString("area"));
								// The address line appears only when consignee, phone, location
								// and detail are all non-empty; location and detail are joined
								// without a separator.
								if(!StringUtils.isEmpty(addressBean.getName()) && !StringUtils.isEmpty(addressBean.getPhone()) && !StringUtils.isEmpty(addressBean.getAddress())
										&& !StringUtils.isEmpty(addressBean.getDetailAddress()))
								infor_address_tv.setText(user.optString("consignee")+","+user.optString("contact_tel")+"\n"+user.optString("location")+user.optString("address"));

								String txt_btn = user.optString("txt_btn");
								// The button text comes entirely from the server and is blank when
								// it sends none.
								change_bt.setText(StringUtils.isEmpty(txt_btn) ? "" : txt_btn);
								
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else if (response.optString("code").equals("0")) {
							setEmptyContent("个人资料", "没有找到相应内容", true);

						} else if (response.optString("code").equals("-1")) {
							setErrorContent("个人资料", getString(R.string.service_error), true);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						setErrorContent("个人资料", null, true);
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}
	
	private void updateProfile(){
		// An empty nickname stops here with a toast, and no request is sent.
		if(StringUtils.isEmpty(info_name_tv.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "昵称不能为空.", Toast.LENGTH_SHORT).show();
		}else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", info_name_tv.getText().toString().trim());
			String sex = "";
			if(info_sex_g.isChecked()){
				sex = "2";
			}else if(info_sex_b.isChecked()){
				sex = "1";
			}
			params.put("sex", sex);
			String age = info_age_sp.getText().toString().trim();
			// The age is sent as the displayed label text, or "0" when the view is blank.
			if(StringUtils.isEmpty(age))
				age = "0";
			params.put("age", age);
			params.put("avatar", avatar);
			
			PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.POST, mContext, "http://api.dermapp.example/user/update_profile", params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response.optString("code").equals("1")) {
								Utils.showToast(getApplicationContext(), response.optString("msg"));
								String integral = response.optString("integral");
								// Result code 100 is set before either branch, so the caller sees
								// it whether the screen closes now or after the dialog.
								setResult();
								// For example, integral "5" keeps the screen open and shows the
								// animated dialog with 5, while "" or "0" finishes at once.
								if(StringUtils.isEmpty(integral) || Integer.valueOf(integral) <= 0)
									finish();
								else Utils.AnimDialog(mContext, integral, true);
							} else {
								Toast.makeText(getApplicationContext(), "修改失败！", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(), "修改失败！", Toast.LENGTH_SHORT).show();
						}
					}, false);
			requestQueue.add(jsonObjectRequest);
		}
	}
	
	/**
	 * Gives the calling screen result code 100 after a successful save.
	 */
	private void setResult() {
		setResult(100);
	}
	
	private void sendPic(PhotoInfo photoInfo){
		// Without a connection only a toast is shown; the preview and avatar stay unchanged.
		if (NetWork.isConnect(getApplicationContext())) {
			HashMap<String, String> params = new HashMap<String, String>();

			String path = photoInfo.getPath_absolute();

			// The compressed copy is both previewed and uploaded, and the handler deletes the temp
			// directory after a successful upload.
			path = Utils.compressPic(path);

			File file = new File(path);
			// The preview appears before the upload finishes, so after a failure the new picture
			// stays visible while avatar keeps its old value.
			ToolsManager.imageLoader(mContext).displayImage("file://" + file, tiezi_author_iv,
					ToolsManager.getOptions(mContext));
			// Sends the compressed file as the multipart field "file", with no other form fields.
			MultiPartRequest mpr = new MultiPartRequest("http://api.dermapp.example/user/update_avatar", mContext,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(),
									"上传失败！",
									Toast.LENGTH_SHORT).show();
						}
					}, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject json = new JSONObject(response
										.toString());
								// A reply that is not JSON only prints a stack trace, with no
								// toast.
								if (json.optString("code").equals("1")) {
									String surl = json.optString("surl");
									if(!StringUtils.isEmpty(surl))
										avatar = surl;
									handler.sendEmptyMessage(1);
								}else {
									Toast.makeText(getApplicationContext(),
											"上传失败！",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, "file", file, params);

			requestQueue.add(mpr);
		} else {
			Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.main_title_more_iv:
			updateProfile();
			break;
		case R.id.title_back_layout:
			finish();
			break;

		case R.id.tiezi_author_iv:
			CreateDialog();
			break;

		case R.id.info_age_sp:
			final String[] ages = { "14岁以下",
					"15-20岁", "20-25岁", "25-30岁", "30-35岁", "35-40岁",
					"40-45岁", "45-50岁", "50岁以上" };
			// The last matching label wins; with no match numSelect keeps its previous value,
			// which is 0 on the first open.
			for (int i = 0; i < ages.length; i++) {
				if(info_age_sp.getText().equals(ages[i])){
					numSelect = i;
				}
			}
			MyspinnerAdapter adapter = new MyspinnerAdapter(mContext, ages);
			ShowWindowManager.showWindowByTextView(mContext, info_age_sp, adapter, numSelect);
			break;
		case R.id.infor_address_tv:
			Intent intent = new Intent(this, AddressActivity.class);
			// Before the profile has loaded, the address screen opens with no bean to edit.
			if(addressBean != null){
				intent.putExtra("addressBean", addressBean);
			}
			startActivityForResult(intent, 1);
			break;

		case R.id.change_bt:
			 updateProfile();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning screen closes the photo dialog; for address results the dialog may never
		// have been created, hence the null check.
		if (dialog != null) {
			dialog.dismiss();
		}
		// 112 is the camera, 100 the photo picker and 1 the address screen, matching the
		// startActivityForResult calls.
		if (requestCode == 112) {
			// Camera result: the photo was written to capturePath
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.d("Tag", "sd card unmount");
				return;
			} else {
				// A cancelled capture leaves no file at capturePath, so the method returns quietly
				// without uploading.
				if (StringUtils.isEmpty(capturePath)
						|| !new File(capturePath).exists()) {
					return;
				}
			}
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setPath_absolute(capturePath);

			photoInfo.setPath_file("file://" + capturePath);

			sendPic(photoInfo);
			
		} else if (requestCode == 100) {
			if (data != null) {
				@SuppressWarnings("unchecked")
				ArrayList<PhotoInfo> returnList = (ArrayList<PhotoInfo>) data
						.getSerializableExtra("data");
				if (returnList != null && returnList.size() > 0) {
					PhotoInfo photoInfo = returnList.get(0);
					
					sendPic(photoInfo);
				}

			}
		} else if (requestCode == 1 && data != null) {
			addressBean = (AddressBean) data.getSerializableExtra("result");
			// Unlike the profile load, this shows the address without checking that its parts are
			// non-empty.
			infor_address_tv.setText(addressBean.getName() + "," + addressBean.getPhone() + "\n" + addressBean.getAddress() + addressBean.getDetailAddress());
			
			
			LogUtil.e("PFYS", addressBean.toString());
		}
	}
	
	
	private Dialog dialog = null;
	private String capturePath = null;
	/**
	 * Each call builds a fresh dialog and overwrites the field that onActivityResult and the
	 * cancel button dismiss.
	 */
	private void CreateDialog(){
		dialog = new Dialog(this, R.style.MyDialogStyleBottom);
		View view = myInflater.inflate(R.layout.choose_dialog, null);
		Button photo = (Button) view.findViewById(R.id.photo);
		Button choose = (Button) view.findViewById(R.id.choose);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		
		dialog.setContentView(view);
		
		photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent camarer = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String out_file_path = Utils.getSDCardPath() + File.separator
						+ "pic" + File.separator;
				File dir = new File(out_file_path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The camera returns no path, so this field is the only link between the capture
				// and the result handler; a millisecond timestamp keeps each capture's file name
				// distinct.
				capturePath = out_file_path + System.currentTimeMillis()
						+ ".jpg";
				camarer.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(capturePath)));
				camarer.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.7);
				startActivityForResult(camarer, 112);
			}
		});
		
		choose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(PersonalInformation.this,
						SelectPhotoActivity.class);
				startActivityForResult(intent, 100);
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// Full display width plus bottom gravity makes the dialog a sheet along the screen's lower
		// edge.
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		
		
		dialog.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page that onResume started under the same name; the start and end
		// calls must stay paired.
		MobclickAgent.onPageEnd("PersonalInformation");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PersonalInformation");
		MobclickAgent.onResume(this);
	}
}
