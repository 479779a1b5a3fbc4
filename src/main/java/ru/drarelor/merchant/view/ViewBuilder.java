/*
 * Refreshes a screen's top bar by setting the title text and configuring two optional status
 * buttons found by resource name: btnMode for the application mode and btnOfd for OFD
 * registration. Each button is shown or hidden from current state and given a click handler that
 * explains that state in a long notification.
 */
package ru.drarelor.merchant.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.merchant.AppMode;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.ofd.OFDStatus;
import ru.drarelor.merchant.view.components.notify.Notify;

public class ViewBuilder {
    public static void updateTitle(final TextView capView, final Activity activity, String title, final Settings settings) {
        if (capView != null && title != null) {
            capView.setText(title);
        }

        // getIdentifier returns 0 when the resources have no such id, so screens without the
        // button skip this block.
        int id = activity.getResources().getIdentifier("btnMode", "id", activity.getPackageName());
        if (id > 0 && activity.findViewById(id) != null) {
            IApp app = ((IApp) activity.getApplication());
            AppMode appMode = app.getCurrentMode();
            Logger.log("AppMode " + appMode);
            // Hidden in standard mode; in any other mode the button appears and a tap shows the
            // emergency-mode message.
            activity.findViewById(id).setVisibility(AppMode.standard.equals(appMode) ? View.GONE : View.VISIBLE);
            activity.findViewById(id).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Notify.showLong(activity, activity.getString(R.string.app_running_id_emergency_mode));
                        }
                    }
            );
        }

        id = activity.getResources().getIdentifier("btnOfd", "id", activity.getPackageName());
        if (id > 0 && activity.findViewById(id) != null) {
            // Status is read once here, so both the visibility and the caption shown on tap
            // reflect the status when updateTitle ran; settings is only used when the layout has
            // btnOfd.
            final OFDStatus status = settings.getOFDRegStatus();
            activity.findViewById(id).setVisibility(
                    activity.getResources().getBoolean(R.bool.ofd_available) &&
                            activity.getResources().getBoolean(R.bool.ofd_required) &&
                            OFDStatus.NOT_REQUIRED != status &&
                            OFDStatus.REGISTERED != status

                    ? View.VISIBLE : View.GONE);
            activity.findViewById(id).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Notify.showLong(activity, OFDStatus.getCaption(activity, status));
                        }
                    }
            );
        }
    }
}
