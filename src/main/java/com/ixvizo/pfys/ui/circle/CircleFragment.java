/*
 * Shows a paged, pull-to-refresh list of circle posts fetched as JSON, filtered by a type kept in
 * PreferenceUtil. createSuccessView inflates the layout, initView wires the title bar and list
 * listeners, and loadData sends a GET whose listener parses posts into arrayPList and hands off to
 * initData to bind or refresh the adapter. The fields arrayPList, page, limit and type are shared
 * by all of these: refresh resets page to 1, load-more advances it, and failed requests roll it
 * back. onResume, updateData and onActivityResult restart from offset 0 when the type changes, the
 * list is empty or a post was sent.
 */
package com.ixvizo.pfys.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseFragment;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.CirclePostAdapter;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.ChooseAct;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.ixvizo.pfys.wight.ui.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子fragment
 * 
 */
@SuppressLint("NewApi")
public class CircleFragment extends BaseFragment {
	/**
	 * Posts bound to the adapter; an offset-0 response replaces it with a new list, load-more
	 * appends to it, and loadData compares its identity to spot responses made stale by a refresh.
	 */
	private ArrayList<CirclePostBean> arrayPList;
	private CirclePostAdapter adapter;
	private XListView circle_list;
	/**
	 * Page size, sent as the limit parameter and multiplied by page to get load-more offsets and
	 * the "more may exist" threshold.
	 */
	private int limit = 10;
	/**
	 * Count of pages believed loaded; onLoadMore requests page*limit and then increments it, and a
	 * failed load-more restores it to offset/limit.
	 */
	private int page = 1;
	private int type;// 专区
	private String typetitle;
	private TitleManager mTitleManager;
	private RelativeLayout main_title_item;
	private String title;
	/**
	 * Posts the delayed stopRefresh/stopLoadMore calls that end the list's loading indicators.
	 */
	private Handler myhandler = new Handler();

	@Override
	protected View createSuccessView() {
		broadcast_flag = true;
		View circleView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_circle, null);
		// Re-read on every build, so a rebuild from the error view's reload button uses the
		// current type.
		type = PreferenceUtil.getInstance(getActivity()).getType();
		title = "圈子";
		initView(circleView);
		loadData(0);
		return circleView;
	}

	/**
	 * Runs only after a successful parse. Offset 0 needs a new adapter because arrayPList is a new
	 * instance; later pages mutate the same list, so notifying is enough. Pull-load stays on while
	 * size >= page*limit: with page 2 and limit 10, 20 posts keep it on, 15 turn it off.
	 */
	private void initData(final int offset) {
		if (offset == 0) {
			adapter = new CirclePostAdapter(getActivity(), arrayPList);
			circle_list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (arrayPList != null) {
			if (arrayPList.size() >= (page * limit)) {
				circle_list.setPullLoadEnable(true);
			} else {
				// The toast is shown only for load-more, not for a short first page.
				if (offset != 0)
					Utils.showToast(getActivity(), "已无更多数据！");
				circle_list.setPullLoadEnable(false);
			}
		} else {
			circle_list.setPullLoadEnable(false);
		}
	}

	// 得到网络数据
	private void loadData(final int offset) {
		// Captures the list instance at request time; if a refresh replaces arrayPList before this
		// response arrives, the identity checks below drop or skip the stale load-more handling.
		final ArrayList<CirclePostBean> requestList = arrayPList;
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Method.GET,
				getActivity(),
				"http://api.circle-app.example/sns/index_1_2_2?limit=" + limit + "&offset=" + offset
						+ "&type=" + type, null,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// "1" means posts, "0" means none, "-1" means a server error; any other
						// code does nothing.
						if (response.optString("code").equals("1")) {
							try {
								// A new list is built instead of clearing the old one, which is
								// what the arrayPList != requestList checks depend on.
								if (offset == 0) {
									arrayPList = new ArrayList<CirclePostBean>();
									// "post" is read as a string and reparsed; a JSONException
									// here or below skips initData, so the adapter is not rebound.
									JSONArray jsonArrayPost = new JSONArray(
											response.optString("post"));
									for (int j = 0; j < jsonArrayPost.length(); j++) {
										ArrayList<String> imgsMap = new ArrayList<String>();
										// isNull is true for an absent or null "img", giving no
										// images; otherwise each image entry contributes its
										// "thumb" value.
										JSONArray jsonArrayImgs = jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(
												jsonArrayPost.getJSONObject(j)
														.optString("img"));
										for (int i = 0; i < jsonArrayImgs
												.length(); i++) {
											imgsMap.add(jsonArrayImgs
													.getJSONObject(i).optString(
															"thumb"));
										}
										// optString and optInt turn missing fields into "" or 0
										// rather than throwing.
										String name=jsonArrayPost.getJSONObject(j)
												.optString("name");
										int account_type=jsonArrayPost.getJSONObject(j)
												.optInt("account_type");
										String last_reply_doctor_id=jsonArrayPost.getJSONObject(j)
												.optString("last_reply_doctor_id");
										String post_type=jsonArrayPost.getJSONObject(j)
												.optString("post_type");
										String post_type_name=jsonArrayPost.getJSONObject(j)
												.optString("post_type_name");
										String be_like_count=jsonArrayPost.getJSONObject(j)
												.optString("be_like_count");
										CirclePostBean circlePostBean = new CirclePostBean(
												be_like_count,
												post_type_name,
												post_type,
												last_reply_doctor_id,
												account_type,
												jsonArrayPost.getJSONObject(j)
														.optString("id"),
												jsonArrayPost.getJSONObject(j)
														.optString("is_hot"),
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
														.optString("avatar"),
												name,
												imgsMap);
										arrayPList.add(circlePostBean);
									}
								} else {
									// A refresh has replaced the list since this load-more was
									// sent, so its page is discarded rather than appended to the
									// new first page.
									if (arrayPList != requestList) {
										return;
									}
									// The page is parsed into its own list and appended in one
									// addAll, so notifyDataSetChanged in initData covers it at
									// once.
									ArrayList<CirclePostBean> morearrayPList = new ArrayList<CirclePostBean>();
									JSONArray jsonArrayPost = new JSONArray(
											response.optString("post"));
									for (int j = 0; j < jsonArrayPost.length(); j++) {
										ArrayList<String> imgsMap = new ArrayList<String>();
										JSONArray jsonArrayImgs = jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(
												jsonArrayPost.getJSONObject(j)
														.optString("img"));
										for (int i = 0; i < jsonArrayImgs
												.length(); i++) {
											imgsMap.add(jsonArrayImgs
													.getJSONObject(i).optString(
															"thumb"));
										}
										String name=jsonArrayPost.getJSONObject(j)
												.optString("name");
										int account_type=jsonArrayPost.getJSONObject(j)
												.optInt("account_type");
										String last_reply_doctor_id=jsonArrayPost.getJSONObject(j)
												.optString("last_reply_doctor_id");
										String post_type=jsonArrayPost.getJSONObject(j)
												.optString("post_type");
										String post_type_name=jsonArrayPost.getJSONObject(j)
												.optString("post_type_name");
										String be_like_count=jsonArrayPost.getJSONObject(j)
												.optString("be_like_count");
										CirclePostBean circlePostBean = new CirclePostBean(
												be_like_count,
												post_type_name,
												post_type,
												last_reply_doctor_id,
												account_type,
												jsonArrayPost.getJSONObject(j)
														.optString("id"),
												jsonArrayPost.getJSONObject(j)
														.optString("is_hot"),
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
														.optString("avatar"),
												name,
												imgsMap);
										morearrayPList.add(circlePostBean);
									}
									// An empty page appends nothing; initData then finds size
									// below page*limit, disables pull-load and shows the toast.
									if (morearrayPList != null
											&& morearrayPList.size() > 0) {
										arrayPList.addAll(morearrayPList);
									}
								}
								initData(offset);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (response.optString("code").equals("0")) {
							// An empty first page replaces the content with the empty layout; an
							// empty later page only turns off pull-load.
							if (offset == 0) {
								setEmptyContent(title, true, false);
							}
							circle_list.setPullLoadEnable(false);
						} else if (response.optString("code").equals("-1")) {
							// onLoadMore already advanced page, so this undoes it: offset 20 gives
							// page 2. It is skipped when a refresh replaced the list, since that
							// reset page to 1.
							if (offset != 0 && arrayPList == requestList) {
								page = offset / limit;
							}
							// Posts already shown stay and a toast reports the error; with nothing
							// shown, the error layout with its reload button replaces the content.
							if (arrayPList != null && arrayPList.size() > 0) {
								Utils.showToast(getActivity(),
										R.string.service_error);
							} else {
								setErrorContent(title, false, false);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Same rollback and fallback as the "-1" case, but for transport failures,
						// with a network error message.
						if (offset != 0 && arrayPList == requestList) {
							page = offset / limit;
						}
						if (arrayPList != null && arrayPList.size() > 0) {
							Utils.showToast(getActivity(),
									R.string.network_error);
						} else {
							setErrorContent(title, false, false);
						}
					}

				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	@Override
	protected void setEmptyContent(String title, boolean isback, boolean ismore) {
		View errorView = myInflater.inflate(R.layout.empty_layout, null);
		new TitleManager(getActivity(), errorView, title, isback, ismore,
				0);
		// Clears fragment_layout, so the empty layout fully replaces the list view.
		fragment_layout.removeAllViews();
		fragment_layout.addView(errorView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView empty_tv = (TextView) errorView
				.findViewById(R.id.empty_notice_tv);
		empty_tv.setText("没有找到相应内容");
	}

	@Override
	protected void setErrorContent(final String title, boolean isback,
			boolean ismore) {
		View errorView = myInflater.inflate(R.layout.error_layout, null);
		// Uses the literal title rather than the title parameter.
		new TitleManager(getActivity(), errorView, "圈子", isback, ismore,
				2);
		fragment_layout.removeAllViews();
		fragment_layout.addView(errorView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Button btn = (Button) errorView.findViewById(R.id.reload_btn);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reload only runs when NetWork reports a connection; createSuccessView rebuilds
				// the views and starts a fresh offset-0 load, and its view replaces the error
				// layout.
				if (NetWork.isConnect(getActivity())) {
					View view = createSuccessView();
					fragment_layout.removeAllViews();
					fragment_layout.addView(view);
				} else {
					Utils.showToast(getActivity(), R.string.network_error);
				}

			}
		});
	}

	private void initView(View view) {
		mTitleManager = new TitleManager(getActivity(), view, title, true,
				true, 2);
		main_title_item = (RelativeLayout) view
				.findViewById(R.id.main_title_layout);
		// The back slot shows the area icon instead of a back arrow; setBounds is needed because
		// setCompoundDrawables draws using the drawable's existing bounds.
		mTitleManager.main_title_back_iv.setBackgroundResource(0);
		Drawable elite_drawable = getResources().getDrawable(
				R.drawable.check_area_icon);
		elite_drawable.setBounds(0, 0, elite_drawable.getMinimumWidth(),
				elite_drawable.getMinimumHeight());
		mTitleManager.main_title_back_iv.setCompoundDrawables(null, null,
				elite_drawable, null);
		// Opens ChooseAct in exchange mode; a type changed there is picked up by the comparison in
		// onResume.
		mTitleManager.title_back_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ChooseAct.class)
						.putExtra("type", "exchange"));
			}
		});
		mTitleManager.title_more_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users go to login. Doctor values "2" and "3" post an article
				// directly; other users get the popup to pick question or diary. All launches use
				// request code 100.
				if (PreferenceUtil.getInstance(getActivity()).getLogin()) {
					if ("2".equals(PreferenceUtil.getInstance(getActivity())
							.getDoctor())
							|| "3".equals(PreferenceUtil.getInstance(
									getActivity()).getDoctor())) {
						Intent intent = new Intent(getActivity(),
								SendPostActivity.class);
						intent.putExtra("type", "article");
						CircleFragment.this.startActivityForResult(intent, 100);
					} else {
						showWindowByUser(getActivity(), main_title_item);
					}
				} else {
					startActivity(new Intent(getActivity(),
							VerificationCodeLoginActivity.class));
				}
			}
		});
		circle_list = (XListView) view.findViewById(R.id.circle_list);
		circle_list.setPullLoadEnable(true);
		circle_list.setPullRefreshEnable(true);
		circle_list.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// page is reset after the call, but the response is asynchronous, so initData sees
				// page 1; the indicator stops after a fixed second whatever the response.
				loadData(0);
				page = 1;
				myhandler.postDelayed(new Runnable() {
					public void run() {
						circle_list.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// The offset is computed from the page count before it is incremented: with page 1
				// this requests offset 10, then page becomes 2.
				loadData(page * limit);
				page = page + 1;
				// The load-more footer stops after a fixed second, independent of the response.
				myhandler.postDelayed(new Runnable() {
					public void run() {
						circle_list.stopLoadMore();
					}
				}, 1000);
			}
		});

	}

	// 弹出显示window
	public void showWindowByUser(Context context, RelativeLayout titlelayout) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.choose_pop_item, null);
		LinearLayout question_ll = (LinearLayout) layout
				.findViewById(R.id.question_ll);
		LinearLayout diary_ll = (LinearLayout) layout
				.findViewById(R.id.diary_ll);
		// The content passed here is replaced by the inflated layout before the popup is shown.
		final PopupWindow popupWindow = new PopupWindow(titlelayout);
		popupWindow.setWidth(DeviceManager.getScreenWidth(getActivity()));
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		// Together with setOutsideTouchable and setFocusable, the background lets outside touches
		// and the back key dismiss the popup.
		BitmapDrawable bitmapDrawable = new BitmapDrawable();
		popupWindow.setBackgroundDrawable(bitmapDrawable);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(titlelayout, 0, 0);
		// A touch handled by the popup's root layout dismisses it; returning false leaves the
		// event unconsumed.
		layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return false;
			}
		});
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		// Each option opens SendPostActivity with its post type under request code 100 and closes
		// the popup.
		question_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SendPostActivity.class);
				intent.putExtra("type", "question");
				CircleFragment.this.startActivityForResult(intent, 100);
				popupWindow.dismiss();
			}
		});
		diary_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SendPostActivity.class);
				intent.putExtra("type", "diary");
				CircleFragment.this.startActivityForResult(intent, 100);
				popupWindow.dismiss();
			}
		});
	}

	@Override
	protected void updateData() {
		super.updateData();
		// Re-reads the type and restarts paging from the first page.
		type = PreferenceUtil.getInstance(getActivity()).getType();
		page = 1;
		loadData(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a SendPostActivity launch (code 100) returning 111 reloads the first page.
		if (requestCode == 100 && resultCode == 111) {
			page = 1;
			loadData(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		// Doctor users ("2" or "3") never see the area selector; others see it labelled with the
		// stored title once one exists.
		typetitle = PreferenceUtil.getInstance(getActivity()).getTitle();
		if ("2".equals(PreferenceUtil.getInstance(getActivity()).getDoctor())
				|| "3".equals(PreferenceUtil.getInstance(getActivity())
						.getDoctor())) {
			mTitleManager.title_back_layout.setVisibility(View.GONE);
		} else {
			if (!StringUtils.isEmpty(typetitle)) {
				mTitleManager.title_back_layout.setVisibility(View.VISIBLE);
				mTitleManager.main_title_back_iv.setText(typetitle);
			}
		}
		// Reloads when the stored type differs from the one last loaded, such as after choosing in
		// ChooseAct.
		if (type != PreferenceUtil.getInstance(getActivity()).getType()) {
			type = PreferenceUtil.getInstance(getActivity()).getType();
			mTitleManager.main_title_back_iv.setText(typetitle);
			page = 1;
			loadData(0);
		}
		// This check is independent of the one above, so both can start an offset-0 load in the
		// same call.
		if (arrayPList == null || arrayPList.size() == 0) {
			page = 1;
			loadData(0);
		}
		super.onResume();
		// Page tracking starts here and ends in onPause, keeping the analytics calls paired.
		MobclickAgent.onPageStart("CircleFragment"); // 统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CircleFragment");
	}
}
