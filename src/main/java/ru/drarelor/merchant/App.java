/*
 * Application class that reads the analytics tracking id from string resources. It hands out one
 * intent creator, one layout mapper and one drawable mapper, each created once per App instance.
 */
package ru.drarelor.merchant;

public class App extends AppBase {

	private final IIntentCreator intentCreator = new IntentCreator();
	private final ILayoutMapper layoutMapper = new LayoutMapper();
	private final IDrawableMapper drawableMapper = new DrawableMapper();

	@Override
	public String getTrackId() {
		return getString(R.string.ga_trackingId);
	}

	@Override
	public ILayoutMapper getILayoutMapper() {
		return layoutMapper;
	}

	@Override
	public IDrawableMapper getIDrawableMapper() {
		return drawableMapper;
	}

	@Override
	public IIntentCreator getIIntentCreator() {
		return intentCreator;
	}
}
