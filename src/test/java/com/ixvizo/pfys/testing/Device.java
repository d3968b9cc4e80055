package com.ixvizo.pfys.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixvizo.pfys.utils.AudioRecordManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's hardware as the tests hand it to the app: its storage, the media library its album lists,
 * its camera, its microphone and its network.
 */
public final class Device {

	/** The photos the media library lists, newest first. */
	private static final List<File> photos = new ArrayList<File>();

	private Device() {
	}

	/** The phone's storage is mounted (the camera and the album need it). */
	public static void storageMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The phone's storage is mounted and its media library (what the app's album lists) holds these photos,
	 * newest first: small pictures written to its DCIM folder under these names. No name: an empty library.
	 */
	public static void gallery(String... names) {
		storageMounted();
		photos.clear();
		for (String name : names) {
			photos.add(picture(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name)));
		}
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** The media library: its images table, one row a photo with its path. */
	public static final class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (File photo : photos) {
				rows.addRow(new Object[] { photo.getAbsolutePath() });
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Writes a small red picture (40 × 30) to the file: a PNG when its name ends in .png, else a JPEG. */
	public static File picture(File file) {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		boolean png = file.getName().endsWith(".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	/** The camera the app opened last takes a photo into the file the app named, and returns to the app. */
	public static Activity takePhoto(Phone phone) {
		storageMounted();
		Intent camera = phone.started.get(phone.started.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()));
		return phone.answerOutside(Activity.RESULT_OK, null);
	}

	/**
	 * The microphone: the recording the app started (AudioRecordManager's meter and its recorder) gets this
	 * sound in the file the recorder was given; the host's recorder writes nothing there itself.
	 */
	public static void speak(byte[] sound) {
		try {
			Files.write(new File(shadowOf(recorder()).getOutputPath()).toPath(), sound);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A short sound in the recorder's format (AMR), what the microphone hears. */
	public static final byte[] SOUND = { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 };

	/** The recorder of the recording the app runs (AudioRecordManager's meter), or null when none runs. */
	private static MediaRecorder recorder() {
		return AudioRecordManager.instance == null ? null
				: (MediaRecorder) BackendTest.field(BackendTest.field(AudioRecordManager.instance, "mSensor"), "mRecorder");
	}

	/**
	 * A finger holds the shown view with this id name or text (a hold-to-talk button) for millis, then
	 * lets go; once the app records, the microphone hears the sound.
	 */
	public static Activity holdToTalk(Phone phone, String key, long millis, byte[] sound) {
		return phone.hold(phone.shown(key), millis, () -> {
			if (recorder() != null) {
				speak(sound);
			}
		});
	}

	/** The phone reports no connection (what the app asks before a request). */
	public static void noConnection() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The network is gone: the phone reports no connection and the server cannot be reached. */
	public static void noNetwork() {
		noConnection();
		System.setProperty("http.proxyPort", "1");
		System.setProperty("https.proxyPort", "1");
	}
}
