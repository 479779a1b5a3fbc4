/*
 * Decides whether an app update is available. It loads and caches an App descriptor from
 * "<api_uri>/update/<update_app_name>.xml" and compares its version with the installed
 * versionName. The outcome goes to an UpdateHandler as a Msg tagged with a MessageValue. Once the
 * handler has set the updateAvailable extra, needUpdate shows the release notes and opens the
 * store page. appFix is shared static state read by check4UpdateFix, needUpdate and UpdateHandler.
 */
package ru.drarelor.merchant.utils.updateapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.domain.deserialize.AppUpdateParser;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.Msg;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public class CheckUpdate {

    /**
     * Null until the first check. After that it is reloaded only when reload is true.
     */
    public static App appFix;

    private static String getAppXmlLink(Context context) {
        return context.getString(R.string.api_uri) + "/update/" + context.getString(R.string.update_app_name) + ".xml";
    }

    /**
     * Returns a market URI for this app's own package, which the alert handlers open.
     */
    public static String getPackageName(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    public static void check4UpdateFix(Activity context, boolean reload, UpdateHandler handler) throws Exception {
        Logger.log("check4UpdateFix " + reload);
        // Without a network, the handler gets an error message and shows an alert that offers a
        // retry.
        final APIResult res = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(res)) {
            if (handler != null) {
                handler.sendMessage(Msg.get(context.getString(R.string.network_is_not_available), MessageValue.error));
            }

        } else {
            // Проверяем обновление только если указали имя файла с информацией об обновлении
            String updateAppName = context.getString(R.string.update_app_name);
            // An empty update_app_name skips the check entirely, and the handler gets "no".
            if (updateAppName != null && updateAppName.length() > 0) {
                appFix = checkUpdate(reload, appFix, getAppXmlLink(context));
                Logger.log("appFix " + appFix);
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                BuildVersion curVersion = new BuildVersion(packageInfo.versionName);
                Logger.log("curVersion " + curVersion);
                if (appFix != null) {
                    // The descriptor loaded but has no version, so file_not_found is reported.
                    if (appFix.getBuild().getBuildVersion() == null) {
                        if (handler != null) {
                            handler.sendMessage(Msg.get(MessageValue.file_not_found, MessageValue.file_not_found));
                        }
                        return;
                    } else {
                        BuildVersion buildVersion = new BuildVersion(appFix.getBuild().getBuildVersion());
                        // watchBeta is false, so only the numbers count. An equal or older server
                        // version, or a null descriptor, falls through to "no".
                        if (buildVersion.isHeight(curVersion, false)) {
                            if (handler != null) {
                                handler.sendMessage(Msg.get(MessageValue.ok, MessageValue.ok));
                            }
                            return;
                        }
                    }
                }
            }
            if (handler != null) {
                handler.sendMessage(Msg.get(MessageValue.no, MessageValue.no));
            }
        }
    }

    /**
     * Hits the network only when there is no cached descriptor or a reload is asked for. Loader
     * exceptions reach the caller of check4UpdateFix.
     */
    private static App checkUpdate(boolean reload, App app, String url) throws Exception {
        Logger.log("checkUpdate " + app + " " + url);
        if (app == null || reload) {
            app = AppUpdateParser.load(url);
        }
        return app;
    }

    /**
     * Shows an alert and returns true only when the intent has updateAvailable set. That extra is
     * set only after an "ok" result, which needs appFix to be non-null. isCritical is passed on to
     * the alert.
     */
    public static boolean needUpdate(final Activity context) {
        boolean res = false;

        if (context.getIntent().getBooleanExtra(Extras.updateAvailable, false)) {

            boolean isCritical = context.getIntent().getBooleanExtra("needInstallUpdate", false);

            final Build build = appFix.getBuild();
            // Without a version in the descriptor, only a generic "update it" text is shown.
            if (build.getBuildVersion() == null) {
                Alert.show(context.getString(R.string.attention),
                        context.getString(R.string.update_it),
                        context.getString(R.string.ok),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(CheckUpdate.getPackageName(context))));
                            }
                        }, context, isCritical);
            } else {
                // The text is the description, then the version and build date, then the title and
                // description of each item on their own indented lines.
                String m = build.getDescription() + "\n"
                        + context.getString(R.string.version) + " " + build.getBuildVersion() + " " + context.getString(R.string.from) + " " + build.getBuildDate() + "\n\n";
                for (Item item : build.getItems()) {
                    m += " - " + item.getTitle() + "\n";
                    m += "   " + item.getDescription() + "\n";
                }
                Alert.show(build.getTitle(), m,
                        context.getString(R.string.ok),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(CheckUpdate.getPackageName(context))));
                            }
                        }, context, isCritical);
            }
            res = true;
        }
        return res;
    }
}
