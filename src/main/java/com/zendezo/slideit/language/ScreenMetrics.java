package com.zendezo.slideit.language;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

public abstract class ScreenMetrics
{
    protected DisplayMetrics metrics;

    public ScreenMetrics()
    {
    }

    /**
     * Build.VERSION.SDK is a string. If it does not parse, level 4 is assumed, so
     * DensityScreenInfo is used.
     */
    public static ScreenMetrics create(Resources resources)
    {
        ScreenMetrics metrics = null;
        int currentVersion = 4;
        try
        {
            currentVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        catch (Exception e)
        {
            // Keep the default level when the version cannot be parsed.
        }
        // Platforms below SDK level 4 get the basic implementation.
        if (currentVersion < 4)
        {
             metrics = new ScreenInfo(resources);
        }
        else
        {
            metrics = new DensityScreenInfo(resources);
        }
        return metrics;
    }

    public abstract String describe();
}
