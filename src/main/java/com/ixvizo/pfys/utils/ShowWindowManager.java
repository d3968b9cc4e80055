/*
 * Builds two popups without keeping any state: a full-width dialog anchored to the bottom of the
 * screen, and a dropdown list under a TextView that writes the chosen item's text back into it.
 */
package com.ixvizo.pfys.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.MyspinnerAdapter;

/**
 * 弹出窗口
 */
public class ShowWindowManager {

	/**
	 * 从屏幕底部弹出、占满屏宽的对话框，内容为 view；点外面关闭
	 */
	public static Dialog getActionSheet(Activity context, View view) {
		Dialog dialog = new Dialog(context, R.style.MyDialogStyleBottom);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		// Returned unshown; the caller calls show().
		return dialog;
	}

	/**
	 * 在 textView 下方弹出下拉列表，第 numSelect 项标为选中；选中一项后把它的文字填进 textView
	 */
	public static void showWindowByTextView(Context context, final TextView textView,
			final MyspinnerAdapter adapter, int numSelect) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.mypinner_dropdown, null);
		ListView listView = (ListView) layout.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		adapter.setSelect(numSelect);
		final PopupWindow popupWindow = new PopupWindow(textView);
		// The popup copies the TextView's current width, so the view must already be laid out;
		// before layout getWidth is 0.
		popupWindow.setWidth(textView.getWidth());
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable, together with setOutsideTouchable, lets outside touches dismiss
		// the popup on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Focusable so the popup takes key events and Back closes it.
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(textView, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item's toString goes into the TextView, so the adapter's items decide the
				// shown text.
				textView.setText(adapter.getItem(position).toString());
				popupWindow.dismiss();
			}
		});
	}
}
