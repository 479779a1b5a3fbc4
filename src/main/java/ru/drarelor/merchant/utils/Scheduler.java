/*
 * Handles the broadcast sent by ServiceTools.startStopService and starts the named service class,
 * passing the same start flag along with it.
 */
package ru.drarelor.merchant.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Scheduler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens unless the receiving context is an Activity and the extras carry a
        // "start" key.
        if(context instanceof Activity && intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null && bundle.containsKey("start")){
                boolean start = bundle.getBoolean("start");
                // The "class" extra is the Class object that startStopService stores in the
                // intent; it becomes the explicit target of the service intent.
                Class cls = (Class) bundle.get("class");
                Intent i = new Intent(context, cls);
                i.putExtra("start", start);
                context.startService(i);
            }
        }
    }
}
