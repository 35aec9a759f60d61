package com.solvozo.share;

import android.support.v4.content.FileProvider;

/**
 * The content provider that hands shared files to the receiving app; declared in AndroidManifest.xml.
 */
public class UnitySSContentProvider extends FileProvider
{
}
