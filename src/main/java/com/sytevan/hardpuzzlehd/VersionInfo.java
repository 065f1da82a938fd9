/*
 * Reads this application's package info from the PackageManager, finding the package through a
 * ComponentName built on GameActivity. When the package is not found, each getter returns its
 * fallback: null for the name, 0 for the code and an empty string for the package name.
 */
package com.sytevan.hardpuzzlehd;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionInfo
{
	public static String getVersionName(Context c)
	{
		String res = null;
		try {
			ComponentName comp = new ComponentName(c, GameActivity.class);
			PackageInfo pinfo = c.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			res = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return res;
	}
	/**
	 * ScoreStore writes this code into its file and also uses it as the seed for masking the
	 * scores it saves.
	 */
	public static int getVersionCode(Context c)
	{
		int res = 0;
		try {
			ComponentName comp = new ComponentName(c, GameActivity.class);
			PackageInfo pinfo = c.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			res = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		return res;
	}
	public static String getPackageName(Context c)
	{
		String res = "";
		try {
			ComponentName comp = new ComponentName(c, GameActivity.class);
			PackageInfo pinfo = c.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			res = pinfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {}
		return res;
	}
}
