/*
 * Turns face codes in text into inline images. getExpressionString finds each bracketed run, looks
 * it up in FACE_CODES and, on a hit, lays an ImageSpan of the drawable at the same index of
 * FACE_IMAGES over the code, so the underlying text still holds the code. The two arrays are
 * parallel and must keep the same length and order.
 */
package com.ixvizo.pfys.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.utils.DensityUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：文字里的表情代码（如 [微笑]）显示成表情图片
 */
public class FaceConversionUtil {

	/** 表情代码，与 FACE_IMAGES 一一对应；表情面板按这个顺序排列 */
	static final String[] FACE_CODES = { "[微笑]", "[大笑]", "[哭]", "[害羞]",
			"[生气]", "[惊讶]", "[爱心]", "[赞]" };
	static final int[] FACE_IMAGES = { R.drawable.face_weixiao,
			R.drawable.face_daxiao, R.drawable.face_ku, R.drawable.face_haixiu,
			R.drawable.face_shengqi, R.drawable.face_jingya,
			R.drawable.face_aixin, R.drawable.face_zan };

	/**
	 * Matches a "[" followed by one or more non-bracket characters and a "]". In "你好[微笑][abc]" it
	 * finds [微笑] at 2 to 6 and [abc] at 6 to 11, and only the first gets an image.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil mFaceConversionUtil;

	private FaceConversionUtil() {
	}

	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 把 str 中认识的表情代码换成表情图片，其他文字不变
	 */
	public SpannableString getExpressionString(Context context, String str) {
		// A null input gives an empty SpannableString instead of an exception.
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		// Faces are drawn as 20dp squares, converted to pixels once per call.
		int size = DensityUtils.dp2px(context, 20);
		Matcher matcher = FACE_PATTERN.matcher(spannableString);
		while (matcher.find()) {
			for (int i = 0; i < FACE_CODES.length; i++) {
				if (FACE_CODES[i].equals(matcher.group())) {
					Drawable drawable = context.getResources().getDrawable(FACE_IMAGES[i]);
					drawable.setBounds(0, 0, size, size);
					// With exclusive bounds, text typed right next to a face does not join its
					// span.
					spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
							matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			}
		}
		return spannableString;
	}
}
