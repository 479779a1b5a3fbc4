/*
 * Receives CheckUpdate results on a Handler. An error shows an alert whose OK calls check4Update
 * to retry. "ok" writes updateAvailable and the build's criticality into the activity's intent for
 * needUpdate, then calls done. Every other outcome calls done, and subclasses supply done and
 * check4Update.
 */
package ru.drarelor.merchant.utils.updateapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public abstract class UpdateHandler extends Handler {
    private Activity context;

    /**
     * Private, so every instance must be built with an activity.
     */
    private UpdateHandler() {
    }

    public UpdateHandler(Activity context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message m) {
        if (m.getData().containsKey(MessageValue.error)) {
            Alert.show(context.getString(R.string.attention),
                    m.getData().getString(MessageValue.error),
                    context.getString(R.string.ok),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            check4Update();
                        }
                    }, context, true);
        } else if (m.getData().containsKey(MessageValue.ok)) {
            // appFix is non-null here, because "ok" is only sent after a descriptor has loaded.
            Build build = CheckUpdate.appFix.getBuild();
            context.getIntent().putExtra(Extras.updateAvailable, true);
            context.getIntent().putExtra("needInstallUpdate", build.isCritical());
            done();
        } else if (m.getData().containsKey(MessageValue.file_not_found) && "ru.sbrf.mpos".equals(context.getPackageName())) {
            boolean updateIsCritical = context.getResources().getBoolean(R.bool.update_is_critical);
            context.getIntent().putExtra("needInstallUpdate", updateIsCritical);
            done();
        } else {
            done();
        }
    }
    public abstract void done();

    public abstract void check4Update();
}
