/*
 * Static helpers with no state of their own: a login gate, toasts, version lookup, storage paths,
 * recursive delete, image compression and scaling, a blocking audio download and a timed points
 * animation. isLogin opens VerificationCodeLoginActivity whenever PreferenceUtil does not report a
 * login.
 */
package com.ixvizo.pfys.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 常用工具
 */
public class Utils {

	/**
	 * 是否已登录。已登录且 cls 不为空时打开 cls；未登录时打开登录页。
	 */
	public static boolean isLogin(Context context, Class<?> cls) {
		if (PreferenceUtil.getInstance(context).getLogin()) {
			if (cls != null) {
				context.startActivity(new Intent(context, cls));
			}
			return true;
		}
		// The login screen gets no flag extra, so after a successful login it opens MainActivity;
		// cls is not opened afterwards.
		context.startActivity(new Intent(context, VerificationCodeLoginActivity.class));
		return false;
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * flag 为 1 时返回版本号（versionCode），否则返回版本名（versionName）
	 */
	public static String getAppVersionCodeOrName(Context context, int flag) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (flag == 1) {
				return String.valueOf(info.versionCode);
			}
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * SD卡根目录
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 删除文件；是目录时连同其中的所有文件一起删除
	 */
	public static void DeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// listFiles can return null, for example on an I/O error; children are then skipped.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children go first because File.delete only removes an empty directory;
					// delete results are not checked.
					DeleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 压缩图片：长边缩到 1280 像素以内，按 JPEG 质量 80 存到 SD卡的 temp 目录，返回新文件路径。
	 * 图片读不出来时返回原路径。
	 */
	public static String compressPic(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions, without allocating pixels, to pick the
		// sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size doubles until the long side fits: 4000 x 3000 gives 2000 at 2 and 1000
		// at 4, so it decodes at about 1000 x 750. An unreadable file leaves the sizes at -1, the
		// loop stops at 1 and decoding returns null.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1280) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		try {
			File dir = new File(getSDCardPath() + File.separator + "temp" + File.separator);
			dir.mkdirs();
			// createTempFile picks a new name starting with pic and ending in .jpg, so calls do
			// not overwrite each other.
			File out = File.createTempFile("pic", ".jpg", dir);
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		} finally {
			// Runs after both return paths inside the try, so the bitmap is always recycled; the
			// caller only gets a path.
			bitmap.recycle();
		}
	}

	/**
	 * 按比例缩放图片，使长边等于 size
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Scaled by the long side: 800 x 600 with size 400 gives scale 0.5 and 400 x 300; smaller
		// images are enlarged the same way. Math.max(1, ...) keeps a very thin side from rounding
		// to 0, which createScaledBitmap rejects.
		float scale = (float) size / Math.max(width, height);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	/** Closes a stream or connection if there is one; a failure to close is only printed. */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载语音文件到 SD卡的 AudioRecord 目录，返回本地路径；失败时返回空串。
	 * 会联网，不要在主线程调用。
	 */
	public static String SaveAudios(String url) {
		HttpURLConnection conn = null;
		try {
			// The file takes the last URL path segment as its name; a path ending in / gets a
			// time-based .amr name. An existing file with that name is overwritten.
			String name = new URL(url).getPath();
			name = name.substring(name.lastIndexOf('/') + 1);
			if (name.length() == 0) {
				name = System.currentTimeMillis() + ".amr";
			}
			File dir = new File(getSDCardPath() + "/AudioRecord/");
			dir.mkdirs();
			File file = new File(dir, name);
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			// The nested finally blocks close the output, then the input, even when reading or
			// writing fails; any failure returns "" and disconnect always runs.
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 加积分动画：金币帧动画播放 1800 ms，再显示“+积分”500 ms，然后关闭；isFinish 为 true 时随后结束当前 Activity。
	 */
	public static void AnimDialog(final Context context, final String integral,
			final boolean isFinish) {
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyleBottom);
		View view = LayoutInflater.from(context).inflate(R.layout.anim_dialog, null);
		final TextView increase_integral_tv = (TextView) view
				.findViewById(R.id.increase_integral_tv);
		increase_integral_tv.setVisibility(View.GONE);
		dialog.setContentView(view);
		// Not cancelable, so Back cannot dismiss it before the timers do.
		dialog.setCancelable(false);
		view.setBackgroundResource(R.anim.increase_gold_anim);
		AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
		animationDrawable.start();
		// new Handler() binds to the calling thread's Looper, so the method must run on a thread
		// with one, normally the main thread. The two posts chain: 1800 ms, then 500 ms more.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				increase_integral_tv.setText("+" + integral);
				increase_integral_tv.setVisibility(View.VISIBLE);
				increase_integral_tv.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.anim_sign));
				handler.postDelayed(new Runnable() {
					public void run() {
						increase_integral_tv.setVisibility(View.GONE);
						dialog.dismiss();
						// When isFinish is true, context must be an Activity or the cast below
						// throws.
						if (isFinish) {
							((Activity) context).finish();
						}
					}
				}, 500);
			}
		}, 1800);
		DisplayMetrics dm = getDisplayMetrics(context);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = dm.widthPixels;
		lp.height = dm.heightPixels;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}
}
