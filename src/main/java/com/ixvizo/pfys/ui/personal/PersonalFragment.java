/*
 * Builds the user's profile tab. It fetches the profile from the server, shows the name, avatar,
 * points and message and question counts, and sends each menu row to its own screen. On resume or
 * refresh it queues a request whose response fills the data fields, then calls setData to push
 * them into the views; updateData also queues an auto-login request that rewrites or clears the
 * session stored in PreferenceUtil. The stored account type decides which rows show, and network
 * failures swap the content for an error page with a reload button. The unread total is kept in
 * preferences and mirrored onto MainActivity's static tab badge.
 */
package com.ixvizo.pfys.ui.personal;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseFragment;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.ShareBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener
{
	// main layout
	private View mainview = null;
	private RoundImageView personal_author_iv;
	private TextView personal_name_tv, personal_integral_tv, personal_msg_tv, personal_attention_tv, no_answer_num_tv,
			msg_point;
	private RelativeLayout relative_personal_info, relative_personal_wallet, relative_personal_order,
			relative_personal_question, relative_personal_friend, relative_personal_invite, relative_personal_set,
			relative_personal_posts, relative_personal_diary, relative_doctor_card;
	private LinearLayout ll_personal_integral, ll_personal_msg, ll_personal_attention;
	// data
	private String username;
	private String useravatar;
	private int userintegral;
	private int total_msg;
	private int new_msg;
	private int favorite_num;
	private int no_answer_num;
	/**
	 * Server value passed on as the "pid" extra when the settings screen opens.
	 */
	private int feedback_id;
	/**
	 * Stays null until a code "1" profile response arrives and is set back to null on code "0";
	 * the invite-friends row does nothing while it is null.
	 */
	private ShareBean shareBean;
	/**
	 * Copy of the stored unread total, which the profile response or setStatus writes to
	 * preferences.
	 */
	private int tab_msgnum;

	@Override
	protected View createSuccessView()
	{
		broadcast_flag = true;
		mainview = myInflater.inflate(R.layout.fragment_personal, null);
		initView(mainview);
		return mainview;
	}

	/**
	 * Copies the fields into the views. It runs after every profile response, including unknown
	 * codes and caught parse errors, so it shows whatever the fields last held.
	 */
	private void setData()
	{
		ToolsManager.imageLoader(getActivity()).displayImage(useravatar, personal_author_iv,
				ToolsManager.getRoundImageViewOptions(getActivity()));
		// 个人信息部分
		personal_name_tv.setText(username);
		personal_integral_tv.setText(userintegral + "");
		// 消息数量部分
		personal_msg_tv.setText(total_msg + "");
		personal_attention_tv.setText(favorite_num + "");
		no_answer_num_tv.setText(no_answer_num + "");
		msg_point.setText(new_msg + "");
		// The badge background depends on the digit count. new_msg = 7 gives "7", one digit, so
		// shape_round_bg is used; new_msg = 12 gives two digits, so round_corner is used. Zero or
		// a negative count hides the badge.
		if (new_msg > 0)
		{
			if (String.valueOf(new_msg).length() > 1)
				msg_point.setBackgroundResource(R.drawable.round_corner);
			else
				msg_point.setBackgroundResource(R.drawable.shape_round_bg);
			msg_point.setVisibility(View.VISIBLE);
		}
		else
			msg_point.setVisibility(View.GONE);
		// Same digit-count rule as the message badge, applied to the unanswered-question count.
		if (no_answer_num > 0)
		{
			if (String.valueOf(no_answer_num).length() > 1)
				no_answer_num_tv.setBackgroundResource(R.drawable.round_corner);
			else
				no_answer_num_tv.setBackgroundResource(R.drawable.shape_round_bg);
			no_answer_num_tv.setVisibility(View.VISIBLE);
		}
		else
			no_answer_num_tv.setVisibility(View.GONE);

		// 未读数量 显示到主界面右下角处
		tab_msgnum = Integer.valueOf(PreferenceUtil.getInstance(getActivity()).getMsg_new_count());
		// The stored count must be a numeric string, because Integer.valueOf above parses it. The
		// badge is a static field on MainActivity, so it is null-checked before use.
		if (MainActivity.tab_msgnum_tv != null)
		{

			MainActivity.tab_msgnum_tv.setText(tab_msgnum + "");

			if (tab_msgnum > 0)
			{
				// Same one-digit versus multi-digit rule as above, using the white drawables for
				// the tab bar.
				if (String.valueOf(tab_msgnum).length() > 1)
					MainActivity.tab_msgnum_tv.setBackgroundResource(R.drawable.white_round_corner);
				else
					MainActivity.tab_msgnum_tv.setBackgroundResource(R.drawable.shape_white_round_bg);
				MainActivity.tab_msgnum_tv.setVisibility(View.VISIBLE);
			}
			else
				MainActivity.tab_msgnum_tv.setVisibility(View.GONE);
		}
	}

	/**
	 * The response code picks the branch: "1" fills all fields, "0" clears them to a logged-out
	 * state, and "-1" reports an error. Any other code leaves the fields as they were, but setData
	 * still runs.
	 */
	private void getPersoninfo()
	{
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.GET, getActivity(),
				"http://api.app.example/user/index_v1_2_2", null, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							if (response.optString("code").equals("1"))
							{
								// "user" and "page" are read with optString and parsed again. If
								// either key is missing, the empty string makes new JSONObject
								// throw, the catch skips the rest, and any fields already assigned
								// keep their new values.
								JSONObject user = new JSONObject(response.optString("user"));
								username = user.optString("name");
								useravatar = user.optString("avatar");
								userintegral = user.optInt("integral");
								total_msg = response.optInt("total_msg");
								new_msg = response.optInt("new_msg");
								no_answer_num = response.optInt("no_answer_num");
								favorite_num = response.optInt("favorite_num");
								feedback_id = response.optInt("feedback_id");
								// 获取总未读消息数
								int user_new_msg = response.optInt("user_new_msg");
								// Stored so that setData, the tab badge and later screens all read
								// the same unread total.
								PreferenceUtil.getInstance(getActivity()).setMsg_new_count(user_new_msg + "");
								// 邀请好友
								JSONObject page = new JSONObject(response.optString("page"));
								page.optString("title");
								// 邀请
								shareBean = new ShareBean();
								shareBean.setInvite_url(page.optString("invite_url"));
								shareBean.setShare_url(page.optString("share_url"));
								shareBean.setShare_title(page.optString("share_title"));
								shareBean.setShare_txt(page.optString("share_txt"));
								shareBean.setShare_icon(page.optString("share_icon"));
							}
							else if (response.optString("code").equals("0"))
							{
								// Code "0" clears every field, so setData shows an empty name and
								// zero counts.
								username = "";
								useravatar = "";
								userintegral = 0;
								total_msg = 0;
								new_msg = 0;
								no_answer_num = 0;
								favorite_num = 0;
								feedback_id = 0;
								shareBean = null;
							}
							else if (response.optString("code").equals("-1"))
							{
								// An empty username means nothing has loaded yet, so the whole
								// page is replaced by the error page. If data is already shown,
								// only a toast appears and the old values stay.
								if (StringUtils.isEmpty(username))
									setErrorContent("我的", false, false);
								else
									Utils.showToast(getActivity(), R.string.service_error);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						// Runs after every branch and after a caught JSONException.
						setData();
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// Same rule for transport errors: show the error page on a first load,
						// otherwise a toast that keeps the stale data.
						if (StringUtils.isEmpty(username))
							setErrorContent("我的", false, false);
						else
							Utils.showToast(getActivity(), R.string.network_error);
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Replaces the fragment content with the empty layout under a title bar. Unlike the error
	 * page, it has no reload button.
	 */
	@Override
	protected void setEmptyContent(String title, boolean isback, boolean ismore)
	{
		View errorView = myInflater.inflate(R.layout.empty_layout, null);
		new TitleManager(getActivity(), errorView, title, isback, ismore, 0);
		fragment_layout.removeAllViews();
		fragment_layout.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		TextView empty_notice_tv = (TextView) errorView.findViewById(R.id.empty_notice_tv);
		empty_notice_tv.setText("没有找到相应内容");
	}

	/**
	 * Replaces the fragment content with the error layout. Its reload button restores the main
	 * view instead of re-running the fragment lifecycle.
	 */
	@Override
	protected void setErrorContent(String title, boolean isback, boolean ismore)
	{
		View errorView = myInflater.inflate(R.layout.error_layout, null);
		new TitleManager(getActivity(), errorView, title, isback, ismore, -1);
		fragment_layout.removeAllViews();
		fragment_layout.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		Button btn = (Button) errorView.findViewById(R.id.reload_btn);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reloads only when connected; otherwise it shows a toast and keeps the error
				// page.
				if (NetWork.isConnect(getActivity()))
				{
					// mainview is null only if the error page appeared before createSuccessView
					// ran. Building it here also looks up every view and wires the click
					// listeners.
					if (mainview == null)
					{
						mainview = createSuccessView();
					}
					// Fetches only when logged in; otherwise the rebuilt view keeps its initial
					// hidden zero counters.
					if (PreferenceUtil.getInstance(getActivity()).getLogin())
						getPersoninfo();
					fragment_layout.removeAllViews();
					fragment_layout.addView(mainview);
				}
				else
					Utils.showToast(getActivity(), R.string.network_error);
			}
		});
	}

	/**
	 * Looks up every view once. All clickable rows share this fragment as their listener, and
	 * onClick dispatches on the view id.
	 */
	private void initView(View view)
	{
		new TitleManager(getActivity(), view, "我的", false, false, -1);
		personal_author_iv = (RoundImageView) view.findViewById(R.id.personal_author_iv);
		personal_name_tv = (TextView) view.findViewById(R.id.personal_name_tv);
		personal_integral_tv = (TextView) view.findViewById(R.id.personal_integral_tv);
		personal_msg_tv = (TextView) view.findViewById(R.id.personal_msg_tv);
		personal_attention_tv = (TextView) view.findViewById(R.id.personal_attention_tv);
		// 未回答 / 消息未读数量显示
		no_answer_num_tv = (TextView) view.findViewById(R.id.no_answer_num_tv);
		// Both counters start as hidden "0" until setData gets real numbers.
		no_answer_num_tv.setText("0");
		no_answer_num_tv.setVisibility(View.GONE);
		msg_point = (TextView) view.findViewById(R.id.msg_point);
		msg_point.setText("0");
		msg_point.setVisibility(View.GONE);
		// 个人信息，积分，消息，关注
		relative_personal_info = (RelativeLayout) view.findViewById(R.id.relative_personal_info);
		ll_personal_integral = (LinearLayout) view.findViewById(R.id.ll_personal_integral);
		ll_personal_msg = (LinearLayout) view.findViewById(R.id.ll_personal_msg);
		ll_personal_attention = (LinearLayout) view.findViewById(R.id.ll_personal_attention);
		// 钱包-我的订单-我的问题
		relative_personal_wallet = (RelativeLayout) view.findViewById(R.id.relative_personal_wallet);
		relative_personal_order = (RelativeLayout) view.findViewById(R.id.relative_personal_order);
		relative_doctor_card = (RelativeLayout) view.findViewById(R.id.relative_doctor_card);
		relative_personal_question = (RelativeLayout) view.findViewById(R.id.relative_personal_question);
		// 邀请好友-设置
		relative_personal_friend = (RelativeLayout) view.findViewById(R.id.relative_personal_friend);
		relative_personal_invite = (RelativeLayout) view.findViewById(R.id.relative_personal_invite);
		relative_personal_set = (RelativeLayout) view.findViewById(R.id.relative_personal_set);
		// 我的问答
		relative_personal_posts = (RelativeLayout) view.findViewById(R.id.relative_personal_posts);
		// 我的日记
		relative_personal_diary = (RelativeLayout) view.findViewById(R.id.relative_personal_diary);
		// 设置监听器
		relative_personal_info.setOnClickListener(this);
		ll_personal_integral.setOnClickListener(this);
		relative_personal_wallet.setOnClickListener(this);
		relative_personal_order.setOnClickListener(this);
		relative_doctor_card.setOnClickListener(this);
		relative_personal_question.setOnClickListener(this);
		ll_personal_msg.setOnClickListener(this);
		ll_personal_attention.setOnClickListener(this);
		relative_personal_friend.setOnClickListener(this);
		relative_personal_invite.setOnClickListener(this);
		relative_personal_set.setOnClickListener(this);
		relative_personal_posts.setOnClickListener(this);
		relative_personal_diary.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Cases that use Utils.isLogin pass the target activity class to it. The other cases check
		// the login flag themselves and open the verification-code login screen when the user is
		// logged out.
		switch (v.getId())
		{
		case R.id.ll_personal_integral:
			// 点击积分
			Utils.isLogin(getActivity(), MyIntegralActivity.class);
			break;

		case R.id.ll_personal_msg:
			// 点击消息
			Utils.isLogin(getActivity(), MyMsgActivity.class);
			break;

		case R.id.ll_personal_attention: // 点击关注
			if (PreferenceUtil.getInstance(getActivity()).getLogin())
			{
				String uid = PreferenceUtil.getInstance(getActivity()).getUid();
				startActivity(new Intent(getActivity(), AttentionAct.class).putExtra("uid", uid));
			}
			else
			{
				Intent intent = new Intent(getActivity(), VerificationCodeLoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.relative_personal_info: // 点击个人信息
			// Calls equals on the stored account type, so it must not be null. Types "2" and "3"
			// open PersonalInformation; every other type opens PersonalSpace.
			if (PreferenceUtil.getInstance(getActivity()).getDoctor().equals("2")
					|| PreferenceUtil.getInstance(getActivity()).getDoctor().equals("3"))
				Utils.isLogin(getActivity(), PersonalInformation.class);
			else
				Utils.isLogin(getActivity(), PersonalSpace.class);
			break;

		case R.id.relative_personal_friend: // 点击邀请好友
			if (PreferenceUtil.getInstance(getActivity()).getLogin())
			{
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("type", "4");
				intent.putExtra("title", "邀请好友");
				// With no shareBean loaded, this break leaves the switch before startActivity, so
				// the tap does nothing.
				if (shareBean == null)
					break;
				intent.putExtra("bean", shareBean);
				intent.putExtra("url", shareBean.getInvite_url());
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(getActivity(), VerificationCodeLoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.relative_personal_wallet: // 点击钱包
			Utils.isLogin(getActivity(), MyWalletActivity.class);
			break;

		case R.id.relative_personal_order: // 点击我的订单
			Utils.isLogin(getActivity(), MyOrderActivity.class);
			break;

		case R.id.relative_doctor_card: // 点击个人名片
			// A tap while logged out does nothing here. The stored uid must parse as an int; for
			// example, "123" becomes pid 123.
			if (PreferenceUtil.getInstance(getActivity()).getLogin())
			{
				Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
				int pid = Integer.valueOf(PreferenceUtil.getInstance(getActivity()).getUid());
				intent.putExtra("pid", pid);
				startActivity(intent);
			}
			break;

		case R.id.relative_personal_question: // 点击我的问题
			Utils.isLogin(getActivity(), MyQuestsActivity.class);
			break;

		case R.id.relative_personal_posts: // 点击我的问答
			Utils.isLogin(getActivity(), MyPostsActivity.class);
			break;

		case R.id.relative_personal_diary: // 点击我的日记
			Utils.isLogin(getActivity(), MyDiaryActivity.class);
			break;

		case R.id.relative_personal_invite: // 点击邀请医生加入
			if (PreferenceUtil.getInstance(getActivity()).getLogin())
			{
				// A stored phone number is needed to open the doctor-join screen. If it is empty,
				// the user is sent to bind a phone first.
				if (!StringUtils.isEmpty(PreferenceUtil.getInstance(getActivity()).getPhone()))
				{
					Intent intent = new Intent(getActivity(), DoctorJoinActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(getActivity(), BindPhoneAct.class);
					startActivity(intent);
				}
			}
			else
			{
				Intent intent = new Intent(getActivity(), VerificationCodeLoginActivity.class);
				startActivity(intent);
			}

			break;

		case R.id.relative_personal_set: // 点击设置
			// Settings opens without any login check and carries feedback_id from the last profile
			// response.
			Intent loginOut = new Intent(getActivity(), LoginOutActivity.class);
			loginOut.putExtra("pid", feedback_id);
			startActivity(loginOut);
			break;

		default:
			break;
		}
	}

	@Override
	protected void updateData()
	{
		super.updateData();
		// Does nothing while offline. Both requests are queued together, so getPersoninfo does not
		// wait for autoLogin, and the row visibility below uses the account type stored before
		// autoLogin answers.
		if (NetWork.isConnect(getActivity()))
		{
			autoLogin();
			getPersoninfo();
			if ("2".equals(PreferenceUtil.getInstance(getActivity()).getDoctor())
					|| "3".equals(PreferenceUtil.getInstance(getActivity()).getDoctor()))
			{
				relative_doctor_card.setVisibility(View.VISIBLE);
				relative_personal_question.setVisibility(View.VISIBLE);
				relative_personal_wallet.setVisibility(View.VISIBLE);
				relative_personal_diary.setVisibility(View.GONE);
			}
			else
			{
				relative_doctor_card.setVisibility(View.GONE);
				relative_personal_question.setVisibility(View.GONE);
				relative_personal_wallet.setVisibility(View.GONE);
				relative_personal_diary.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 自动登录失败 清空uid 和cookie
	 */
	private void autoLogin()
	{
		// The URL path carries the device UUID followed by the stored uid.
		String url = "https://api.app.example/login/auto_login/" + DeviceManager.getMyUUID(getActivity()) + "/"
				+ PreferenceUtil.getInstance(getActivity()).getUid();
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.GET, getActivity(), url, null,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						// Any code other than "1" logs out locally by clearing the uid, cookie,
						// phone, login flag and account type. A transport error changes nothing,
						// so the stored session survives while offline.
						if (response.optString("code").equals("1"))
						{
							setStatus(response);
						}
						else
						{
							PreferenceUtil.getInstance(getActivity()).setUid("");
							PreferenceUtil.getInstance(getActivity()).setCOOKIE("");
							PreferenceUtil.getInstance(getActivity()).setPhone("");
							PreferenceUtil.getInstance(getActivity()).setLogin(false);
							PreferenceUtil.getInstance(getActivity()).setDoctor("");
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{

					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Every user field except integral is read with getString, which throws on a missing key, so
	 * the catch stops the copying partway. setLogin(true) comes last, so a partial copy never
	 * marks the user as logged in.
	 */
	private void setStatus(JSONObject response)
	{
		// 登录成功 设置账号登录状态为true
		try
		{
			JSONObject user = new JSONObject(response.optString("user"));
			// 设置积分信息
			String integral = user.optString("integral");
			String uid = user.getString("id");
			String phone = user.getString("phone");
			String avatar = user.getString("avatar");
			String name = user.getString("name");
			// Written before the other fields, so this count is stored even if a later key is
			// missing.
			String msg_new_count = user.getString("msg_new_count");
			PreferenceUtil.getInstance(getActivity()).setMsg_new_count(msg_new_count);
			PreferenceUtil.getInstance(getActivity()).setIncreaseIntegral(response.optString("login_integral"));
			PreferenceUtil.getInstance(getActivity()).setAvatar(avatar);
			PreferenceUtil.getInstance(getActivity()).setName(name);
			PreferenceUtil.getInstance(getActivity()).setIntegral(integral);
			String account_type = user.getString("account_type");
			PreferenceUtil.getInstance(getActivity()).setDoctor(account_type);
			PreferenceUtil.getInstance(getActivity()).setUid(uid);
			PreferenceUtil.getInstance(getActivity()).setPhone(phone);
			PreferenceUtil.getInstance(getActivity()).setLogin(true);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Closes the page-tracking span that onResume opens.
		MobclickAgent.onPageEnd("PersonalFragment");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Three paths: online and logged in fetches the profile and sets the rows for the account
		// type; online and logged out resets every view to zero defaults; offline shows the error
		// page.
		if (NetWork.isConnect(getActivity()))
		{
			if (PreferenceUtil.getInstance(getActivity()).getLogin())
			{
				getPersoninfo();
				if ("2".equals(PreferenceUtil.getInstance(getActivity()).getDoctor())
						|| "3".equals(PreferenceUtil.getInstance(getActivity()).getDoctor()))
				{
					relative_doctor_card.setVisibility(View.VISIBLE);
					relative_personal_question.setVisibility(View.VISIBLE);
					relative_personal_wallet.setVisibility(View.VISIBLE);
					relative_personal_diary.setVisibility(View.GONE);
				}
				else
				{
					relative_doctor_card.setVisibility(View.GONE);
					relative_personal_question.setVisibility(View.GONE);
					relative_personal_wallet.setVisibility(View.GONE);
					relative_personal_diary.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				personal_name_tv.setText("未登录");
				// Placeholder avatar, loaded through the image loader in its drawable URI form.
				String path = "drawable://2130837875";
				ToolsManager.imageLoader(getActivity()).displayImage(path, personal_author_iv,
						ToolsManager.getRoundImageViewOptions(getActivity()));
				personal_integral_tv.setText("0");
				personal_msg_tv.setText("0");
				personal_attention_tv.setText("0");
				personal_integral_tv.setText("0");
				no_answer_num_tv.setText("0");
				no_answer_num_tv.setVisibility(View.GONE);
				msg_point.setText("0");
				msg_point.setVisibility(View.GONE);
				relative_doctor_card.setVisibility(View.GONE);
				relative_personal_question.setVisibility(View.GONE);
				relative_personal_wallet.setVisibility(View.GONE);
				relative_personal_diary.setVisibility(View.VISIBLE);

				// Zeroing the stored count keeps setData and the tab badge from showing the
				// previous account's unread total.
				PreferenceUtil.getInstance(getActivity()).setMsg_new_count("0");
				// 未读数量 显示到主界面右下角处
				if (MainActivity.tab_msgnum_tv != null)
				{
					MainActivity.tab_msgnum_tv.setText("0");
					MainActivity.tab_msgnum_tv.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			setErrorContent("我的", false, false);
		}
		// Page tracking starts on every resume, whether or not a connection is available.
		MobclickAgent.onPageStart("PersonalFragment");
	}
}
