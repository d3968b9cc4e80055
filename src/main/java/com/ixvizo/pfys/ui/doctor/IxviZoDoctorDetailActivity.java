/*
 * Shows a doctor's profile page. onCreate binds the views and then fetches the doctor by the "pid"
 * intent extra; the response fills the hospital, doctor, share and post data before initData
 * pushes it into a list header and a post adapter. The follow, ask and dial controls start
 * disabled and are enabled again once the fetch returns, whether it succeeds or fails. Follow
 * state is kept in the pageinfo map under "is_follow": followDoctor updates it from the server
 * code and setAttentionStatus redraws the icon from it. All clicks go through one onClick switch
 * on the view id, and onResume/onPause report page timing to analytics.
 */
package com.ixvizo.pfys.ui.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.CirclePostAdapter;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.bean.DoctorBean;
import com.ixvizo.pfys.bean.HospitalBean;
import com.ixvizo.pfys.bean.ShareBean;
import com.ixvizo.pfys.bean.UserReplyBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IxviZoDoctorDetailActivity extends BaseActivity implements View.OnClickListener{

	private TitleManager mTitleManager;
	private Context mContext;
	/**
	 * id is the doctor id from the "pid" extra and is 0 when the extra is absent; page is reset to
	 * 1 on refresh, but neither limit nor page is sent with the request.
	 */
	private int id,limit=10,page=1;
	private TextView doctor_attention;
	private TextView doctor_question;
	private TextView dortor_tv_name;
	private TextView doctor_tv_lv;
	private TextView doctor_stil;
	private TextView doctor_spe;
	private TextView doctor_dis;
	private TextView doctor_post_num_tv;
	private TextView doctor_answer_tv;
	private TextView doctor_belike_num_tv;
	private ImageView doctor_img;
	private ImageView docotr_lv_img;
	private XListView circle_list;
	private CirclePostAdapter adapter;
	/**
	 * Built only when a fetch succeeds, so it is null until then; setAttentionStatus reads it and
	 * is reached only after that point.
	 */
	private HashMap<String, String> pageinfo;
	private HospitalBean hospitalbean;
	private DoctorBean doctorbean;
	private ShareBean shareBean;
	private ArrayList<CirclePostBean> arrayPList;
	private TextView doctor_intro;
	private LinearLayout doctor_bottom_layout;
	private RelativeLayout doctor_mobile_layout;
	private LinearLayout ll_more_post;
	private LayoutInflater myInflater;
	public static EditText reply_input_content;
	public static UserReplyBean userReply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);
		initView();
		loadData();
	}

	
	/**
	 * Needs doctorbean, hospitalbean, pageinfo and arrayPList, all set by loadData just before its
	 * single call. Each call builds a new adapter, so a refresh replaces the post list instead of
	 * appending to it.
	 */
	private void initData() {
		
		    doctor_bottom_layout.setVisibility(View.VISIBLE);
		    
			ToolsManager.imageLoader(mContext).displayImage(doctorbean.getAvatar(), doctor_img, ToolsManager.getRoundImageViewOptions(mContext));
			dortor_tv_name.setText(doctorbean.getName());
			doctor_tv_lv.setText(doctorbean.getPosition());
			doctor_stil.setText(hospitalbean.getTitle());
			doctor_spe.setText(doctorbean.getTag());
			docotr_lv_img.setBackgroundResource(R.drawable.doctor_lv_5);
			// Counts are ints appended to a text prefix, so a reply count of 12 shows the prefix
			// followed by "12".
			doctor_answer_tv.setText("解答"+doctorbean.getReply_count());
			doctor_post_num_tv.setText("文章"+doctorbean.getPost_count());
			doctor_belike_num_tv.setText(doctorbean.getBe_like_count()+"");
			doctor_intro.setText(doctorbean.getIntro());
			// The "more posts" row appears only when at least one post came back; nothing in this
			// method hides it again.
			if(arrayPList!=null&&arrayPList.size()>0){
				ll_more_post.setVisibility(View.VISIBLE);
		    }
			adapter = new CirclePostAdapter(IxviZoDoctorDetailActivity.this, arrayPList);
			circle_list.setAdapter(adapter);
			setAttentionStatus();
			
	}

	
	private void setAttentionStatus() {
		Drawable drawable;
		// is_follow is stored from optInt, so a missing field becomes "0"; the empty check guards
		// a null map value. "1" selects the followed icon, and any other number selects the
		// not-followed icon.
		if(!TextUtils.isEmpty(pageinfo.get("is_follow"))&&Integer.valueOf(pageinfo.get("is_follow"))==1){
		
			drawable= getResources().getDrawable(R.drawable.got_attention);
		}else{
		
		    drawable= getResources().getDrawable(R.drawable.no_attention);
		}
		// setCompoundDrawables draws with whatever bounds the drawable already has, so they are
		// set to its minimum size first or the icon may not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		doctor_attention.setCompoundDrawables(drawable, null, null, null);
		// Re-enables the button that onClick disabled before sending, so taps cannot queue a
		// second follow request while one is pending.
		doctor_attention.setEnabled(true);
	}

	
	private void followDoctor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("obj_id", doctorbean.getId()+"");
		params.put("obj_type", "2");
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.POST,mContext, "http://api.app.example/post/follow", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The server decides the new state, so the same request works as a toggle:
						// code "1" marks followed and "0" marks unfollowed. Any other code leaves
						// is_follow unchanged, but the icon is still redrawn and the button
						// re-enabled.
						if(response.optString("code").equals("1")){
							pageinfo.put("is_follow", "1");
							Toast.makeText(getApplicationContext(), "关注成功！", Toast.LENGTH_SHORT).show();
						}else if(response.optString("code").equals("0")){
							pageinfo.put("is_follow", "0");
							Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
						}
						setAttentionStatus();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
                        // On a network error the follow state is untouched; only the button is
                        // made usable again.
                        doctor_attention.setEnabled(true);
					}
				}, false);
		// requestQueue comes from BaseActivity.
		requestQueue.add(jsonObjectRequest);
	
	}
	
	private void loadData() {
		
		// GET request with the doctor id appended to the path and no body parameters.
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET,mContext, "http://api.app.example/doctor/get_doctor_by_id/"+id, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// Any code other than "1" skips parsing, so the bottom bar stays hidden
						// and the header stays empty, while the controls are still enabled below.
						if(response.optString("code").equals("1")){
							
							try {
								// Each section is read as a string and parsed again; a missing key
								// gives "", which new JSONObject rejects with a JSONException,
								// stopping parsing and skipping initData for this response.
								JSONObject jsonObject=new JSONObject(response.optString("page"));
								pageinfo=new HashMap<String, String>();
								pageinfo.put("title", jsonObject.optString("title"));
								pageinfo.put("is_follow", jsonObject.optInt("is_follow")+"");
								
								shareBean=new ShareBean();
								shareBean.setShare_url(jsonObject.optString("share_url"));
								shareBean.setShare_title(jsonObject.optString("share_title"));
								shareBean.setShare_txt(jsonObject.optString("share_txt"));
								shareBean.setShare_icon(jsonObject.optString("share_icon"));
								
								JSONObject hos=new JSONObject(response.optString("hospital"));
								 hospitalbean=new HospitalBean();
								 hospitalbean.setTitle(hos.optString("title"));
								 hospitalbean.setAddress(hos.optString("address"));
								 // optLong drops the fraction of a coordinate, so 116.39 is stored
								 // as 116.
								 hospitalbean.setLng(hos.optLong("lng"));
								 hospitalbean.setLat(hos.optLong("lat"));
								 hospitalbean.setDistance(hos.optString("distance"));
								 
								 JSONObject doc=new JSONObject(response.optString("doctor"));
								 doctorbean=new DoctorBean();
								 doctorbean.setId(doc.optInt("id"));
								 doctorbean.setAvatar(doc.optString("avatar"));
								 doctorbean.setReply_count(doc.optInt("reply_count"));
								 doctorbean.setBe_like_count(doc.optInt("be_like_count"));
								 doctorbean.setPost_count(doc.optInt("post_count"));
								 doctorbean.setName(doc.optString("name"));
								 doctorbean.setMobile(doc.optString("mobile"));
								 doctorbean.setPosition(doc.optString("position"));
								 doctorbean.setOut_time(doc.optString("out_time"));
								 doctorbean.setIntro(doc.optString("intro"));
								 doctorbean.setTag(doc.optString("tag"));
								 
								 arrayPList = new ArrayList<CirclePostBean>();
								 // A fresh list per response, so refreshed posts never mix with
								 // earlier ones.
								 JSONArray jsonArrayPost=new JSONArray(response.optString("post"));
								 for (int j = 0; j < jsonArrayPost.length(); j++) {
								 
										 ArrayList<String> imgsMap=new ArrayList<String>();
										// Fields read with getString (img, thumb, name, id and the
										// rest) must be present or the JSONException discards the
										// whole response, whereas optString/optInt fields fall
										// back to "" or 0.
										JSONArray jsonArrayImgs = new JSONArray(jsonArrayPost.getJSONObject(j).getString("img"));
										  for (int i = 0; i < jsonArrayImgs.length(); i++) {
											     // One thumbnail per image object, kept in server
											     // order.
											     imgsMap.add(jsonArrayImgs.getJSONObject(i).getString("thumb"));
										   }
										  
										  String name=jsonArrayPost.getJSONObject(j).getString("name");
										  int account_type=jsonArrayPost.getJSONObject(j).optInt("account_type");
										  String last_reply_doctor_id=jsonArrayPost.getJSONObject(j).optString("last_reply_doctor_id");
										  String post_type=jsonArrayPost.getJSONObject(j).optString("post_type");
										  String post_type_name=jsonArrayPost.getJSONObject(j).optString("post_type_name");
										  String be_like_count=jsonArrayPost.getJSONObject(j).optString("be_like_count");
										  CirclePostBean circlePostBean=new CirclePostBean(be_like_count,post_type_name,post_type,
												  last_reply_doctor_id,account_type,jsonArrayPost.getJSONObject(j).getString("id"),jsonArrayPost.getJSONObject(j).getString("is_hot"),jsonArrayPost.getJSONObject(j).getString("cdate"),
										                                                 jsonArrayPost.getJSONObject(j).getString("read_count"),jsonArrayPost.getJSONObject(j).getString("reply_count"),
													                                     jsonArrayPost.getJSONObject(j).getString("tag_title"),jsonArrayPost.getJSONObject(j).getString("title"),
										                                                 jsonArrayPost.getJSONObject(j).getString("avatar"),name,imgsMap);
										  
										  IxviZoDoctorDetailActivity.this.arrayPList.add(circlePostBean);
									}
								 
								// Reached only when every section and post parsed without error.
								initData();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Runs for both success and non-"1" codes, enabling the controls that
						// initView disabled.
						doctor_attention.setEnabled(true);
						doctor_question.setEnabled(true);
						doctor_mobile_layout.setEnabled(true);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						doctor_attention.setEnabled(true);
						doctor_question.setEnabled(true);
						doctor_mobile_layout.setEnabled(true);
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	
		
	}


	private void initView() {
		mContext=this;
		mTitleManager = new TitleManager(this, "凡肤医生", true, false,0);
		// Must be read before loadData, which builds its URL from id.
		id=getIntent().getIntExtra("pid", 0);
		circle_list=(XListView) findViewById(R.id.circle_list);
		// Only pull-to-refresh is offered; onLoadMore just closes the footer.
		circle_list.setPullLoadEnable(false);
		circle_list.setPullRefreshEnable(true);
		circle_list.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// loadData is asynchronous, so stopRefresh hides the refresh header at once rather
				// than when the response arrives.
				IxviZoDoctorDetailActivity.this.loadData();
				page=1;
				circle_list.stopRefresh();
			}
			
			@Override
			public void onLoadMore() {
				circle_list.stopLoadMore();
				
			}
		});
		mTitleManager.title_back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doctor_attention=(TextView) findViewById(R.id.doctor_attention);
		// Kept disabled until loadData answers, so taps cannot act on data that has not arrived
		// yet.
		doctor_attention.setEnabled(false);
		doctor_attention.setOnClickListener(this);
		doctor_question=(TextView) findViewById(R.id.doctor_question);
		doctor_question.setEnabled(false);
		doctor_question.setOnClickListener(this);
		doctor_mobile_layout=(RelativeLayout) findViewById(R.id.doctor_mobile_layout);
		doctor_mobile_layout.setEnabled(false);
		doctor_mobile_layout.setOnClickListener(this);
		// Hidden here, and no code in this class makes it visible.
		doctor_mobile_layout.setVisibility(View.GONE);
		doctor_bottom_layout=(LinearLayout) findViewById(R.id.doctor_bottom_layout);
		doctor_bottom_layout.setVisibility(View.GONE);
		// Must run after circle_list is assigned, because the header is added to that list.
		addHeader();
	}


	private void addHeader() {
		   myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   // Inflated without a parent and added as a list header, so the profile scrolls together
		   // with the posts.
		   View view= myInflater.inflate(R.layout.fanfudoctor_detail_item, null);
		   doctor_img=(ImageView) view.findViewById(R.id.doctor_img);
		   dortor_tv_name=(TextView) view.findViewById(R.id.dortor_tv_name);
		   doctor_tv_lv=(TextView) view.findViewById(R.id.doctor_tv_lv);
		   doctor_stil=(TextView) view.findViewById(R.id.doctor_stil);
		   doctor_spe=(TextView) view.findViewById(R.id.doctor_spe);
		   docotr_lv_img=(ImageView) view.findViewById(R.id.docotr_lv_img);
		   doctor_answer_tv=(TextView) view.findViewById(R.id.doctor_answer_tv);
		   doctor_answer_tv.setOnClickListener(this);
		   doctor_post_num_tv=(TextView) view.findViewById(R.id.doctor_post_num_tv);
		   doctor_post_num_tv.setOnClickListener(this);
		   doctor_belike_num_tv=(TextView) view.findViewById(R.id.doctor_belike_num_tv);
		   doctor_dis=(TextView) view.findViewById(R.id.doctor_dis);
		   doctor_intro=(TextView) view.findViewById(R.id.doctor_intro);
		   ll_more_post=(LinearLayout) view.findViewById(R.id.ll_more_post);
		   ll_more_post.setVisibility(View.GONE);
		   ll_more_post.setOnClickListener(this);
		   circle_list.addHeaderView(view);
	  }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doctor_attention:
			// Disabled first; setAttentionStatus or the error listener re-enables it after the
			// request, or the else branch does so at once when the user is not logged in or the
			// doctor has not loaded.
			doctor_attention.setEnabled(false);
			if(Utils.isLogin(IxviZoDoctorDetailActivity.this,null)&&doctorbean!=null){
				followDoctor();
			}else{
				doctor_attention.setEnabled(true);
			}
		
			break;
		case R.id.doctor_question:	
			// Login is checked through PreferenceUtil here; logged-out users go to the
			// verification-code login screen, and a logged-in user taps to no effect until the
			// doctor has loaded.
			if (PreferenceUtil.getInstance(IxviZoDoctorDetailActivity.this).getLogin()) {
				if(doctorbean!=null){
					Intent intent= new Intent(IxviZoDoctorDetailActivity.this,SendPostActivity.class);
					intent.putExtra("doctor_id", doctorbean.getId());
					intent.putExtra("doctor_name", doctorbean.getName());
					startActivity(intent);
				}
			} else {
				startActivity(new Intent(IxviZoDoctorDetailActivity.this,
						VerificationCodeLoginActivity.class));
			}
			
			break;
		case R.id.doctor_mobile_layout:
			// ACTION_DIAL opens the dialer with the number filled in without placing the call, so
			// no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + doctorbean.getMobile()));
			startActivity(intent);
			break;
		case R.id.ll_more_post:
			{
				Intent postintent= new Intent(IxviZoDoctorDetailActivity.this,DoctorReplyListActivity.class);
				postintent.putExtra("pid", id);
				startActivity(postintent);
			}
			break;
		case R.id.doctor_post_num_tv:
			
		    // The post list opens only when the fetch returned at least one post.
		    if(arrayPList!=null&&arrayPList.size()>0){
		    	Intent answerintent= new Intent(IxviZoDoctorDetailActivity.this,DoctorPostListActivity.class);
				answerintent.putExtra("pid", id);
					startActivity(answerintent);
		    }
			
			
			
			break;
		case R.id.ll_more_reply:
			
			if(arrayPList!=null&&arrayPList.size()>0){
			
				Intent postintent= new Intent(IxviZoDoctorDetailActivity.this,DoctorReplyListActivity.class);
				postintent.putExtra("pid", id);
				startActivity(postintent);
	    }
			break;
		case R.id.doctor_answer_tv:
			// Uses the post list size as its guard, the same check as the post count.
			if(arrayPList!=null&&arrayPList.size()>0){
				Intent answerintent= new Intent(IxviZoDoctorDetailActivity.this,DoctorReplyListActivity.class);
				answerintent.putExtra("pid", id);
				startActivity(answerintent);
		     }
			break;

		default:
			break;
		}
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume; the page name must match in both calls for the
		// duration to be recorded.
		MobclickAgent.onPageEnd("IxviZoDoctorDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IxviZoDoctorDetailActivity");
		MobclickAgent.onResume(this);
	}
}
