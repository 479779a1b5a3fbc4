/*
 * Receives a broadcast and logs whether its extras carry an "act" entry, either as any key or as a
 * string. It then forwards the whole intent's text to the analytics singleton and logs the same
 * text.
 */
package ru.drarelor.merchant.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.ga.Analytics;

public class InstallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent.getExtras()!=null&&intent.getExtras().containsKey("act"))
        {
            Logger.log("Intent containsKey act");
        }

        if(intent.getExtras()!=null&&intent.getStringExtra("act")!=null)
        {
            Logger.log("Intent getStringExtra act");
        }
        // The intent is sent as its toString text, so the analytics event holds the intent
        // description and not the individual extra values.
        Analytics.getInstance(context).send(intent.toString());
        Logger.log("InstallReceiver: "+intent.toString());

    }

}
