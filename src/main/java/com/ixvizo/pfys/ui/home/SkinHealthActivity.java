/*
 * Shows a list of skin-health entries. onCreate sets the layout, initView finds the views,
 * loadData builds SkinHealth items from fixed local arrays, and initData binds them to a
 * MyListView through SkinHealthAdapter. Nothing is fetched over the network; every field comes
 * from the arrays inside loadData. Item clicks reach onItemClick.
 */
package com.ixvizo.pfys.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.SkinHealthAdapter;
import com.ixvizo.pfys.bean.SkinHealth;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.wight.pulltorefresh.PullToRefreshScrollView;
import com.ixvizo.pfys.wight.ui.MyListView;

import java.util.ArrayList;

/**
 * @Description: 皮肤健康快报activity
 * @FileName: com.ixvizo.pfys.ui.home.SkinHealthActivity.java 
 */
public class SkinHealthActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private Context mContext;
	private SkinHealthAdapter adapter;

	private MyListView skin_health_mlv;
	private PullToRefreshScrollView skin_health_scrollview;
	private ArrayList<SkinHealth> arrayList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skinhealth);
		// initView must run first, because initData (called at the end of loadData) uses the
		// mContext and skin_health_mlv set there.
		initView();
		loadData();
	}
	private void initData() {
		// The adapter receives the list that loadData just built, so it must run after that list
		// is filled.
		adapter = new SkinHealthAdapter(mContext, arrayList);
		skin_health_mlv.setAdapter(adapter);
		skin_health_mlv.setOnItemClickListener(this);
	}
	private void loadData() { 
		//贴子内容
			/**
			 * author 图片
			 * */
			String [] shi_tiezi_author_ivs = new String[]{
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
			};
			/**
			 * author name
			 * */
			String [] shi_tiezi_author_tvs = new String[]{
					"呼保义宋江",
					"玉麒麟卢俊义",
					"智多星吴用",
					"入云龙公孙胜 ",
					"大刀关胜",
					"豹子头林冲",
					"霹雳火秦明",
					"双鞭呼延灼",
			};
			/**
			 * 帖子发表时间
			 * */
			String [] shi_tiezi_time_tvs = new String[]{
					"8分钟",
					"7分钟",
					"6分钟",
					"5分钟",
					"4分钟",
					"3分钟",
					"2分钟",
					"1分钟",
			};
			
			/**
			 * 帖子标题
			 * */
			String [] shi_tiezi_titles = new String[]{
					"001天魁星呼保义宋江",
					"002天罡星玉麒麟卢俊义 ",
					"003天机星智多星吴用 ",
					"004天闲星入云龙公孙胜",
					"005天勇星大刀关胜 ",
					"006天雄星豹子头林冲 ",
					"007天猛星霹雳火秦明 ",
					"008天威星双鞭呼延灼 ",
			};
			
			/**
			 * 帖子图片
			 * */
			String [][] tiezi_imgs = new String[][] {
					new String [] { 
						"1", "1", "1"
					},
					new String[] { 
							"1", "1", "1" , "1" , "1"
					},
					new String[] { 
							"1", "1", "1" , "1"
					},
					new String[] { 
							"1", "1", "1" , "1"
					},
					new String[] { 
							"1", "1"
					},
					new String[] { 
							"1", "1"
					},
					new String[] { 
							"1"
					},
					new String[] { 
							"1", "1"
					}
			};
			/**
			 * 查看 浏览量
			 * */
			String [] shi_chakan_tvs = new String[]{
					"999",
					"789",
					"123",
					"458",
					"654",
					"354",
					"286",
					"435"
			};
			
			/**
			 * 留言条数
			 * */
			String [] shi_liuyan_tvs = new String[]{
					"147",
					"258",
					"369",
					"951",
					"357",
					"159",
					"753",
					"297"
			};
		
			// The loop count comes from tiezi_imgs.length, which is 8, so every parallel array
			// needs at least 8 entries. Row i takes element i of each array; for example, row 1
			// gets the second name, the second time and a list of 5 image strings.
			arrayList = new ArrayList<SkinHealth>();
			for (int i = 0; i < tiezi_imgs.length; i++) {
				SkinHealth map = new SkinHealth();
				ArrayList<String> imgs = new ArrayList<String>();
				// Concatenating "" keeps a String unchanged; a null entry would become the text
				// "null".
				map.setAuthorImg(shi_tiezi_author_ivs[i] + "");
				map.setAuthorName(shi_tiezi_author_tvs[i] + "");
				map.setTime(shi_tiezi_time_tvs[i] + "");
				map.setTitle(shi_tiezi_titles[i] + "");
				// Copies the inner array into a new list for each row, so rows do not share image
				// lists.
				for (int j = 0; j < tiezi_imgs[i].length; j++) {
					imgs.add(tiezi_imgs[i][j]);
				}
				map.setImgsUrl(imgs);
				map.setChakan(shi_chakan_tvs[i] + "");
				map.setLiuyan(shi_liuyan_tvs[i] + "");
				arrayList.add(map);
			}
		initData();
	}

	private void initView() {
		mContext = this;
		new TitleManager(SkinHealthActivity.this, "皮肤健康", true, true, 0);
		skin_health_scrollview = (PullToRefreshScrollView)findViewById(R.id.skin_health_scrollview);
		skin_health_mlv = (MyListView)findViewById(R.id.skin_health_mlv);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
