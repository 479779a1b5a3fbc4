/*
 * Helpers for checking and controlling the app's services. A start or stop request is sent as a
 * broadcast that carries a start flag and the service class, which Scheduler turns into a
 * startService call. Running services are matched by short class name and by a process name that
 * starts with this app's package.
 */
package ru.drarelor.merchant.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import ru.drarelor.merchant.common.logger.Logger;

public class ServiceTools {
    public static String LOCATION_SERVICE_ACTION(Context context){
        // For a package "a.b" the action is "a.b.utils.START_SERVICE".
        return context.getPackageName() + ".utils.START_SERVICE";
    }
    public static boolean isServiceAvailable(Context context, Class serviceClass){
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(context, serviceClass);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one service resolves for an explicit intent to the class, i.e. the
        // class is declared as a service.
        return resolveInfo.size() > 0;
    }
    public static void startStopService(Context context, boolean start, String action, Class cls){
        Logger.log("startStopService " + (start ? "start" : "stop") + " " + cls.getCanonicalName() + " " + action);
        // The broadcast uses only the action string, so the receiver must be registered for that
        // action. Stopping is not done here; the flag is carried through Scheduler to the service,
        // which receives it as the "start" extra.
        Intent intent = new Intent(action);
        intent.putExtra("start", start);
        intent.putExtra("class", cls);
        context.sendBroadcast(intent);
    }



    public static boolean isRunningService(String serviceClassName, Context mContext)
    {

        final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services)
        {
            // getShortClassName drops the package prefix and keeps a leading dot, so a class
            // a.b.svc.Loc in package a.b must be passed as ".svc.Loc".
            if (runningServiceInfo.service.getShortClassName().equals(serviceClassName))
            {
                // A service with the same short name whose process name does not start with this
                // package is logged and skipped, and the search goes on.
                if(runningServiceInfo.process.startsWith(mContext.getPackageName()))
                {
                    return true;
                }
                else
                {
                    Logger.log("found service "+runningServiceInfo.service.getShortClassName()+" from the package "+runningServiceInfo.process);
                }
            }
        }
        return false;
    }
}
