/*
 * Contract the application object exposes to screens: app mode, idle-timer control, the activity
 * registry, a tracking id, and mappers for layouts, drawables and target classes.
 */
package ru.drarelor.merchant;

import android.app.Activity;

import ru.drarelor.merchant.view.AActivity;

public interface IApp {
	AppMode getCurrentMode();

	void updateTouchTime();

	void startScheduleKiller(AActivity activ);

	/** @param millis milliseconds */
    void startScheduleKiller(AActivity activ, long millis);

	void stopScheduleKiller(AActivity activ);

	void addToStack(Activity act);

	void kill(Activity act);

    String getTrackId();

	ILayoutMapper getILayoutMapper();

	IDrawableMapper getIDrawableMapper();

	IIntentCreator getIIntentCreator();
}
