/*
 * Lists every image path from the media store in a grid and lets the user tick up to maxCount of
 * them. allList is filled once in onCreate, and selectedList holds the same PhotoInfo objects in
 * tick order. The adapter redraws each cell's checkbox from selectedList membership. maxCount is
 * fixed before the grid is built, from which activity started this one, and the confirm button
 * returns the selection with RESULT_OK even when it is empty.
 */
package com.ixvizo.pfys.ui.circle;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.PhotoInfo;
import com.ixvizo.pfys.ui.personal.DoctorJoinActivity;
import com.ixvizo.pfys.ui.personal.PersonalInformation;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;

import java.util.ArrayList;

/**
 * 从相册选择图片：列出设备上的图片，勾选后点“完成”，把选中的 PhotoInfo 列表放在 "data" 里返回。
 * 一个帖子最多 9 张图，调用页打开本页前把已有张数写进 isSelected，这里只让再选剩下的张数。
 */
public class SelectPhotoActivity extends BaseActivity {
	private static final int MAX_COUNT = 9;

	private GridView photo_gv;
	private Button photo_confirm_btn;
	private PhotoAdapter adapter;
	/**
	 * 设备上的全部图片，新的在前
	 */
	private ArrayList<PhotoInfo> allList = new ArrayList<PhotoInfo>();
	/**
	 * 已勾选的图片，按勾选的先后
	 */
	private ArrayList<PhotoInfo> selectedList = new ArrayList<PhotoInfo>();
	/**
	 * 本次还能选的张数
	 */
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_photo_layout);
		new TitleManager(this, "选择图片", true, false, 0);
		// The limit is read from the caller's static counter when this page opens, so later
		// changes to that counter have no effect here.
		maxCount = getMaxCount();
		loadPhotos();

		photo_gv = (GridView) findViewById(R.id.photo_gv);
		adapter = new PhotoAdapter(this);
		photo_gv.setAdapter(adapter);
		photo_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoInfo photo = allList.get(position);
				// selectedList holds the same objects taken from allList, so contains and remove
				// match them even if PhotoInfo compares by identity.
				if (selectedList.contains(photo)) {
					selectedList.remove(photo);
				} else if (selectedList.size() >= maxCount) {
					Utils.showToast(mContext, "最多只能选择" + MAX_COUNT + "张图片");
				} else {
					selectedList.add(photo);
				}
				adapter.notifyDataSetChanged();
			}
		});

		photo_confirm_btn = (Button) findViewById(R.id.photo_confirm_btn);
		photo_confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The ArrayList goes in as a Serializable extra, so its PhotoInfo elements must be
				// serializable for the result to arrive.
				data.putExtra("data", selectedList);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * 编辑段落页和更新日记页把已有张数记在自己的 isSelected 里，发帖、帖子详情和意见反馈记在
	 * SendPostActivity.isSelected 里。认证资料和个人资料只取返回的第一张，所以只让选一张。
	 */
	private int getMaxCount() {
		ComponentName caller = getCallingActivity();
		// getCallingActivity is null when this page was not started for a result. The empty name
		// then falls through to SendPostActivity's counter.
		String name = caller == null ? "" : caller.getClassName();
		if (name.equals(DoctorJoinActivity.class.getName())
				|| name.equals(PersonalInformation.class.getName())) {
			return 1;
		}
		int selected;
		if (name.equals(EditArticlePartAct.class.getName())) {
			selected = EditArticlePartAct.isSelected;
		} else if (name.equals(UpdateDiaryAct.class.getName())) {
			selected = UpdateDiaryAct.isSelected;
		} else {
			selected = SendPostActivity.isSelected;
		}
		// With 3 images already in the part being edited, 6 are left to pick.
		return MAX_COUNT - selected;
	}

	/**
	 * 通过 ContentResolver 查询媒体库里的图片
	 */
	private void loadPhotos() {
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// Without a cursor allList stays empty and the grid shows nothing.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			PhotoInfo photo = new PhotoInfo();
			photo.setPath_absolute(path);
			photo.setPath_file("file://" + path);
			allList.add(photo);
		}
		cursor.close();
	}

	private class PhotoAdapter extends BaseAdapter {
		private Context context;

		PhotoAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return allList.size();
		}

		@Override
		public Object getItem(int position) {
			return allList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.select_photo_item, parent, false);
			}
			ImageView photo_item_iv = (ImageView) convertView.findViewById(R.id.photo_item_iv);
			CheckBox photo_item_cb = (CheckBox) convertView.findViewById(R.id.photo_item_cb);
			PhotoInfo photo = allList.get(position);
			ToolsManager.imageLoader(context).displayImage(photo.getPath_file(), photo_item_iv,
					ToolsManager.getOptions(context));
			// A recycled cell carries an old checkbox state, so the state is set again on every
			// bind.
			photo_item_cb.setChecked(selectedList.contains(photo));
			return convertView;
		}
	}
}
