package com.ixvizo.pfys.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Universal Image Loader 的辅助方法
 */
public class UniversalImageLoadTool {

	/**
	 * ImageLoader 是否已经初始化
	 */
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}
}
