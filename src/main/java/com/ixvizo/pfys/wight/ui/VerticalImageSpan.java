package com.ixvizo.pfys.wight.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的ImageSpan（如名字后的认证图标）。
 */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int fontHeight = pfm.descent - pfm.ascent;
			int drHeight = rect.bottom - rect.top;
			// 图标比文字高时把行撑开，两边等分
			int top = pfm.ascent - Math.max(0, (drHeight - fontHeight) / 2);
			int bottom = pfm.descent + Math.max(0, (drHeight - fontHeight) / 2);
			fm.ascent = fm.top = top;
			fm.descent = fm.bottom = bottom;
		}
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// 文字中线在 y + (ascent + descent) / 2，图标中心对齐到它
		int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().bottom / 2;
		canvas.save();
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
