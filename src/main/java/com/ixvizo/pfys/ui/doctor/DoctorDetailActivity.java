/*
 * Shows a doctor's profile and refreshes it from the server every time the screen resumes.
 * initView builds the list, its header and its footer, and disables the action buttons. loadData
 * then fetches the record for the "pid" extra and parses page settings, banners, hospital, doctor,
 * answered posts and articles into fields. initData and initListData copy those fields into the
 * views. The shared pageinfo map holds the follow state, so followDoctor and setAttentionStatus
 * both read and write it, and a single onClick switch routes each tap to another screen.
 */
package com.ixvizo.pfys.ui.doctor;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.CirclePostAdapter;
import com.ixvizo.pfys.adapter.FlagAdapter;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.bean.DoctorBean;
import com.ixvizo.pfys.bean.FlagBean;
import com.ixvizo.pfys.bean.HospitalBean;
import com.ixvizo.pfys.bean.ShareBean;
import com.ixvizo.pfys.bean.UserReplyBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.ShareActivity;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.baidumap.MyLocationActivity;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;
import com.ixvizo.pfys.utils.DensityUtils;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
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

/**
 * 医生详情
 */
public class DoctorDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These views come from the header layout that addHeader inflates, so they stay null until
	 * initView has called addHeader.
	 */
	private ImageView doctor_img;
	private TextView  dortor_tv_name, doctor_tv_lv,
			doctor_stil, doctor_spe,doctor_answer_tv, doctor_intro, doctor_outtime_app,
			doctor_hospital_tile, doctor_hospital_address;
	private LinearLayout flag_empty_ll, checkmore_ll;
	private HorizontalScrollView flag_hsv;

	/**
	 * Both stay null until the first response with code 1 has been parsed. The error paths in
	 * loadData check doctorbean to decide between a toast and a full error page.
	 */
	private DoctorBean doctorbean;
	private HospitalBean hospitalbean;
	private ArrayList<FlagBean> flagList;
	/**
	 * arrayRList holds the answered posts from the "post" array and backs reply_list. arrayPList
	 * holds the doctor's articles from "doctor_post" and backs post_list. After the first load,
	 * both lists are cleared and refilled in place.
	 */
	private ArrayList<CirclePostBean> arrayRList = null;
	private ArrayList<CirclePostBean> arrayPList = null;
	private CirclePostAdapter adapter, padapter;
	/**
	 * The doctor id from the "pid" intent extra, or 0 if the extra is absent. It is used in the
	 * request URL and passed on to the list screens.
	 */
	private int id;
	/**
	 * String settings from the response's "page" object. A new map is built on every successful
	 * load, and followDoctor later changes its "is_follow" entry.
	 */
	private HashMap<String, String> pageinfo;

	private XListView reply_list,post_list;
	private LinearLayout ll_more_reply,ll_more_post;

	private TextView flag_title_tv, flag_more_tv, send_flag,empty_tv,doctor_post_num_tv;
	private TextView doctor_attention, doctor_question, doctor_hospital_map;
	private GridView flag_gv;
	public static UserReplyBean userReply;
	public static EditText reply_input_content;
	private RelativeLayout doctor_mobile_layout;
	private LinearLayout doctor_bottom_layout;
	/**
	 * Created with the activity on the main thread, so the runnables it posts run there and can
	 * touch views.
	 */
	private Handler myhandler = new Handler();
	private TitleManager mTitleManager;
	private ShareBean shareBean;
	private ImageView checkcontent_iv;
	/**
	 * True while the intro is collapsed, meaning the next tap on checkmore_ll expands it.
	 */
	private boolean showMore = true;

	/**
	 * Only builds the views here. The first loadData call comes from onResume, which runs after
	 * onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);
		this.initView();

	}

	/**
	 * 设置item header和底部
	 */
	private void initData() {
		doctor_bottom_layout.setVisibility(View.VISIBLE);
		// The doctor id is turned into a string and compared with the stored user id. When the
		// user is viewing their own profile, the send-banner button is hidden.
		if(PreferenceUtil.getInstance(mContext).getUid().equals(doctorbean.getId()+""))
		{
			send_flag.setVisibility(View.GONE);
		}
		ToolsManager.imageLoader(mContext).displayImage(doctorbean.getAvatar(), doctor_img, ToolsManager.getRoundImageViewOptions(mContext));
		dortor_tv_name.setText(doctorbean.getName());
		doctor_tv_lv.setText(doctorbean.getPosition());
		doctor_stil.setText(hospitalbean.getTitle());
		// A non-zero banner count goes into the title and hides the empty placeholder. A count of
		// zero shows the server's "flag_tips" text instead.
		if(doctorbean.getFlag_count() != 0){
			flag_title_tv.setText("锦旗展厅（"+doctorbean.getFlag_count()+"）");
			flag_empty_ll.setVisibility(View.GONE);
			flag_more_tv.setVisibility(View.VISIBLE);
		}else{
			flag_title_tv.setText("锦旗展厅");
			empty_tv.setText(pageinfo.get("flag_tips"));
			flag_empty_ll.setVisibility(View.VISIBLE);
			flag_more_tv.setVisibility(View.GONE);
		}
		if (flagList != null && flagList.size() > 0) {
			flag_hsv.setVisibility(View.VISIBLE);
			// Example, taking dp2px as 3 px per dp with no rounding on a 1080 px screen:
			// grid_widht = 1080 − 30 = 1050 and cloumn_width = 259.5.
			float grid_widht = Utils.getDisplayMetrics(mContext).widthPixels - DensityUtils.dp2px(mContext, 10.0f);// 全局的
			float cloumn_width = DensityUtils.dp2px(mContext, 86.5f);// 列大小

			// Spacing that fits three columns with four equal gaps across the grid width. With the
			// figures above, (1050 − 778.5) / 4 = 67.875.
			float hspace = (grid_widht - 3 * cloumn_width) / 4;// 间隔宽度

			float gd_cloumn_wid = 0;
			// More than three banners: all columns plus one gap on each side of every column. Five
			// banners give 5·259.5 + 6·67.875 = 1704.75 px, wider than the screen, so flag_hsv
			// scrolls. One banner gives (1050 + 259.5) / 2 = 654.75. Two or three banners use the
			// full 1050.
			if (flagList.size() > 3) {
				gd_cloumn_wid = flagList.size() * cloumn_width
						+ (flagList.size()+1) * hspace;
			} else if (flagList.size() == 1) {
				gd_cloumn_wid = (grid_widht + cloumn_width) / 2;
			} else {
				gd_cloumn_wid = grid_widht;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) gd_cloumn_wid,
					LinearLayout.LayoutParams.MATCH_PARENT);
			flag_gv.setLayoutParams(params);
			flag_gv.setColumnWidth((int) cloumn_width);
			// One column per banner, so every banner sits in a single horizontal row.
			flag_gv.setNumColumns(flagList.size());
			FlagAdapter flagAdapter = new FlagAdapter(mContext, flag_gv,
					flagList);
			flag_gv.setAdapter(flagAdapter);
		} else {
			flag_hsv.setVisibility(View.GONE);
		}
		doctor_answer_tv.setText("解答（"+doctorbean.getReply_count()+"）");
		doctor_post_num_tv.setText("文章（"+doctorbean.getPost_count()+"）");
		doctor_intro.setText(doctorbean.getIntro());
		doctor_outtime_app.setText(StringUtils.isEmpty(doctorbean.getOut_time_app())?"":doctorbean.getOut_time_app());
		doctor_hospital_tile.setText(hospitalbean.getTitle());
		doctor_hospital_address.setText("地址："+hospitalbean.getAddress());
		
		// The "more replies" link is shown when there are answered posts. This method does not
		// hide it.
		if (arrayRList != null && arrayRList.size() > 0) {
			ll_more_reply.setVisibility(View.VISIBLE);
		}
		
		// The adapter is created once, on arrayRList. Later loads refill that same list, so a
		// notify is enough to redraw it.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new CirclePostAdapter(mContext, arrayRList);
			reply_list.setAdapter(adapter);
		}

		setAttentionStatus();

		// "1" shows the bottom bar and "0" hides it. Any other value leaves it visible, as set at
		// the top of this method.
		if ("1".equals(pageinfo.get("is_show")))// 是否显示底部
		{
			doctor_bottom_layout.setVisibility(View.VISIBLE);
		} else if ("0".equals(pageinfo.get("is_show"))) {
			doctor_bottom_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The article list is only attached and shown when there are articles. It is then resized from
	 * its rows, because it sits inside reply_list's footer rather than scrolling on its own.
	 */
	private void initListData(){
		if (arrayPList != null && arrayPList.size() > 0) {
			ll_more_post.setVisibility(View.VISIBLE);
			
			if (padapter != null) {
				padapter.notifyDataSetChanged();
			} else {
				padapter = new CirclePostAdapter(mContext, arrayPList);
				post_list.setAdapter(padapter);
			}
			ToolsManager.setListViewHeightBasedOnChildren(post_list,true);
		}
	}

	/**
	 * 设置是否关注
	 */
	private void setAttentionStatus() {
		Drawable drawable;
		if (!TextUtils.isEmpty(pageinfo.get("is_follow"))
				&& Integer.valueOf(pageinfo.get("is_follow")) == 1)// 是否关注
		{
			drawable = getResources().getDrawable(R.drawable.got_attention);
		} else {
			drawable = getResources().getDrawable(R.drawable.no_attention);
		}
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
		// to its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		doctor_attention
				.setCompoundDrawables(drawable, null, null, null);
		// This re-enables the button that onClick disabled before a follow request.
		doctor_attention.setEnabled(true);
	}

	/**
	 * 关注医生
	 */
	private void followDoctor() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("obj_id", doctorbean.getId() + "");
		params.put("obj_type", "2");
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.POST,
				mContext,
				"http://api.clinic.example/post/follow",
				params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("code").equals("1")) {
							pageinfo.put("is_follow", "1");
							Utils.showToast(getApplicationContext(), "关注成功");
						} else if (response.optString("code").equals("0")) {
							pageinfo.put("is_follow", "0");
							Utils.showToast(getApplicationContext(), "取消成功");
						}
						// Runs for every reply code. Other codes leave is_follow unchanged but
						// still re-enable the button.
						setAttentionStatus();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure the icon is kept as it was and only the button is
						// made clickable again.
						doctor_attention.setEnabled(true);
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Fetches the full profile in one GET request. On code 1 it rebuilds every model, then fills
	 * the views and enables the buttons. The nested objects and arrays are read as strings and
	 * parsed again, so a missing key yields "" and makes the parse throw.
	 */
	private void loadData() {
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET,
				mContext,
				"http://api.clinic.example/doctor/get_doctor_by_id/" + id,
				null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("code").equals("1")) {
							try {
								// A JSONException anywhere from here skips initData and
								// initListData. The buttons after the catch are still enabled.
								JSONObject page = new JSONObject(response
										.optString("page"));
								pageinfo = new HashMap<String, String>();
								pageinfo.put("title", page.optString("title"));
								pageinfo.put("is_show",
										page.optString("is_show"));
								// Stored through optInt, so a missing value becomes "0".
								// setAttentionStatus relies on this being numeric.
								pageinfo.put("is_follow", page.optInt("is_follow")+"");
								pageinfo.put("goods_id", page.optInt("goods_id")+"");
								pageinfo.put("flag_url", page.optString("flag_url"));
								pageinfo.put("flag_tips", page.optString("flag_tips"));
								shareBean = new ShareBean();
								shareBean.setShare_url(page.optString("share_url"));
								shareBean.setShare_title(page.optString("share_title"));
								shareBean.setShare_txt(page.optString("share_txt"));
								shareBean.setShare_icon(page.optString("share_icon"));
								// An empty or missing "flag" leaves flagList empty, and initData
								// then hides the banner row.
								String flagcontent = response.optString("flag");
								flagList = new ArrayList<FlagBean>();
								if (!StringUtils.isEmpty(flagcontent)) {
									JSONArray array = new JSONArray(flagcontent);
									if (array != null && array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject flag = array
													.optJSONObject(i);
											FlagBean flagBean = new FlagBean();
											flagBean.setId(flag.optString("id"));
											flagBean.setDoctor(flag
													.optString("doctor"));
											flagBean.setPosition(flag
													.optString("position"));
											flagBean.setWord(flag
													.optString("word"));
											flagBean.setName(flag
													.optString("name"));
											flagBean.setUrl(flag
													.optString("url"));
											flagBean.setFlag_img(flag
													.optString("flag_img"));
											flagList.add(flagBean);
										}
									}
								}
								JSONObject hos = new JSONObject(response
										.optString("hospital"));
								hospitalbean = new HospitalBean();
								hospitalbean.setTitle(hos.optString("title"));
								hospitalbean.setAddress(hos
										.optString("address"));
								hospitalbean.setLng(hos.optDouble("lng"));
								hospitalbean.setLat(hos.optDouble("lat"));
								hospitalbean.setDistance(hos.optString("distance"));
								
								JSONObject doc = new JSONObject(response
										.optString("doctor"));
								doctorbean = new DoctorBean();
								doctorbean.setId(doc.optInt("id"));
								doctorbean.setAvatar(doc.optString("avatar"));
								doctorbean.setReply_count(doc.optInt("reply_count"));
								doctorbean.setBe_like_count(doc.optInt("be_like_count"));
								doctorbean.setPost_count(doc.optInt("post_count"));
								doctorbean.setName(doc.optString("name"));
								doctorbean.setMobile(doc.optString("mobile"));
								doctorbean.setPosition(doc
										.optString("position"));
								doctorbean.setOut_time(doc
										.optString("out_time"));
								doctorbean.setOut_time_app(doc.optString("out_time_app"));
								doctorbean.setIntro(doc.optString("intro"));
								doctorbean.setTag(doc.optString("tag"));
								doctorbean.setFlag_count(doc.optInt("flag_count"));
								
								// An existing list is cleared in place rather than replaced. The
								// adapter built in initData keeps this same reference, so
								// notifyDataSetChanged shows the new rows.
								if(arrayRList != null){
									arrayRList.clear();
								}else{
									arrayRList = new ArrayList<CirclePostBean>();
								}
								JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
								for (int j = 0; j < jsonArrayPost.length(); j++) {
									ArrayList<String> imgsMap = new ArrayList<String>();
									// A null or absent "img" gives a post no thumbnails. Otherwise
									// each array element must be an object, and its "thumb" URL is
									// collected.
									JSONArray jsonArrayImgs = jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(
											jsonArrayPost.getJSONObject(j)
													.optString("img"));
									for (int i = 0; i < jsonArrayImgs.length(); i++) {
										imgsMap.add(jsonArrayImgs
												.getJSONObject(i).optString(
														"thumb"));
									}
									String name = jsonArrayPost.getJSONObject(j)
											.optString("name");
									int account_type = jsonArrayPost.getJSONObject(j)
											.optInt("account_type");
									String last_reply_doctor_id = jsonArrayPost.getJSONObject(j)
											.optString("last_reply_doctor_id");
									String post_type = jsonArrayPost.getJSONObject(j).optString(
											"post_type");
									String post_type_name = jsonArrayPost.getJSONObject(j).optString(
											"post_type_name");
									String be_like_count = jsonArrayPost.getJSONObject(j).optString(
											"be_like_count");
									CirclePostBean circlePostBean = new CirclePostBean(be_like_count,post_type_name,post_type,last_reply_doctor_id,account_type,
											jsonArrayPost.getJSONObject(j).optString(
													"id"), jsonArrayPost
													.getJSONObject(j).optString(
															"is_hot"),
											jsonArrayPost.getJSONObject(j)
													.optString("cdate"),
											jsonArrayPost.getJSONObject(j)
													.optString("read_count"),
											jsonArrayPost.getJSONObject(j)
													.optString("reply_count"),
											jsonArrayPost.getJSONObject(j)
													.optString("type_name"),
											jsonArrayPost.getJSONObject(j)
													.optString("title"),
											jsonArrayPost.getJSONObject(j)
													.optString("avatar"), name,
											imgsMap);// imgs数组
									arrayRList.add(circlePostBean);
								}

								// The article list is also reused in place, because padapter in
								// initListData holds this reference.
								if(arrayPList != null){
									arrayPList.clear();
								}else{
									arrayPList = new ArrayList<CirclePostBean>();
								}
								// Built the same way as the answered posts above, but from the
								// "doctor_post" array.
								JSONArray doctorPost = new JSONArray(response.optString("doctor_post"));
								for (int j = 0; j < doctorPost.length(); j++) {
									ArrayList<String> doctorimgsMap = new ArrayList<String>();
									JSONArray jsonArrayImgs = doctorPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(
											doctorPost.getJSONObject(j)
													.optString("img"));
									for (int i = 0; i < jsonArrayImgs.length(); i++) {
										doctorimgsMap.add(jsonArrayImgs
												.getJSONObject(i).optString(
														"thumb"));
									}
									String name = doctorPost.getJSONObject(j)
											.optString("name");
									int account_type = doctorPost.getJSONObject(j)
											.optInt("account_type");
									String last_reply_doctor_id = doctorPost.getJSONObject(j)
											.optString("last_reply_doctor_id");
									String post_type = doctorPost.getJSONObject(j).optString(
											"post_type");
									String post_type_name = doctorPost.getJSONObject(j).optString(
											"post_type_name");
									String be_like_count = doctorPost.getJSONObject(j).optString(
											"be_like_count");
									CirclePostBean doctorPostBean = new CirclePostBean(be_like_count,post_type_name,post_type,last_reply_doctor_id,account_type,
											doctorPost.getJSONObject(j).optString(
													"id"), doctorPost
													.getJSONObject(j).optString(
															"is_hot"),
											doctorPost.getJSONObject(j)
													.optString("cdate"),
											doctorPost.getJSONObject(j)
													.optString("read_count"),
											doctorPost.getJSONObject(j)
													.optString("reply_count"),
											doctorPost.getJSONObject(j)
													.optString("type_name"),
											doctorPost.getJSONObject(j)
													.optString("title"),
											doctorPost.getJSONObject(j)
													.optString("avatar"), name,
											doctorimgsMap);// imgs数组
									arrayPList.add(doctorPostBean);
								}
								// Runs only after every model and both lists are complete, since
								// initData reads all of them.
								initData();
								initListData();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mTitleManager.title_more_layout.setEnabled(true);
							doctor_attention.setEnabled(true);
							doctor_question.setEnabled(true);
							doctor_mobile_layout.setEnabled(true);
						} else if (response.optString("code").equals("0")) {
							setEmptyContent("医生", "没有找到相应内容", true);
						} else if (response.optString("code").equals("-1")) {
							// After an earlier successful load, only a toast is shown and the
							// current content stays. Before any load, the whole screen is replaced
							// by an error page. Other codes are ignored.
							if (doctorbean != null) {
								Utils.showToast(mContext, R.string.service_error);
							} else {
								setErrorContent("医生", getString(R.string.service_error), true);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Same rule as code -1: a toast if content is already shown, otherwise an
						// error page without a message.
						if (doctorbean != null) {
							Utils.showToast(mContext,
									R.string.network_error);
						} else {
							setErrorContent("医生", null, true);
						}
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * reply_list must be found before addHeader and addBottom, because both attach their views to
	 * it. Buttons that need loaded data start disabled, and loadData enables them.
	 */
	private void initView() {
		mTitleManager = new TitleManager(this, "医生详情", true, true, 0);
		id = getIntent().getIntExtra("pid", 0);
		this.reply_list = (XListView) findViewById(R.id.circle_list);
		this.reply_list.setPullLoadEnable(false);
		this.reply_list.setPullRefreshEnable(true);
		this.reply_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull starts one load at once and another after one second, and the refresh
				// indicator stops when the second one is sent.
				loadData();
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadData();
						reply_list.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// Load-more is turned off for this list, so this only stops the indicator after
				// one second.
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						reply_list.stopLoadMore();
					}
				}, 1000);
			}

		});

		mTitleManager.title_back_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Kept disabled until loadData succeeds, because the click reads shareBean, which only
		// parsing creates.
		mTitleManager.title_more_layout.setEnabled(false);
		mTitleManager.title_more_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DoctorDetailActivity.this, ShareActivity.class);
						intent.putExtra("title", shareBean.getShare_title());
						intent.putExtra("content", shareBean.getShare_txt());
						intent.putExtra("url", shareBean.getShare_url());
						intent.putExtra("share_icon", shareBean.getShare_icon());
						startActivity(intent);
					}
				});

		doctor_attention = (TextView) findViewById(R.id.doctor_attention);
		doctor_attention.setEnabled(false);
		doctor_attention.setOnClickListener(DoctorDetailActivity.this);
		doctor_question = (TextView) findViewById(R.id.doctor_question);
		doctor_question.setEnabled(false);
		doctor_question.setOnClickListener(DoctorDetailActivity.this);
		doctor_mobile_layout = (RelativeLayout) findViewById(R.id.doctor_mobile_layout);
		doctor_mobile_layout.setEnabled(false);
		doctor_mobile_layout.setOnClickListener(DoctorDetailActivity.this);
		doctor_mobile_layout.setVisibility(View.GONE);
		doctor_bottom_layout = (LinearLayout) findViewById(R.id.doctor_bottom_layout);
		doctor_bottom_layout.setVisibility(View.GONE);
		addHeader();
		addBottom();

	}

	/**
	 * Inflates the profile header with no parent and binds its views to fields. The view is then
	 * added as a header of reply_list, so it scrolls with the answered posts.
	 */
	private void addHeader() {
		View view = myInflater.inflate(R.layout.activity_doctor_detail_item,
				null);

		flag_title_tv = (TextView) view.findViewById(R.id.flag_title_tv);
		flag_more_tv = (TextView) view.findViewById(R.id.flag_more_tv);
		flag_more_tv.setVisibility(View.GONE);
		flag_more_tv.setOnClickListener(this);
		flag_hsv = (HorizontalScrollView) view.findViewById(R.id.flag_hsv);
		flag_gv = (GridView) view.findViewById(R.id.flag_gv);
		
		flag_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent flaglist = new Intent(DoctorDetailActivity.this, WebViewActivity.class);
				flaglist.putExtra("title", "锦旗详情");
				// The position indexes flagList directly, because the grid's adapter was built on
				// that same list in initData.
				flaglist.putExtra("url", flagList.get(position).getUrl());
				startActivity(flaglist);
			}
		});
		flag_empty_ll = (LinearLayout) view.findViewById(R.id.flag_empty_ll);
		flag_empty_ll.setVisibility(View.GONE);
		empty_tv = (TextView) view.findViewById(R.id.empty_tv);
		doctor_img = (ImageView) view.findViewById(R.id.doctor_img);
		send_flag = (TextView) view.findViewById(R.id.send_flag);
		send_flag.setOnClickListener(this);
		dortor_tv_name = (TextView) view.findViewById(R.id.dortor_tv_name);
		doctor_tv_lv = (TextView) view.findViewById(R.id.doctor_tv_lv);
		doctor_stil = (TextView) view.findViewById(R.id.doctor_stil);
		doctor_spe = (TextView) view.findViewById(R.id.doctor_spe);
		doctor_answer_tv = (TextView) view.findViewById(R.id.doctor_answer_tv);
		doctor_answer_tv.setOnClickListener(this);
		doctor_intro = (TextView) view.findViewById(R.id.doctor_intro);
		checkcontent_iv = (ImageView) view.findViewById(R.id.checkcontent_iv);
		checkmore_ll = (LinearLayout) view.findViewById(R.id.checkmore_ll);
		checkmore_ll.setOnClickListener(this);
		doctor_outtime_app = (TextView) view.findViewById(R.id.doctor_outtime_app);
		doctor_hospital_tile = (TextView) view
				.findViewById(R.id.doctor_hospital_tile);
		doctor_hospital_address = (TextView) view
				.findViewById(R.id.doctor_hospital_address);
		doctor_hospital_map = (TextView) view
				.findViewById(R.id.doctor_hospital_map);
		doctor_hospital_map.setOnClickListener(this);
		ll_more_reply = (LinearLayout) view.findViewById(R.id.ll_more_reply);
		ll_more_reply.setVisibility(View.GONE);
		ll_more_reply.setOnClickListener(this);
		reply_list.addHeaderView(view);
	}
	
	/**
	 * Inflates the footer that holds the article count and post_list, and adds it below the
	 * answered posts in reply_list.
	 */
	private void addBottom(){
		View view = myInflater.inflate(
				R.layout.doctor_detail_post_list,
				null);
		doctor_post_num_tv = (TextView) view.findViewById(R.id.doctor_post_num_tv);
		doctor_post_num_tv.setOnClickListener(this);
		post_list = (XListView)view.findViewById(R.id.post_list);
		post_list.setPullLoadEnable(false);
		post_list.setPullRefreshEnable(true);
		ll_more_post = (LinearLayout) view.findViewById(R.id.ll_more_post);
		ll_more_post.setVisibility(View.GONE);
		ll_more_post.setOnClickListener(this);
		reply_list.addFooterView(view);
	}

	/**
	 * The reply and article links only open their list screens when the matching list has rows.
	 * The question and banner actions send the user to the code-login screen if no one is signed
	 * in.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.doctor_post_num_tv:
			if (arrayPList != null && arrayPList.size() > 0) {
				intent = new Intent(this, DoctorPostListActivity.class);// 进入文章列表
				intent.putExtra("pid", id);
				startActivity(intent);
			}
			break;
		case R.id.ll_more_reply:
			if (arrayRList != null && arrayRList.size() > 0) {
				intent = new Intent(this, DoctorReplyListActivity.class);// 进入解答列表
				intent.putExtra("pid", id);
				startActivity(intent);
			}
			break;
		case R.id.doctor_hospital_map:
			Intent mapintent = new Intent(this, MyLocationActivity.class);
			mapintent.putExtra("lng", hospitalbean.getLng());
			mapintent.putExtra("lat", hospitalbean.getLat());
			startActivity(mapintent);
			break;
		case R.id.doctor_answer_tv:// 解答
			if (arrayRList != null && arrayRList.size() > 0) {
				intent = new Intent(this, DoctorReplyListActivity.class);// 进入解答列表
				intent.putExtra("pid", id);
				startActivity(intent);
			}
			break;
		case R.id.doctor_attention:// 关注
			// Disabled before the login check so repeated taps can't start overlapping follow
			// requests. It is enabled again by setAttentionStatus, by the error listener, or at
			// once when Utils.isLogin returns false.
			doctor_attention.setEnabled(false);
			if (Utils.isLogin(this,null)) {
				followDoctor();
			}else{
				doctor_attention.setEnabled(true);
			}
			break;
		case R.id.doctor_question:// 提问
			if (PreferenceUtil.getInstance(this).getLogin()) {
				// The question screen receives this doctor's id and name, so the new post is
				// addressed to them.
				if (doctorbean != null) {
					Intent intentd = new Intent(this, SendPostActivity.class);// 发表图文页面
					intentd.putExtra("doctor_id", doctorbean.getId());
					intentd.putExtra("doctor_name", doctorbean.getName());
					startActivity(intentd);
				}
			} else {
				intent = new Intent(this, VerificationCodeLoginActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.doctor_mobile_layout:// 拨打电话
			// ACTION_DIAL only opens the dialer with the number filled in. The user still places
			// the call.
			Intent phoneintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+doctorbean.getMobile()));
			startActivity(phoneintent);
			break;
		//文章列表页
		case R.id.ll_more_post:
			if (arrayPList != null && arrayPList.size() > 0) {
				intent = new Intent(this, DoctorPostListActivity.class);// 进入文章列表
				intent.putExtra("pid", id);
				startActivity(intent);
			}
			break;
		case R.id.flag_more_tv:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", "锦旗列表");
			intent.putExtra("url", pageinfo.get("flag_url"));
			startActivity(intent);
			break;
		case R.id.send_flag:
			if (PreferenceUtil.getInstance(mContext).getLogin()) {
				Intent flag = new Intent(this, SendFlagAct.class);
				flag.putExtra("doctor_id", doctorbean.getId()+"");
				flag.putExtra("goods_id", pageinfo.get("goods_id"));
				startActivity(flag);
			}else{
				// The "flag" extra with value "doctor" goes to the login screen when someone who
				// isn't signed in tries to send a banner.
				startActivity(new Intent(this,VerificationCodeLoginActivity.class).putExtra("flag", "doctor"));
			}
			break;
		case R.id.checkmore_ll:
			// Expanding removes the single-line limit and the ellipsis. Collapsing goes back to
			// three lines ending in an ellipsis, and the arrow image is swapped to match.
			if (showMore) {
				doctor_intro.setSingleLine(false);
				doctor_intro.setEllipsize(null);
				checkcontent_iv.setBackgroundResource(R.drawable.hidden_more_content);
			} else {
				doctor_intro.setMaxLines(3);
				doctor_intro.setEllipsize(TextUtils.TruncateAt.END);
				checkcontent_iv.setBackgroundResource(R.drawable.check_more_content);
			}
			showMore = !showMore;
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page-end and pause are paired with the page-start and resume calls in onResume under the
		// same page name.
		MobclickAgent.onPageEnd("DoctorDetailActivity");// 统计页面
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DoctorDetailActivity"); // 统计页面
		MobclickAgent.onResume(this);
		// Runs on every return to the screen, so counts, follow state and lists refresh after the
		// user sends a question or banner.
		loadData();
	}
}
