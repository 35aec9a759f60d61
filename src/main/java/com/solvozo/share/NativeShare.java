/*
 * Builds an Android send intent from optional text and an optional file and shows it in a system
 * chooser; the file goes out as a content URI from UnitySSContentProvider.
 */
package com.solvozo.share;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class NativeShare
{ 
	private static String authority = null;
	public static void Share(Context context, String filePath, String activityTitle, String appSubject, String appMessage, String authority, boolean isMediaImage) {

		Intent share = new Intent(Intent.ACTION_SEND);
		if(activityTitle != null && activityTitle.length() > 0) share.putExtra(Intent.EXTRA_SUBJECT, activityTitle);
		if( appMessage != null && appMessage.length() > 0 ) share.putExtra(Intent.EXTRA_TEXT, appMessage);
		String mimeType = "text/plain";
		if( filePath != null &&  filePath.length() > 0 ) {
			share.putExtra(Intent.EXTRA_STREAM, UnitySSContentProvider.getUriForFile( context, authority, new File( filePath ) ));
			// Set again without the empty checks, so with a file appSubject replaces activityTitle
			// as subject.
			share.putExtra(Intent.EXTRA_SUBJECT, appSubject);
			share.putExtra(Intent.EXTRA_TEXT, appMessage);
			if (isMediaImage)
			{
				mimeType = "image/*";
			}
			else
			{
				mimeType = "video/mp4";
			}
		}
		
		share.setType(mimeType);
		// Lets the receiving app read the attached content URI.
		share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(share, activityTitle));
	}
}
