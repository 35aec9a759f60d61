/*
 * Runs a single share set up by system properties and prints the intents that the plug-in
 * produced, without asserting anything, so the output can be checked by hand.
 */
package com.solvozo.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the Unity game's part, with Robolectric as the Android host: saves the file given by -Dshare.file (if any)
 * in the activity's files folder, calls NativeShare.Share and prints the chooser that the activity started.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample
{
	@Test
	public void share() throws IOException
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String filePath = null;
		// With the empty default, no file is copied and filePath stays null, which gives a
		// text-only share.
		String given = System.getProperty("share.file", "");
		if (given.length() > 0)
		{
			// Only the base name is kept. The file is copied into the files folder because the
			// path that is shared must lie under one of the provider's roots.
			File saved = new File(activity.getFilesDir(), new File(given).getName());
			Files.copy(new File(given).toPath(), saved.toPath());
			filePath = saved.getPath();
		}
		// Any value of share.image other than "true" (in any case) parses to false.
		NativeShare.Share(activity, filePath, System.getProperty("share.title", "Share"),
			System.getProperty("share.subject", ""), System.getProperty("share.message", ""),
			"com.solvozo.share.provider", Boolean.parseBoolean(System.getProperty("share.image", "false")));

		// If Share started nothing, this is null and the next line throws.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		System.out.println("chooser: " + chooser.getAction() + ", title: " + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		System.out.println("  action: " + send.getAction());
		System.out.println("  type: " + send.getType());
		System.out.println("  subject: " + send.getStringExtra(Intent.EXTRA_SUBJECT));
		System.out.println("  text: " + send.getStringExtra(Intent.EXTRA_TEXT));
		System.out.println("  stream: " + send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The flags are printed in hex. For example, the read grant alone prints as 0x1, with its
		// name added.
		System.out.println("  flags: 0x" + Integer.toHexString(send.getFlags())
			+ ((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0 ? " (FLAG_GRANT_READ_URI_PERMISSION)" : ""));
	}
}
