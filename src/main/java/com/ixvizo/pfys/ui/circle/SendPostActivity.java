/*
 * Composes and submits one of three kinds of forum post, a question (optionally to a named
 * doctor), a diary entry or a multi-part article, choosing the mode from intent extras in onCreate
 * and then fetching category and activity lists through loadData for the popup pickers. Tapping
 * the send area validates the visible fields and shows a progress dialog. Attached photos are then
 * uploaded one at a time by sendPic, which builds imgsString and finally hands off to
 * setPost/sendPost or sendDiary. Articles skip photos and send the static jsonArray that the part
 * editor screen fills. Photo lists are rebuilt on worker threads and pushed to the grid through
 * the handler, and a successful post opens PostDetailActivity, optionally after a points
 * animation.
 */
package com.ixvizo.pfys.ui.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.ArticlePartsAdapter;
import com.ixvizo.pfys.adapter.HomeTypeListAdapter;
import com.ixvizo.pfys.adapter.MyspinnerAdapter;
import com.ixvizo.pfys.adapter.UploadImagesAdapter;
import com.ixvizo.pfys.bean.PhotoInfo;
import com.ixvizo.pfys.bean.PostBean;
import com.ixvizo.pfys.face.FaceRelativeLayout;
import com.ixvizo.pfys.request.MultiPartRequest;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.linearlistview.LinearListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题/日记/文章
 */
@SuppressLint("NewApi")
public class SendPostActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra "type": "question", "diary" or "article" picks the header layout and submit
     * path; any other value leaves every header hidden unless a doctor_id is supplied.
     */
    private String type;
    private String title;
    private TextView main_title_tv;
    private LinearLayout title_back_layout;
    private LinearLayout title_more_layout;
    private TextView send_btn;
    private LinearLayout question_ll;
    private EditText post_add_title;
    private TextView post_add_category;
    private EditText post_add_content;

    private CheckBox post_doctor_visible;
    private LinearLayout ll_controll_visible;

    private LinearLayout diary_ll;
    private TextView post_diary_category;
    private EditText post_diary_plan;
    private EditText post_diary_doctor;
    private EditText post_diary_hospital;
    private EditText post_diary_content;
    private TextView post_diary_act;

    private LinearLayout article_ll;
    private EditText post_article_title;
    private TextView post_article_category;
    private LinearLayout post_article_area;
    private TextView post_article_add;
    private LinearListView part_list;
    private ArticlePartsAdapter apAdapter;
    /**
     * Public static and recreated by initArticleView; sendArticle sends its string form as
     * "article", and handler case 3 uses its length to hide or show the empty-article placeholder
     * area.
     */
    public static JSONArray jsonArray;
    /**
     * Public static and recreated alongside jsonArray in initArticleView; it is not read anywhere
     * in this class.
     */
    public static ArrayList<ArrayList<PhotoInfo>> partsInfo;

    private GridView gridview;
    private ImageButton face_ib;
    private FaceRelativeLayout mFaceRelativeLayout;

    private EditText et_sendmessage;
    private TextView send_tv;

    /**
     * Stays -1 when the intent lacks "doctor_id"; any other value forces question mode with a
     * hidden title and adds doctor_id to the submitted parameters.
     */
    private int doctor_id;
    private String doctor_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_post);
        type = getIntent().getStringExtra("type");

        doctor_id = getIntent().getIntExtra("doctor_id", -1);
        doctor_name = getIntent().getStringExtra("doctor_name");
        // Runs before the mode branch, so the shared et_sendmessage is first taken from
        // FaceRelativeLayout and then replaced by whichever content editor initQuestionView or
        // initDiaryView installs.
        initCommonView();

        // The doctor check comes before the type checks, so a doctor question reuses the question
        // layout even if a type extra is also present.
        if (doctor_id != -1) {
            initQuestionView();
            title = "向" + doctor_name + "医生提问";
            send_btn.setText("提问");
            findViewById(R.id.textView1).setVisibility(View.GONE);
            post_add_title.setVisibility(View.GONE);
            question_ll.setVisibility(View.VISIBLE);
        } else if ("question".equals(type)) {
            question_ll.setVisibility(View.VISIBLE);
            initQuestionView();
            title = "提问题";
            send_btn.setText("提问");
        } else if ("diary".equals(type)) {
            diary_ll.setVisibility(View.VISIBLE);
            initDiaryView();
            title = "写日记";
            send_btn.setText("发表");
        } else if ("article".equals(type)) {
            article_ll.setVisibility(View.VISIBLE);
            initArticleView();
            title = "写文章";
            send_btn.setText("发表");
        }
        main_title_tv.setText(title);
        // Default category id comes from the stored preference, turned into a String; only the
        // article category popup changes it later.
        selectedId = PreferenceUtil.getInstance(mContext).getType() + "";

        // Doctor mode falls into the else branch, which is safe because initQuestionView has
        // already bound post_add_category.
        if ("diary".equals(type)) {
            post_diary_category.setText(PreferenceUtil.getInstance(mContext).getTitle());
        } else if ("article".equals(type)) {
            post_article_category.setText(PreferenceUtil.getInstance(mContext).getTitle());
        } else {
            post_add_category.setText(PreferenceUtil.getInstance(mContext).getTitle());
        }
        loadData();
    }

    /**
     * Binds views used in every mode, wires the title bar clicks and the emoji toggle, and
     * prepares the photo grid.
     */
    private void initCommonView() {
        question_ll = (LinearLayout) findViewById(R.id.question_header_layout);
        diary_ll = (LinearLayout) findViewById(R.id.diary_header_layout);
        article_ll = (LinearLayout) findViewById(R.id.article_header_layout);

        main_title_tv = (TextView) findViewById(R.id.main_title_tv);
        title_back_layout = (LinearLayout) findViewById(R.id.title_back_layout);
        title_back_layout.setOnClickListener(this);
        title_more_layout = (LinearLayout) findViewById(R.id.title_more_layout);
        title_more_layout.setOnClickListener(this);
        send_btn = (TextView) findViewById(R.id.send_btn);

        mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        mFaceRelativeLayout.setVisibility(View.GONE);

        // These editor, send and emoji button views are static fields of FaceRelativeLayout; the
        // editor and send button are hidden because each mode uses its own content field.
        et_sendmessage = FaceRelativeLayout.et_sendmessage;
        et_sendmessage.setVisibility(View.GONE);

        send_tv = FaceRelativeLayout.send_tv;
        send_tv.setVisibility(View.GONE);


        face_ib = FaceRelativeLayout.face_ib;
        face_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A visibility of 0 means VISIBLE: an open emoji panel is closed and the keyboard
                // shown, otherwise the keyboard is hidden and the panel opened, with the button
                // icon swapped to match.
                if (FaceRelativeLayout.view.getVisibility() == 0) {
                    FaceRelativeLayout.view.setVisibility(View.GONE);
                    DeviceManager.showSoftInputMode(mContext,
                            et_sendmessage);
                    face_ib.setBackgroundResource(R.drawable.reply_style_face);
                } else {
                    DeviceManager.hideSoftInputMode(mContext,
                            et_sendmessage);
                    FaceRelativeLayout.view.setVisibility(View.VISIBLE);
                    face_ib.setBackgroundResource(R.drawable.reply_style_keyboard);
                }
            }
        });

        gridview = (GridView) findViewById(R.id.post_add_gvimg);
        // Articles have no photo grid; other modes seed hasList with one null entry so the grid
        // starts with a single cell.
        if ("article".equals(type)) {
            gridview.setVisibility(View.GONE);
        } else {
            hasList.add(null);
            imagesAdapter = new UploadImagesAdapter(this, gridview, hasList, mListener);
            gridview.setAdapter(imagesAdapter);
            // Any cell tap, whatever its position, closes input panels and opens the
            // camera/gallery chooser.
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    closeSoftWindow();
                    CreateDialog();
                }
            });
        }
    }

    private void initDiaryView() {
        post_diary_category = (TextView) findViewById(R.id.post_diary_category);
        post_diary_plan = (EditText) findViewById(R.id.post_diary_plan);
        post_diary_doctor = (EditText) findViewById(R.id.post_diary_doctor);
        post_diary_hospital = (EditText) findViewById(R.id.post_diary_hospital);
        post_diary_act = (TextView) findViewById(R.id.post_diary_act);
        post_diary_act.setText("请选择");
        post_diary_act.setOnClickListener(this);
        post_diary_content = (EditText) findViewById(R.id.post_diary_content);
        post_diary_content.setOnFocusChangeListener(focusListener);

        // Points FaceRelativeLayout's static editor at the diary body and mirrors it locally, so
        // later keyboard show/hide calls act on this field.
        FaceRelativeLayout.et_sendmessage = post_diary_content;
        et_sendmessage = FaceRelativeLayout.et_sendmessage;

        // Every touch reveals the emoji bar; on press an open emoji panel is swapped for the
        // keyboard, and returning false lets the EditText still handle the touch itself.
        post_diary_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mFaceRelativeLayout.setVisibility(View.VISIBLE);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    face_ib.setBackgroundResource(R.drawable.reply_style_face);

                    if (FaceRelativeLayout.view.getVisibility() == View.VISIBLE) {
                        FaceRelativeLayout.view.setVisibility(View.GONE);
                        DeviceManager.showSoftInputMode(mContext,
                                post_diary_content);
                    }
                }
                return false;
            }
        });
    }

    private void initQuestionView() {
        post_add_title = (EditText) findViewById(R.id.post_add_title);
        post_add_category = (TextView) findViewById(R.id.post_add_category);
        post_add_content = (EditText) findViewById(R.id.post_add_content);
        post_add_content.setOnFocusChangeListener(focusListener);


        // Same redirection as in diary mode, targeting the question body instead.
        FaceRelativeLayout.et_sendmessage = post_add_content;
        et_sendmessage = FaceRelativeLayout.et_sendmessage;

        post_add_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mFaceRelativeLayout.setVisibility(View.VISIBLE);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    face_ib.setBackgroundResource(R.drawable.reply_style_face);

                    if (FaceRelativeLayout.view.getVisibility() == View.VISIBLE) {
                        FaceRelativeLayout.view.setVisibility(View.GONE);
                        DeviceManager.showSoftInputMode(mContext,
                                post_add_content);
                    }
                }
                return false;
            }
        });

        // The checkbox state is driven from the surrounding layout's click in onClick, via the
        // ischecked flag.
        post_doctor_visible = (CheckBox) findViewById(R.id.post_doctor_visible);
        ll_controll_visible = (LinearLayout) findViewById(R.id.ll_controll_visible);
        ll_controll_visible.setOnClickListener(this);

    }

    private void initArticleView() {
        // The statics are recreated each time an article screen opens, which clears parts left by
        // an earlier instance.
        jsonArray = new JSONArray();
        partsInfo = new ArrayList<ArrayList<PhotoInfo>>();
        post_article_title = (EditText) findViewById(R.id.post_article_title);
        post_article_category = (TextView) findViewById(R.id.post_article_category);
        post_article_category.setOnClickListener(this);
        post_article_area = (LinearLayout) findViewById(R.id.post_article_area);
        post_article_area.setOnClickListener(this);
        post_article_add = (TextView) findViewById(R.id.post_article_add);
        post_article_add.setOnClickListener(this);
        part_list = (LinearListView) findViewById(R.id.part_list);
        apAdapter = new ArticlePartsAdapter(mContext, part_list);
        part_list.setAdapter(apAdapter);
    }

    private void loadData() {
        // GET with no parameters; the response fills typeListData for the category grid and
        // actListData for the diary activity dropdown.
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(
                Request.Method.GET, this, "http://api.forum-app.example/utils/get_act_type", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both lists are replaced on every response, so a non-"1" code leaves them
                        // empty rather than null.
                        typeListData = new ArrayList<HashMap<String, String>>();
                        actListData = new ArrayList<HashMap<String, String>>();
                        if (response.optString("code").equals("1")) {
                            try {
                                // "type" is read as a string and parsed again as an array; each
                                // item's id, title and icon are stored under id, title and img.
                                JSONArray jsonArray = new JSONArray(response.optString("type"));
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.optJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("id", obj.optString("id"));
                                        map.put("title", obj.optString("title"));
                                        map.put("img", obj.optString("icon"));
                                        typeListData.add(map);
                                    }

                                }
                                // A JSONException while parsing "type" jumps to the catch and also
                                // skips this act list.
                                JSONArray actArray = new JSONArray(response.optString("act"));
                                if (actArray != null && actArray.length() > 0) {
                                    for (int i = 0; i < actArray.length(); i++) {
                                        JSONObject obj = actArray.optJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("id", obj.optString("id"));
                                        map.put("title", obj.optString("title"));
                                        actListData.add(map);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (response.optString("code").equals("0")) {
                            // Codes "0" and "-1" go to the BaseActivity empty and error helpers,
                            // and any other code changes nothing but the cleared lists.
                            setEmptyContent(title,
                                    "没有找到相应内容", true);
                        } else if (response.optString("code").equals("-1")) {
                            setErrorContent(title,
                                    getString(R.string.service_error), true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setErrorContent(title, null, false);
            }
        }, false);

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds the question bean from the title and body (String concatenation turns each Editable
     * into text) and sets images only when img is non-empty, for example "[{\"url\":\"u0\"}]".
     */
    private void setPost(String img) {
        PostBean pb = new PostBean();
        pb.setTitle(post_add_title.getText() + "");
        pb.setContent(post_add_content.getText() + "");
        if (!TextUtils.isEmpty(img)) {
            pb.setImgsString(img);
        }
        sendPost(pb);
    }

    /**
     * Shows a full-screen, non-cancelable dialog with a frame animation; after 1800 ms it shows
     * "+" plus text (integral "5" gives "+5"), and 500 ms later it opens the new post and
     * dismisses itself.
     */
    private void AnimDialog(final String text, final int id) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.anim_dialog, null);
        final TextView increase_integral_tv = (TextView) view.findViewById(R.id.increase_integral_tv);
        increase_integral_tv.setVisibility(View.GONE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        view.setBackgroundResource(R.anim.increase_gold_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
        animationDrawable.start();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                increase_integral_tv.setText("+" + text);
                increase_integral_tv.setVisibility(View.VISIBLE);
                Animation increase_anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_sign);
                increase_integral_tv.setAnimation(increase_anim);

                final Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    public void run() {
                        increase_integral_tv.setVisibility(View.GONE);
                        intentAct(id);
                        dialog.dismiss();
                    }
                }, 500);
            }
        }, 1800);
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog window is sized to the full display width and height.
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Shared by every submit path; sendPost, sendDiary and sendPic cancel it on each outcome, so
     * showProgress must run before them.
     */
    ProgressDialog progressDialog = null;

    private void showProgress() {
        progressDialog = ProgressDialog.show(mContext, "", "正在提交数据...");
        progressDialog.setCancelable(false);
    }

    /**
     * Opens the created post by its id, sets result 111 for the caller and closes this screen.
     */
    private void intentAct(int id) {
        Intent intent = new Intent(mContext, PostDetailActivity.class);
        intent.putExtra("pid", id);
        startActivity(intent);
        setResult(111);
        finish();
    }


    /**
     * Sends a question; on no network it cancels the already shown progress dialog and stops.
     */
    private void sendPost(PostBean userPost) {
        if (!NetWork.isConnect(getApplicationContext())) {
            progressDialog.cancel();
            Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", selectedId);
        params.put("title", userPost.getTitle());
        params.put("content", userPost.getContent());
        // Whether images are sent depends on the shared imgsString, while the value comes from the
        // bean, which setPost filled with the bracketed list.
        if (!TextUtils.isEmpty(imgsString)) {
            params.put("img", userPost.getImgsString());
        }
        if (doctor_id != -1) {
            params.put("doctor_id", doctor_id + "");
        }
        String is_doctor = "0";
        // Only question and doctor modes reach this method, and they are the modes that bind
        // post_doctor_visible.
        if (post_doctor_visible.isChecked()) {
            is_doctor = "1";
        }
        params.put("is_doctor", is_doctor);

        PostJsonRequest jsonObjectRequest = new PostJsonRequest(
                Request.Method.POST, mContext,
                "http://api.forum-app.example/post/add", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On code "1" the returned id is parsed with Integer.valueOf; an empty or
                        // "0" integral opens the post at once, any other value plays the points
                        // animation first.
                        if (response.optString("code").equals("1")) {
                            String id = response.optString("id");
                            String integral = response.optString("integral");
                            if (StringUtils.isEmpty(integral) || "0".equals(integral)) {
                                intentAct(Integer.valueOf(id));
                            } else {
                                AnimDialog(integral, Integer.valueOf(id));
                            }
                            // Queues handler message 1 in both cases, which deletes the temp
                            // directory on external storage.
                            successMsg();
                        } else {
                            Toast.makeText(getApplicationContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        // Runs for success and failure codes alike.
                        progressDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                progressDialog.cancel();
            }
        }, false);

        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Sends a diary; by the time it runs, imgsString already holds the bracketed list built by
     * sendPic, or "" when there are no photos.
     */
    private void sendDiary() {
        if (!NetWork.isConnect(getApplicationContext())) {
            progressDialog.cancel();
            Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", selectedId);
        params.put("schema", post_diary_plan.getText().toString().trim());
        params.put("content", post_diary_content.getText().toString().trim());
        if (!TextUtils.isEmpty(imgsString)) {
            params.put("img", imgsString);
        }
        // act_id is sent only when the dropdown label is not empty and not the placeholder, so
        // re-picking the placeholder drops a previous activity.
        if (!StringUtils.isEmpty(post_diary_act.getText().toString().trim()) && !"请选择".equals(post_diary_act.getText().toString().trim())) {
            params.put("act_id", selectedActId);
        }
        params.put("hosp", post_diary_hospital.getText().toString().trim());
        params.put("doctor", post_diary_doctor.getText().toString().trim());

        PostJsonRequest jsonObjectRequest = new PostJsonRequest(
                Request.Method.POST, mContext,
                "http://api.forum-app.example/post/add_rec", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optString("code").equals("1")) {
                            String id = response.optString("id");
                            String integral = response.optString("integral");
                            if (StringUtils.isEmpty(integral) || "0".equals(integral)) {
                                intentAct(Integer.valueOf(id));
                            } else {
                                AnimDialog(integral, Integer.valueOf(id));
                            }
                            successMsg();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    response.optString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        progressDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                progressDialog.cancel();
            }
        }, false);

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Validates and sends an article; its network and field checks come before showProgress, so
     * those early returns have no dialog to cancel.
     */
    private void sendArticle() {
        if (!NetWork.isConnect(getApplicationContext())) {
            Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Checks run in order title, category label, then at least one part in jsonArray, stopping
        // at the first that fails.
        if (StringUtils.isEmpty(post_article_title.getText().toString().trim())) {
            Toast.makeText(mContext, "请填写主题", Toast.LENGTH_SHORT).show();
            return;
        } else {
            params.put("title", post_article_title.getText().toString().trim());
            if (StringUtils.isEmpty(post_article_category.getText().toString().trim())) {
                Toast.makeText(mContext, "请选择分类", Toast.LENGTH_SHORT).show();
                return;
            } else {
                params.put("type", selectedId);
                if (jsonArray != null && jsonArray.length() > 0) {
                    params.put("article", jsonArray.toString());
                } else {
                    Toast.makeText(mContext, "请编辑内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgress();
                PostJsonRequest jsonObjectRequest = new PostJsonRequest(
                        Request.Method.POST, mContext,
                        "http://api.forum-app.example/post/add_article", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (response.optString("code").equals("1")) {
                                    String id = response.optString("id");
                                    String integral = response.optString("integral");
                                    if (StringUtils.isEmpty(integral) || "0".equals(integral)) {
                                        intentAct(Integer.valueOf(id));
                                    } else {
                                        AnimDialog(integral, Integer.valueOf(id));
                                    }
                                    successMsg();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            response.optString("msg"), Toast.LENGTH_SHORT)
                                            .show();
                                }
                                progressDialog.cancel();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                        progressDialog.cancel();
                    }
                }, false);

                requestQueue.add(jsonObjectRequest);
            }
        }
    }

    /**
     * Message 1 makes the handler delete the temp directory on external storage.
     */
    private void successMsg() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Uploads the photo at index, then on success either recurses to index + 1 or, at the last
     * index, finishes the post; a second upload starts only after the first succeeds.
     */
    private void sendPic(final int index) {
        if (!NetWork.isConnect(getApplicationContext())) {
            Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
            progressDialog.cancel();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Uploads the compressed copy recorded in nomalhasList, not the file the user originally
        // picked.
        File file = new File(nomalhasList.get(index).getPath_absolute());
        MultiPartRequest mpr = new MultiPartRequest("http://api.forum-app.example/post/upload_img", mContext,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.cancel();
                        Toast.makeText(getApplicationContext(), "上传失败！", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    if (json.optString("code").equals("1")) {
                        String surl = json.optString("surl");
                        // Two photos trace as: index 0 appends {"url":"u0"}, with a comma and
                        // recurses; index 1 appends {"url":"u1"} and wraps the whole as [ ... ]
                        // before submitting.
                        if (index == nomalhasList.size() - 1) {
                            imgsString += "{\"url\":\"" + surl + "\"}";
                            // type is compared first, so the doctor branch is reached only when
                            // type is neither "question" nor "diary".
                            if ("question".equals(type)) {
                                setPost("[" + imgsString + "]");
                            } else if ("diary".equals(type)) {
                                // Diary stores the bracketed form back into imgsString because
                                // sendDiary reads the field, while question paths pass it to
                                // setPost as an argument.
                                imgsString = "[" + imgsString + "]";
                                sendDiary();
                            } else if (doctor_id != -1) {
                                setPost("[" + imgsString + "]");
                            }
                        } else {
                            imgsString += "{\"url\":\"" + surl + "\"},";
                            sendPic(index + 1);
                        }

                    } else {
                        progressDialog.cancel();
                        Toast.makeText(getApplicationContext(), "上传失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    progressDialog.cancel();
                    e.printStackTrace();
                }
            }
        }, "file", file, params);

        requestQueue.add(mpr);
    }

    /**
     * Shows the emoji bar while a content editor has focus and hides it when focus leaves, shared
     * by the question and diary bodies.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mFaceRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                mFaceRelativeLayout.setVisibility(View.GONE);
            }
        }
    };


    UploadImagesAdapter imagesAdapter = null;

    /**
     * The photos actually chosen, holding compressed paths; sendPic uploads from this list.
     */
    ArrayList<PhotoInfo> nomalhasList = new ArrayList<PhotoInfo>();
    /**
     * The grid adapter's list: a copy of nomalhasList plus a trailing null while it holds fewer
     * than nine photos.
     */
    ArrayList<PhotoInfo> hasList = new ArrayList<PhotoInfo>();

    /**
     * Collects upload results as comma-joined {"url":...} objects; the submit click resets it to
     * "" before each send.
     */
    String imgsString = "";

    /**
     * Removal runs on a worker thread and the grid is refreshed on the main thread via message 2;
     * removing one of nine photos leaves eight plus a trailing null.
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


    private ArrayList<HashMap<String, String>> typeListData;
    private ArrayList<HashMap<String, String>> actListData;
    private String selectedId;
    private String selectedActId;

    /**
     * Public static; set to the current photo count just before SelectPhotoActivity is opened.
     */
    public static int isSelected = 0;

    /**
     * Created while the activity is constructed, so messages from worker threads are handled on
     * the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 1:
                    // Case 1, after a successful post, deletes the temp folder under the SD card
                    // path.
                    Utils.DeleteFile(new File(Utils.getSDCardPath() + File.separator + "temp" + File.separator));
                    break;
                // Case 2 refreshes or creates the photo adapter over hasList, then recalculates
                // the grid height with 4 passed to the helper.
                case 2:
                    if (imagesAdapter != null) {
                        imagesAdapter.notifyDataSetChanged();
                    } else {
                        imagesAdapter = new UploadImagesAdapter(SendPostActivity.this, gridview, hasList, mListener);
                        gridview.setAdapter(imagesAdapter);
                    }
                    ToolsManager.setGridViewHeightBasedOnChildren(gridview, 4);
                    break;
                // Case 3, after returning from the article part editor, hides the placeholder area
                // once jsonArray has parts and refreshes the part list.
                case 3:
                    if (jsonArray != null && jsonArray.length() > 0) {
                        post_article_area.setVisibility(View.GONE);
                    } else {
                        post_article_area.setVisibility(View.VISIBLE);
                    }
                    if (apAdapter != null) {
                        apAdapter.notifyDataSetChanged();
                    } else {
                        apAdapter = new ArticlePartsAdapter(mContext, part_list);
                        part_list.setAdapter(apAdapter);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the camera/gallery chooser whatever the result.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Camera result: if storage is mounted and the capture file exists, it is compressed on a
        // worker thread and appended; an empty compressed path adds nothing.
        if (requestCode == 112) {
            if (!Environment.getExternalStorageState().equals("mounted")) {
                Log.d("Tag", "sd card unmount");
            } else {
                if (!StringUtils.isEmpty(capturePath) && new File(capturePath).exists()) {
                    new Thread(new Runnable() {
                        public void run() {
                            String path = Utils.compressPic(capturePath);
                            if (!StringUtils.isEmpty(path)) {
                                PhotoInfo photoInfo = new PhotoInfo();
                                photoInfo.setPath_absolute(path);
                                photoInfo.setPath_file("file://" + path);
                                nomalhasList.add(photoInfo);
                                if (nomalhasList != null && nomalhasList.size() > 0) {
                                    hasList.clear();
                                    hasList.addAll(nomalhasList);
                                    if (nomalhasList.size() < 9) {
                                        hasList.add(null);
                                    }
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        }
                    }).start();
                }
            }

        } else if (requestCode == 100) {
            if (data != null) {
                new Thread(new Runnable() {
                    public void run() {
                        ArrayList<PhotoInfo> returnList = (ArrayList<PhotoInfo>) data.getSerializableExtra("data");
                        if (returnList != null && returnList.size() > 0) {
                            for (int i = 0; i < returnList.size(); i++) {
                                PhotoInfo photoinfo = new PhotoInfo();
                                String path = Utils.compressPic(returnList.get(i).getPath_absolute());
                                if (StringUtils.isEmpty(path)) {
                                    returnList.remove(i);
                                    i--;
                                    continue;
                                } else {
                                    photoinfo.setPath_absolute(path);
                                    photoinfo.setPath_file("file://" + path);
                                    nomalhasList.add(photoinfo);
                                }
                            }
                        }
                        // The rebuild and message 2 happen only when at least one photo remains.
                        if (nomalhasList != null && nomalhasList.size() > 0) {
                            hasList.clear();
                            hasList.addAll(nomalhasList);
                            if (nomalhasList.size() < 9) {
                                hasList.add(null);
                            }
                            handler.sendEmptyMessage(2);
                        }
                    }
                }).start();
            }
        } else if (requestCode == 111) {
            new Thread(new Runnable() {
                public void run() {
                    handler.sendEmptyMessage(3);
                }
            }).start();
        }
    }

    /**
     * Chooser dialog from the last CreateDialog call, kept so onActivityResult can dismiss it.
     */
    private Dialog dialog = null;
    /**
     * Target file for the last camera request, checked for existence when the result arrives.
     */
    private String capturePath = null;

    /**
     * Builds a full-width bottom dialog offering camera capture (request 112), gallery selection
     * (request 100) or cancel.
     */
    private void CreateDialog() {
        dialog = new Dialog(this, R.style.MyDialogStyleBottom);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.choose_dialog, null);
        Button photo = (Button) view.findViewById(R.id.photo);
        Button choose = (Button) view.findViewById(R.id.choose);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        dialog.setContentView(view);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent camarer = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                String out_file_path = Utils.getSDCardPath()
                        + File.separator + "pic"
                        + File.separator;
                File dir = new File(out_file_path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Named by the current millisecond time in the pic folder, so each capture gets
                // its own file.
                capturePath = out_file_path
                        + System.currentTimeMillis() + ".jpg";
                camarer.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile((new File(capturePath))));
                camarer.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.7);
                startActivityForResult(camarer, 112);
            }
        });
        choose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendPostActivity.this, SelectPhotoActivity.class);
                if (nomalhasList != null && nomalhasList.size() > 0) {
                    // Records how many photos are already chosen before the picker opens.
                    isSelected = nomalhasList.size();
                } else {
                    isSelected = 0;
                }
                startActivityForResult(intent, 100);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            // Finishes the activity through mContext cast to Activity.
            case R.id.title_back_layout:
                ((Activity) mContext).finish();
                break;
            case R.id.title_more_layout:
                // Question and doctor modes require body text and a category label; the title
                // field is not checked.
                if ("question".equals(type) || doctor_id != -1) {
                    if (StringUtils.isEmpty(post_add_content.getText().toString().trim())) {
                        Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtils.isEmpty(post_add_category.getText().toString().trim())) {
                        Toast.makeText(mContext, "请选择分类", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showProgress();

                    // With photos, sendPic chains the uploads and posts at the end; without,
                    // setPost sends at once with no images.
                    if (nomalhasList != null && nomalhasList.size() > 0) {
                        imgsString = "";
                        sendPic(0);
                    } else {
                        imgsString = "";
                        setPost(imgsString);
                    }
                } else if ("diary".equals(type)) {
                    if (StringUtils.isEmpty(post_diary_category.getText().toString().trim())) {
                        Toast.makeText(mContext, "请选择分类", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtils.isEmpty(post_diary_plan.getText().toString().trim())) {
                        Toast.makeText(mContext, "治疗方案不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (StringUtils.isEmpty(post_diary_content.getText().toString().trim())) {
                        Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showProgress();

                    // Diary validation also requires the treatment plan; the image flow mirrors
                    // the question case but ends in sendDiary.
                    if (nomalhasList != null && nomalhasList.size() > 0) {
                        imgsString = "";
                        sendPic(0);
                    } else {
                        imgsString = "";
                        sendDiary();
                    }
                } else if ("article".equals(type)) {
                    sendArticle();
                }
                break;
            // Only the article category label has this listener; after the keyboard closes, the
            // grid popup opens 100 ms later.
            case R.id.post_article_category:
                closeSoftWindow();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        showTypeWindowByTextView(SendPostActivity.this, post_article_category);
                    }
                }, 100);
                break;
            case R.id.post_article_area:
                Intent intent = new Intent(this, EditArticlePartAct.class);
                startActivityForResult(intent, 111);
                break;
            case R.id.post_article_add:
                Intent intent1 = new Intent(this, EditArticlePartAct.class);
                startActivityForResult(intent1, 111);
                break;
            case R.id.post_diary_act:
                closeSoftWindow();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Builds a list one longer than actListData with the placeholder in slot
                        // 0, so three activities give four rows; if activities have not loaded,
                        // nothing opens.
                        if (actListData != null && actListData.size() > 0) {
                            String[] acts = new String[actListData.size() + 1];
                            for (int i = 0; i < acts.length; i++) {
                                if (i == 0) {
                                    acts[i] = "请选择";
                                } else {
                                    acts[i] = actListData.get(i - 1).get("title");
                                }
                            }

                            MyspinnerAdapter adapter = new MyspinnerAdapter(mContext, acts);
                            showWindowByTextView(mContext,
                                    post_diary_act, adapter);
                        } else {
                            return;
                        }
                    }
                }, 100);

                break;
            case R.id.ll_controll_visible:
                // Flips a separate flag and copies it onto the checkbox, so the row and the flag
                // keep the same state.
                ischecked = !ischecked ? true : false;

                post_doctor_visible.setChecked(ischecked);
                break;
            default:
                break;
        }
    }

    /**
     * Tracks the doctor-visibility checkbox for the row click in onClick.
     */
    private boolean ischecked = false;

    /**
     * Hides the emoji bar and panel, resets the emoji icon and hides the keyboard both for
     * et_sendmessage and for whichever view currently has focus.
     */
    private void closeSoftWindow() {
        mFaceRelativeLayout.setVisibility(View.GONE);

        FaceRelativeLayout.view.setVisibility(View.GONE);
        face_ib.setBackgroundResource(R.drawable.reply_style_face);
        DeviceManager.hideSoftInputMode(mContext,
                et_sendmessage);
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows the loaded categories in a screen-wide grid below the anchor; a tap stores that
     * category's id in selectedId and its title on the label.
     */
    public void showTypeWindowByTextView(Context context, final TextView textview) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.type_gridview, null);
        GridView home_question_gridview = (GridView) layout.findViewById(R.id.home_question_gridview);
        HomeTypeListAdapter typeadapter = new HomeTypeListAdapter(this, typeListData);
        home_question_gridview.setAdapter(typeadapter);

        final PopupWindow popupWindow = new PopupWindow(textview);
        popupWindow.setWidth(DeviceManager.getScreenWidth(this));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAsDropDown(textview, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        home_question_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedId = typeListData.get(position).get("id");
                textview.setText((typeListData.get(position).get("title")));
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shows a dropdown list as wide as the anchor; row 0 is the placeholder, so row n maps to
     * actListData entry n - 1.
     */
    public void showWindowByTextView(Context context, final TextView mode_Spinner, final MyspinnerAdapter adapter) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.mypinner_dropdown, null);
        ListView listView = (ListView) layout.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        adapter.setSelect(0);
        final PopupWindow popupWindow = new PopupWindow(mode_Spinner);
        popupWindow.setWidth(mode_Spinner.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAsDropDown(mode_Spinner, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                // Picking the placeholder leaves selectedActId unchanged but resets the label, and
                // sendDiary then omits act_id.
                if (position != 0) {
                    selectedActId = actListData.get(position - 1).get("id");
                }
                mode_Spinner.setText(adapter.getItem(position).toString());
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page session started in onResume under the same page name.
        MobclickAgent.onPageEnd("SendPostActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page session that onPause closes.
        MobclickAgent.onPageStart("SendPostActivity");
        MobclickAgent.onResume(this);
    }

}
