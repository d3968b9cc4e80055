/*
 * Builds the reply input bar by inflating face_relative_layout into itself and copying its child
 * views into static fields, so a page reaches them by class name without holding the layout. All
 * three constructors run init, and each run overwrites every static. The face grid is filled from
 * FaceConversionUtil's parallel arrays. A tap on cell n inserts the spanned form of FACE_CODES[n]
 * into the EditText that et_sendmessage refers to at the moment of the tap, not at inflation.
 */
package com.ixvizo.pfys.face;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.utils.DensityUtils;

/**
 * 回复输入栏：输入框、表情、语音、图片和发送按钮，以及表情面板和选图区。
 * 各控件放在静态字段里，页面在 setContentView 之后直接取用；最后加载的那个输入栏为准。
 * 点表情面板里的表情，把它的代码插入 et_sendmessage（页面可以把 et_sendmessage 换成自己的输入框）。
 */
public class FaceRelativeLayout extends RelativeLayout {

	/** 表情面板，默认隐藏 */
	public static View view;
	public static EditText et_sendmessage;
	public static ImageButton face_ib;
	public static ImageButton more_ib;
	public static ImageButton voice_ib;
	/** 按住说话，默认隐藏 */
	public static TextView voice_tv;
	public static TextView send_tv;
	/** 选图区（默认隐藏）和其中已选图片的网格、相册、拍照 */
	public static LinearLayout ll_choose_pic;
	public static GridView reply_gvimg;
	public static LinearLayout choose_pic_layout;
	public static LinearLayout camera_pic_layout;

	public FaceRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		// With attachToRoot true the inflated views become children of this layout, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.face_relative_layout, this, true);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		face_ib = (ImageButton) findViewById(R.id.face_ib);
		more_ib = (ImageButton) findViewById(R.id.more_ib);
		voice_ib = (ImageButton) findViewById(R.id.voice_ib);
		voice_tv = (TextView) findViewById(R.id.voice_tv);
		send_tv = (TextView) findViewById(R.id.send_tv);
		ll_choose_pic = (LinearLayout) findViewById(R.id.ll_choose_pic);
		reply_gvimg = (GridView) findViewById(R.id.reply_gvimg);
		choose_pic_layout = (LinearLayout) findViewById(R.id.choose_pic_layout);
		camera_pic_layout = (LinearLayout) findViewById(R.id.camera_pic_layout);

		GridView face_gv = (GridView) findViewById(R.id.face_gv);
		// The static view field points at the face grid itself, which is the panel that pages show
		// and hide.
		view = face_gv;
		face_gv.setAdapter(new FaceAdapter(context));
		face_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// getSelectionStart returns -1 when the field has no cursor. Clamping to 0 puts
				// the face at the start instead of letting insert throw on a negative index.
				int start = Math.max(et_sendmessage.getSelectionStart(), 0);
				// insert adds the code, such as [赞], before the selection start and leaves any
				// selected text in place. The span carried by the inserted text draws the image
				// over it.
				et_sendmessage.getText().insert(start, FaceConversionUtil.getInstace()
						.getExpressionString(context, FaceConversionUtil.FACE_CODES[position]));
			}
		});
	}

	/**
	 * Being static, the adapter holds only the context it is given and no reference to the layout.
	 */
	private static class FaceAdapter extends BaseAdapter {
		private Context context;

		FaceAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return FaceConversionUtil.FACE_CODES.length;
		}

		@Override
		public Object getItem(int position) {
			return FaceConversionUtil.FACE_CODES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			// A recycled cell already has its size and padding, so only the image and description
			// are bound again.
			if (imageView == null) {
				// Each cell is a 40dp square with 6dp padding on every side, leaving a 28dp area
				// for the face.
				int size = DensityUtils.dp2px(context, 40);
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AdapterView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				int padding = DensityUtils.dp2px(context, 6);
				imageView.setPadding(padding, padding, padding, padding);
			}
			imageView.setImageResource(FaceConversionUtil.FACE_IMAGES[position]);
			// The code doubles as the content description, so accessibility services announce it,
			// for example [微笑].
			imageView.setContentDescription(FaceConversionUtil.FACE_CODES[position]);
			return imageView;
		}
	}
}
