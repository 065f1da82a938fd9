/*
 * Picks a random promotion from the title and package pairs in promos and exposes it only when
 * that package is not already installed; otherwise both fields are set to null.
 */
package com.sytevan.hardpuzzlehd;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;
import java.util.Random;

public class PromoPicker
{
	public String title;
	public String packageName;

	// pairs of title and package name
	protected final String[] promos = { "Try Push!",
		"com.kashikume.push",
	};
	
	public void pickPromo(Context context)
	{
		Random random = new Random();
		// The number of pairs is half the array length. A pair's title sits at pos*2 and its
		// package at pos*2+1, so with one pair pos is always 0.
		int pos = random.nextInt(promos.length / 2);
		if (!isInstalled(context, promos[pos * 2 + 1]))
		{
			title = promos[pos * 2];
			packageName = promos[pos * 2 + 1];
		}
		else
		{
			title = null;
			packageName = null;
		}
	}
	
	protected boolean isInstalled(Context context, String packageName)
	{
	    // Scans every installed application for an exact package-name match.
	    List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
	    for (ApplicationInfo info : packages)
	    	if (info.packageName.equals(packageName))
	    		return true;
	    return false;
	}
}
