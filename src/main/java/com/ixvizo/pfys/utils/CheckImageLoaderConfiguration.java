/*
 * Configures the global Universal Image Loader, but only when no setup is already reported. Images
 * are cached on disk in the app's cache directory under MD5 file names, and cached files expire
 * after 1296000 seconds, which is 15 days.
 */
package com.ixvizo.pfys.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 缓存
 */
public class CheckImageLoaderConfiguration {
	// 缓存文件的最长保存时间（秒）
	private static final long discCacheLimitTime = 1296000L;

	public static void checkImageLoaderConfiguration(Context context) {
		// Configuration is built only when UniversalImageLoadTool.checkImageLoader returns false.
		if (!UniversalImageLoadTool.checkImageLoader()) {
			new LimitedAgeDiscCache(
					StorageUtils.getCacheDirectory(context), null,
					discCacheLimitTime);
			// LIFO order loads the most recently requested images before older queued ones;
			// denyCacheImageMultipleSizesInMemory keeps only one decoded size of each image in
			// memory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCache(
							new LimitedAgeDiscCache(StorageUtils
									.getCacheDirectory(context),
									discCacheLimitTime))
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			// The configuration is installed on the shared ImageLoader singleton, so it applies to
			// every later image request in the app.
			ImageLoader.getInstance().init(config);
		}
	}

}
