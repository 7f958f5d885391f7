package com.zendezo.slideit.aitype;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static registry of installed packages whose names contain "zendezo". loadPackages must run first;
 * until then hasLanguagePack returns false.
 */
public class AddonRegistry
{
  private static ArrayList addonPackages;
  private static ArrayList addonList = new ArrayList();

  private static ArrayList findCompanionPackages(Context context, String ownPackageName)
  {
    ArrayList packages = new ArrayList();
    PackageManager packageManager = context.getPackageManager();
    List installed = packageManager.getInstalledPackages(0);
    for (int i = 0; i < installed.size(); i++)
    {
      PackageInfo packageInfo = (PackageInfo)installed.get(i);
      // Skips unrelated packages and the app itself.
      if ((!packageInfo.packageName.contains("zendezo")) || (packageInfo.packageName.equals(ownPackageName)))
        continue;
      AddonInfo addonInfo = new AddonInfo();
      addonInfo.label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
      addonInfo.packageName = packageInfo.packageName;
      addonInfo.versionName = packageInfo.versionName;
      addonInfo.versionCode = packageInfo.versionCode;
      addonInfo.icon = packageInfo.applicationInfo.loadIcon(packageManager);
      packages.add(addonInfo);
      // Only language packs go into addonList. AddonInfo has no equals override, so contains
      // compares identity; loadPackages clears the list before each scan.
      if ((!addonInfo.packageName.startsWith("com.zendezo.slideit.aitypeaddon")) || (addonList.contains(addonInfo)))
        continue;
      addonList.add(addonInfo);
    }
    return packages;
  }

  /**
   * Matches "com.zendezo.slideit.aitypeaddon." plus the code, e.g. "de" needs
   * "com.zendezo.slideit.aitypeaddon.de".
   */
  public static boolean hasLanguagePack(String languageCode)
  {
    if (addonList.size() == 0)
      return false;
    // "iw" is the legacy code for Hebrew, whose pack is published as "he"
    if (languageCode.equalsIgnoreCase("iw"))
    {
      Iterator hebrewIterator = addonList.iterator();
      while (hebrewIterator.hasNext())
      {
        if (((AddonInfo)hebrewIterator.next()).packageName.equals("com.zendezo.slideit.aitypeaddon.he"))
          return true;
      }
      return false;
    }
    Iterator addonIterator = addonList.iterator();
    while (addonIterator.hasNext())
    {
      if (((AddonInfo)addonIterator.next()).packageName.equals("com.zendezo.slideit.aitypeaddon." + languageCode))
        return true;
    }
    return false;
  }

  public static void loadPackages(Context context)
  {
    String ownPackageName = context.getPackageName();
    // Both lists are rebuilt on every call.
    addonList.clear();
    addonPackages = findCompanionPackages(context, ownPackageName);
  }
}
