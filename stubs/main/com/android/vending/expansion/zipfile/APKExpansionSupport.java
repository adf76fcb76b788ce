// Replacement for the APK expansion zip library: finds the app's expansion files (OBBs).
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class APKExpansionSupport
{
	/**
	 * Opens main.<mainVersion>.<package>.obb and patch.<patchVersion>.<package>.obb where they
	 * exist in <external storage>/Android/obb/<package>/; null where neither does
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
			throws IOException
	{
		String packageName = context.getPackageName();
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		ArrayList<File> files = new ArrayList<File>();
		files.add(new File(folder, "main." + mainVersion + "." + packageName + ".obb"));
		files.add(new File(folder, "patch." + patchVersion + "." + packageName + ".obb"));
		ZipResourceFile zip = null;
		for (File file : files)
		{
			if (file.exists())
			{
				if (zip == null)
					zip = new ZipResourceFile();
				zip.addZipFile(file);
			}
		}
		return zip;
	}
}
