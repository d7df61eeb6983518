/*
 * Runs under Robolectric and checks three helpers against a simulated Android environment: size
 * formatting, resolving file, media-store and document URIs to one path, and thumbnail scaling.
 * Each test builds its own input, by inserting a media row or writing a JPEG to the cache
 * directory, and then compares helper results with each other or with bounds.
 */
package com.simple.apps.camera.continous.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void fileSizesAreReadable() {
		assertEquals("1023 B", CommonUtil.getFileSizeStr(1023));
		// 1024 is the first size shown in KB, and 1536 / 1024 gives 1.5.
		assertEquals("1.0 KB", CommonUtil.getFileSizeStr(1024));
		assertEquals("1.5 KB", CommonUtil.getFileSizeStr(1536));
		// 2411725 / 1048576 is about 2.30, which shows as 2.3 with one decimal.
		assertEquals("2.3 MB", CommonUtil.getFileSizeStr(2411725));
	}

	@Test
	public void pathsComeFromFileMediaAndDocumentUris() {
		assertEquals("/sdcard/a.jpg", FileUtil.getPath(context, Uri.parse("file:///sdcard/a.jpg")));
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "b.jpg");
		// Only a display name is given, so the expected path is read back through getImagePath
		// instead of being written out.
		Uri image = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		String path = FileUtil.getImagePath(context, image);
		assertTrue(path.endsWith(".jpg"));
		assertEquals(path, FileUtil.getPath(context, image));
		// The document id joins the image prefix with the inserted row id, so it must resolve to
		// the same path.
		Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:" + image.getLastPathSegment());
		assertEquals(path, FileUtil.getPath(context, document));
		assertNull(FileUtil.getPath(context, Uri.parse("content://unknown/images/6")));
		assertNull(FileUtil.getImagePath(context, Uri.parse("content://unknown/images/6")));
	}

	@Test
	public void thumbnailIsSmallAndNullForMissingFile() throws Exception {
		File file = new File(context.getCacheDir(), "big.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Encodes a real 1024x768 JPEG so the thumbnail code decodes actual dimensions.
			Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Bitmap thumbnail = ImageUtil.getThumbnail(context, file.getPath());
		assertTrue(thumbnail.getHeight() < 768 && thumbnail.getHeight() >= 64);
		assertNull(ImageUtil.getThumbnail(context, new File(context.getCacheDir(), "missing.jpg").getPath()));
	}
}
