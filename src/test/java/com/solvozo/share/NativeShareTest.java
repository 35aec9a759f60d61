/*
 * Robolectric tests that call NativeShare.Share on a real activity and check the result. Each
 * share is read back through the activity's shadow: the started chooser, then the ACTION_SEND
 * intent inside it, with its MIME type, extras, read-grant flag and content URI. Before each test
 * the FileProvider roots cache is emptied, so that URIs are built from that test's folders. Each
 * share must be followed by exactly one getNextStartedActivity call, because that call takes the
 * intent off the queue.
 */
package com.solvozo.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeShareTest
{
	/**
	 * Every content URI is expected to carry this authority, and FileProvider looks up its roots
	 * by it, so it is passed to every Share call.
	 */
	private static final String AUTHORITY = "com.solvozo.share.provider";

	/**
	 * JUnit makes a new instance for each test, so each test gets a new activity and its own
	 * files, cache and external folders.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * FileProvider keeps each authority's roots in a static cache, while Robolectric gives every test new
	 * folders in the same class loader: the cache is emptied so that the provider reads this test's folders.
	 */
	@Before
	public void forgetRootsOfEarlierTests() throws ReflectiveOperationException
	{
		// The cache is a private static field, so it is reached by reflection; if the field is not
		// there, the test fails with a ReflectiveOperationException.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Calls the plug-in as the game does and returns the inner intent of the chooser that it started. */
	private Intent share(String filePath, String title, String subject, String message, boolean isMediaImage)
	{
		NativeShare.Share(activity, filePath, title, subject, message, AUTHORITY, isMediaImage);
		// Returns null if nothing was started, and the next line then fails with a
		// NullPointerException.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Without the read grant, the receiving app could not open the content URI.
		assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return send;
	}

	private static File write(File folder, String name, byte[] bytes) throws IOException
	{
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(bytes);
		}
		return file;
	}

	@Test
	public void sharesText()
	{
		Intent send = share(null, "Title", "Subject", "Play with me", false);
		assertEquals("text/plain", send.getType());
		assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void emptyTitleAndMessageAreLeftOutOfATextShare()
	{
		// An empty file path is treated like null, giving a text share. The empty title and
		// message are left out as extras, while the chooser title is still checked against "".
		Intent send = share("", "", "Subject", "", false);
		assertEquals("text/plain", send.getType());
		assertFalse(send.hasExtra(Intent.EXTRA_SUBJECT));
		assertFalse(send.hasExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sharesAnImageFileThroughTheProvider() throws IOException
	{
		File file = write(activity.getFilesDir(), "shot.png", new byte[] { 1, 2, 3 });
		Intent send = share(file.getPath(), "Title", "Subject", "Look", true);
		assertEquals("image/*", send.getType());
		assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals(AUTHORITY, uri.getAuthority());
	}

	@Test
	public void sharesOtherFilesAsVideoFromEachOfTheGamesFolders() throws IOException
	{
		// Each game folder is tried in turn. The expected authority on each URI assumes the
		// provider maps every one of these roots.
		File[] folders = { activity.getCacheDir(), activity.getExternalFilesDir(null), activity.getExternalCacheDir() };
		for (File folder : folders)
		{
			File file = write(folder, "clip.mp4", new byte[] { 4 });
			Intent send = share(file.getPath(), "Title", "Subject", "Watch", false);
			assertEquals("video/mp4", send.getType());
			assertEquals(AUTHORITY, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
		}
		// A folder from getDir is outside the provider's roots. FileProvider rejects such paths
		// with IllegalArgumentException, and no chooser may be started before that happens.
		File outside = write(activity.getDir("other", 0), "secret.txt", new byte[] { 5 });
		assertThrows(IllegalArgumentException.class,
			() -> NativeShare.Share(activity, outside.getPath(), "Title", "Subject", "Watch", AUTHORITY, false));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void receivingAppReadsTheSharedFile() throws IOException
	{
		byte[] bytes = { 10, 20, 30, 40, 50 };
		File file = write(activity.getFilesDir(), "shot.png", bytes);
		Uri uri = share(file.getPath(), "Title", "Subject", "Look", true).getParcelableExtra(Intent.EXTRA_STREAM);

		ByteArrayOutputStream read = new ByteArrayOutputStream();
		// The bytes are read through the content resolver and the provider, not from the file,
		// just as another app would read them.
		try (InputStream in = activity.getContentResolver().openInputStream(uri))
		{
			in.transferTo(read);
		}
		assertArrayEquals(bytes, read.toByteArray());

		// The provider's query answers the OpenableColumns that receivers use to show a name and
		// size, here "shot.png" and 5.
		try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null))
		{
			cursor.moveToFirst();
			assertEquals("shot.png", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
			assertEquals(bytes.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
		}
	}
}
