/*
 * Application base class that sets up process-wide crash logging and analytics at start, then
 * keeps two registries shared by all screens. The first holds background message tasks grouped by
 * the activity class that registered them. The second holds live activities keyed by identity
 * hash. Screens call addTask, then detach and attach around their own recreation so the tasks
 * point at the current instance. addToStack and kill let one screen close all the others, and the
 * schedule-killer methods drive a single idle timer object.
 */
package ru.drarelor.merchant;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.drarelor.api.APIErrorResult;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.bgpayment.BgEmergencyPaymentTools;
import ru.drarelor.merchant.utils.ga.Analytics;
import ru.drarelor.merchant.utils.scheduler.Killer;
import ru.drarelor.merchant.utils.updateapp.BuildVersion;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.async.PostMessageTask;

public abstract class AppBase extends Application implements IApp {

	private Thread.UncaughtExceptionHandler mUEHandler;

	/**
	 * Keyed by canonical class name rather than instance, so a recreated activity of the same
	 * class finds the tasks its predecessor registered; removeTask drops a key once its list
	 * becomes empty.
	 */
	private Map<String, List<PostMessageTask>> mActivityTaskMap = new HashMap<String, List<PostMessageTask>>();
	/**
	 * Keys are the decimal string of an activity's hashCode, e.g. "12345678", so each instance
	 * gets its own slot and the same instance added twice overwrites itself.
	 */
	private Map<String, Activity> activityMap = new HashMap<String, Activity>();

	private Killer killer = new Killer();

	public AppMode getCurrentMode() {
		// Builds a fresh Settings on every call, so the mode reflects what is stored now rather
		// than a cached value.
		return new Settings(getApplicationContext()).getAppMode();
	}

	/**
	 * Static, so a single value is shared by every component in the process.
	 */
	public static APIErrorResult lastError;

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.log("App starting... " + getPackageName() + " " + SystemTools.getVersionName(getApplicationContext()));
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this);

		// Read only so the opt-out state appears in the startup log.
		boolean optOutPreference = ga.getAppOptOut();
		
		Logger.log("optOutPreference " + optOutPreference);
		
		// Captured before the new handler is installed; reading it afterwards would return
		// mUEHandler itself and the delegation below would recurse.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		mUEHandler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				
				Log.d("2CAN", sw.toString());
				// Delegating keeps the platform's normal crash handling after the trace is logged;
				// when there was no previous handler, only the log entry remains.
				if (defaultHandler != null)
					defaultHandler.uncaughtException(t, e);
			
			}
		};
		
		Thread.setDefaultUncaughtExceptionHandler(mUEHandler);
		
		// Raises the analytics library's own internal logging to verbose.
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(com.google.analytics.tracking.android.Logger.LogLevel.VERBOSE);

		Analytics.getInstance(getApplicationContext()).send("APP_STARTING");

		// The emergency payment background work starts only in builds whose resources enable it.
		if (getResources().getBoolean(R.bool.emergency_payment_available))
			BgEmergencyPaymentTools.start(getApplicationContext());
	
	
		try {
			
			PackageManager manager = getPackageManager();
			// GET_SIGNATURES fills pInfo.signatures, which the loop below reads.
			PackageInfo pInfo = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			
		
				    if (pInfo == null) Log.d("2CAN", "null!"); else {
							// Logs one line shaped
							// package:currentMillis:serial1:serial2:...:versionCode:versionName,
							// with one serial per signing certificate.
							StringBuilder sb = new StringBuilder();
							sb.append(pInfo.packageName);
							sb.append(":");
							sb.append((System.currentTimeMillis()));
							sb.append((":"));		    
							for (final Signature sig : pInfo.signatures) {
								final byte[] rawCert = sig.toByteArray();
								InputStream certStream = new ByteArrayInputStream(rawCert);
								 // Each signature's bytes are parsed as an X.509 certificate to
								 // read its serial number.
								 CertificateFactory certFactory = CertificateFactory.getInstance("X509");
								    X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(certStream);
									sb.append(x509Cert.getSerialNumber()+":");
								} 
							
							sb.append(pInfo.versionCode+":");
							sb.append(pInfo.versionName);
							Log.d("2CAN", sb.toString());
				    }
		} catch (Exception e) {
			// Any failure in the lookup or the certificate parsing is logged, and startup
			// continues.
			Logger.log(e);
		}	
	
	}

	/**
	 * Removes the task by identity (==) from each list in turn, stopping at the first match within
	 * a list; when a list becomes empty its key is dropped and the method returns at once, so the
	 * entry iteration never continues after the map has changed.
	 */
	public void removeTask(PostMessageTask task) {
		Logger.log("AppBase - removeTask");
		for (Map.Entry<String, List<PostMessageTask>> ent : mActivityTaskMap
				.entrySet()) {
			List<PostMessageTask> tasks = ent.getValue();
			for (int i = 0; i < tasks.size(); i++) {
				if (tasks.get(i) == task) {
					tasks.remove(i);
					break;
				}
			}
			if (tasks.size() == 0) {
				mActivityTaskMap.remove(ent.getKey());
				return;
			}
		}
	}

	/**
	 * The first task for a class creates that class's list; adding the same task twice stores it
	 * twice.
	 */
	public void addTask(Context activity, PostMessageTask task) {
		Logger.log("AppBase - addTask");
		String key = activity.getClass().getCanonicalName();

		List<PostMessageTask> tasks = mActivityTaskMap.get(key);
		if (tasks == null) {
			tasks = new ArrayList<PostMessageTask>();
			mActivityTaskMap.put(key, tasks);
		}
		tasks.add(task);
	}

	/**
	 * Clears the activity reference in every task registered for this class, so the tasks stop
	 * referring to this instance; attach later hands them the new instance of the same class.
	 */
	public void detach(Context activity) {
		List<PostMessageTask> tasks = mActivityTaskMap.get(activity.getClass()
				.getCanonicalName());
		if (tasks != null) {
			for (PostMessageTask task : tasks) {
				task.setActivity(null);
			}
		}
	}

	public void attach(Activity activity) {
		List<PostMessageTask> tasks = mActivityTaskMap.get(activity.getClass()
				.getCanonicalName());
		if (tasks != null) {
			for (PostMessageTask task : tasks) {
				task.setActivity(activity);
			}
		}
	}

	/* (non-Javadoc)
	 * @see ru.drarelor.merchant.IApp#updateTouchTime()
	 */
	@Override
	public void updateTouchTime() {
		killer.updateTouchTime();
	}

	/* (non-Javadoc)
	 * @see ru.drarelor.merchant.IApp#startScheduleKiller(ru.drarelor.merchant.view.AActivity)
	 */
	@Override
	public void startScheduleKiller(AActivity activ) {
		// The default lifetime is 1 * 60 * 1000 = 60000 ms, one minute.
		startScheduleKiller(activ, 1 * 60 * 1000);	}
	
	/* (non-Javadoc)
	 * @see ru.drarelor.merchant.IApp#startScheduleKiller(ru.drarelor.merchant.view.AActivity, long)
	 */
	@Override
	public void startScheduleKiller(AActivity activ, long liveTime) {
		// Resets the touch time first, so the new timer counts from now rather than from the last
		// touch.
		updateTouchTime();
		killer.start(activ, liveTime);
	}

	/* (non-Javadoc)
	 * @see ru.drarelor.merchant.IApp#stopScheduleKiller(ru.drarelor.merchant.view.AActivity)
	 */
	@Override
	public void stopScheduleKiller(AActivity activ) {
		killer.stop(activ);
	}

	/* (non-Javadoc)
	 * @see ru.drarelor.merchant.IApp#addToStack(android.app.Activity)
	 */
	@Override
	public void addToStack(Activity act) {
		// Prunes activities that are already finishing before adding; removing through the
		// iterator keeps the removal legal during the loop.
		for (Iterator<Activity> it = activityMap.values().iterator(); it.hasNext(); ) {
			if (it.next().isFinishing())
				it.remove();
		}
		activityMap.put("" + act.hashCode(), act);
	}

	/* (non-Javadoc)
	 * @see ru.drarelor.merchant.IApp#kill(android.app.Activity)
	 */
	@Override
	public void kill(Activity act) {
		// The given activity is taken out first so it is spared, then every other registered
		// activity is finished and the registry is emptied; passing null finishes all of them.
		if (act != null) {
			String key = "" + act.hashCode();
			Activity actInStack = activityMap.get(key);
			if (actInStack != null)
				activityMap.remove(key);
		}

		for (Activity _act : activityMap.values()) {
			if (_act != null)
				_act.finish();
		}
		activityMap.clear();
	}

	/**
	 * Compares the given version with the installed versionName through BuildVersion.isHeight; any
	 * exception is logged and yields false.
	 */
	public boolean isHeightVersion(BuildVersion buildVersion, boolean checkBeta) {
		boolean ans = false;
		try {
			PackageInfo pakInfo = getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0);
			BuildVersion curVersion = new BuildVersion(pakInfo.versionName);
			ans = buildVersion.isHeight(curVersion, checkBeta);
		} catch (Exception e) {
			Logger.log(e);
		}
		return ans;
	}

	public String getVersion() {
		// Returns the installed versionName, or the initial value if the lookup throws; the
		// exception is swallowed without logging.
		String ret = "";
		try {
			PackageInfo pakInfo = getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0);
			ret = pakInfo.versionName;
		} catch (Exception e) { }
		return ret;
	}

}
