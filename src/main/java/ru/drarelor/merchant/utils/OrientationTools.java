/*
 * Locks an activity to landscape or portrait, choosing the plain or reverse variant from the
 * display's current rotation. It first works out whether the device's natural orientation is
 * landscape by comparing the rotation with the pixel width and height, and keeps the result in a
 * static flag that is shared by all activities. Before doing so it releases the lock so the base
 * can be measured again, but no more than once per second for each activity class, tracked in a
 * static map. Callers pass LANDSCAPE or PORTRAIT as the key.
 */
package ru.drarelor.merchant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.HashMap;

import ru.drarelor.merchant.common.logger.Logger;

public class OrientationTools {
    /**
     * Maps an activity's simple class name to the last time, in milliseconds, that its orientation
     * was released to unspecified.
     */
    private static final HashMap<String, Long> ms = new HashMap<String, Long>();
    public static final int LANDSCAPE = 0;
    public static final int PORTRAIT = 1;
    /**
     * Shared by every activity; it keeps its last value until a call finds the requested
     * orientation unspecified.
     */
    private static boolean _landscape = false;

    /**
     * Takes a Settings value but has an empty body, so calling it changes nothing.
     */
    public static void change(Activity context, Settings aSettings)
    {
    }

    public static void set(Activity activity, int key)
    {
        // release the orientation lock at most once per second for each activity class
        String aName = activity.getClass().getSimpleName();
        // The key is the simple class name, so two activity classes with the same simple name
        // share one timer.
        if(!ms.containsKey(aName)||ms.get(aName)+1000<System.currentTimeMillis())
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            ms.put(aName, System.currentTimeMillis());
        }

        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        Logger.log("rotation: "+rotation);

        int current = activity.getRequestedOrientation();
        Logger.log("current orientation: "+current);
        Logger.log("orientation from conf: "+activity.getResources().getConfiguration().orientation);

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int w = displayMetrics.widthPixels;
        int g = displayMetrics.heightPixels;
        Logger.log("w "+w+" g "+g);
        // SCREEN_ORIENTATION_UNSPECIFIED is -1, so the natural orientation is only measured again
        // while no lock is in force.
        if(current==-1)
        {
            // A device is landscape-based if it is wide while unrotated, or tall while turned a
            // quarter. For example, rotation 0 with w 1280 and g 800 gives true, and rotation 90
            // with w 800 and g 1280 also gives true.
            _landscape = (((rotation==Surface.ROTATION_0 || rotation==Surface.ROTATION_180)&&(w>g))||
                        (((rotation==Surface.ROTATION_90)|| (rotation==Surface.ROTATION_270))&&(w<g)));
            Logger.log("base changed to "+(_landscape==true?"landscape":"portrait"));
        }

        if(!_landscape)
        {
            Logger.log("portrait-base device");
            if (key == LANDSCAPE) {
                // On a portrait-based device, a display already at 270 gets reverse landscape; any
                // other rotation gets plain landscape.
                if (rotation == Surface.ROTATION_270) {
                    // Each request is made only when it differs from the current one, so repeated
                    // calls with the same rotation do not ask for the orientation again.
                    if(current!=ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    if(current!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            else
            {
                // A portrait-based display turned 180 gets reverse portrait; any other rotation
                // gets plain portrait.
                if (rotation == Surface.ROTATION_180) {
                    if (current != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    if (current != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
        else
        {
            Logger.log("landscape-base device");
            if(key==LANDSCAPE)
            {
                // On a landscape-based device, the reverse variants come from rotation 180 for
                // landscape and rotation 90 for portrait.
                if (rotation == Surface.ROTATION_180) {
                    if(current!=ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    if(current!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            else {
                if (rotation == Surface.ROTATION_90) {
                    if (current != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    if (current != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }

        Logger.log("-----------------------");

    }

}
