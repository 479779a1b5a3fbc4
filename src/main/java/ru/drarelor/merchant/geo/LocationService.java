package ru.drarelor.merchant.geo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.tables.LastLocation;

/**
 * Keeps the network listener on while started and cycles GPS: on for up to 2 minutes, off 10
 * seconds after its first fix, then on again 10 minutes after each switch-off.
 */
public class LocationService extends Service {
	private static final long TIMEOUT_BEFORE_STOP_THE_SERVICE = 3000;
	private static final long TIMEOUT_TO_NEXT_GPS_POSITIONING = 10 * 60 * 1000;
	private static final long TIMEOUT_TO_GPS_OFF_IF_UNSUCCESS_POSITIONING = 120 * 1000;
	private static final long TIMEOUT_TO_GPS_OFF_AFTER_SUCCESS_POSITIONING = 10 * 1000; 
	/**
	 * Created on the service's main thread, so the scheduled tasks and the location callbacks all
	 * run on that thread.
	 */
	final Handler handler = new Handler();
	Runnable stopTask;
	Runnable registerGpsListenerTask;
	Runnable unregisterTask;

	LocationManager locationManager;
	private LocationListener locationGpsListener = new MyListener(); //GPS listener
	private LocationListener locationNetworkListener = new MyListener(); //Network listener
	private boolean gpsFixPoint = false; //получен ли первый фикс от GPS после включения датчика
	private boolean gpsCarousel = false; //флаг - включена ли GPS-карусель

	//================= точка входа в сервис =========================//
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log("onStartCommand.LocationService:flags=" + flags);

		int r = START_NOT_STICKY;

		// intent == null: система перезапустила сервис (START_STICKY) - продолжаем работу
		Bundle bundle = intent != null ? intent.getExtras() : null;
		// A null intent is a system restart after START_STICKY and counts as a start; any intent
		// without start=true only schedules a stop.
		if (intent == null || bundle != null && bundle.containsKey("start") && bundle.getBoolean("start")) {
			// A start arriving within the 3-second stop delay cancels the pending stop.
			unscheduleStop();
			r = start();
		}
		else {
			Logger.log("LocationService stop scheduled");
			// Each stop request replaces the pending one, so only the latest startId is used.
			scheduleStop(startId);
		}

		return r;
	}

	/**
	 * Отменяем выполнение задачи остановки сервиса
	 */
	private void unscheduleStop() {
		if (stopTask != null) {
			handler.removeCallbacks(stopTask);
			stopTask = null;
		}
	}

	/**
	 * Планируем выполенение задачи остановки сервиса.
	 * Удаляем предыдущую задачу, если она существует
	 */
	private void scheduleStop(final int startId) {
		unscheduleStop();

		stopTask = new Runnable() {
			@Override
			public void run() {
				stop(startId);
			}
		};
		handler.postDelayed(stopTask, TIMEOUT_BEFORE_STOP_THE_SERVICE);
	}

	/**
	 * Отменяем выполнение задачи включения GPS-датчика на определенное время
	 */
	private void unscheduleRegisterGpsListener() {
		if (registerGpsListenerTask != null) {
			handler.removeCallbacks(registerGpsListenerTask);
			registerGpsListenerTask = null;
		}
	}

	/**
	 * Планируем выполенение задачи включения GPS-датчика на определенное время после серии выключений. 
	 * Удаляем предыдущую задачу, если она существует
	 * Указываем период откладывания повторного включения GPS-датчика после серии выключений. 
	 */
	private void scheduleRegisterGpsListener() {
		unscheduleRegisterGpsListener();

		registerGpsListenerTask = new Runnable() {
			@Override
			public void run() {
				registerGpsListener();
				scheduleUnregisterGpsListener(TIMEOUT_TO_GPS_OFF_IF_UNSUCCESS_POSITIONING);
			}
		};

		handler.postDelayed(registerGpsListenerTask, TIMEOUT_TO_NEXT_GPS_POSITIONING);
	}

	/**
	 * Отменяем выполнение задачи выключения GPS-датчика после включения
	 */
	private void unscheduleUnregisterGpsListener() {
		if (unregisterTask != null) {
			handler.removeCallbacks(unregisterTask);
			unregisterTask = null;
		}
	}

	/**
	 * Планируем выполенение задачи выключения GPS-датчика. 
	 * Удаляем предыдущую задачу, если она существует
	 */
	private void scheduleUnregisterGpsListener(long timeout) {
		unscheduleUnregisterGpsListener();

		unregisterTask = new Runnable() {
			@Override
			public void run() {
				unRegisterGpsListener();
				// Each switch-off schedules the next switch-on, so the cycle runs until stop()
				// cancels both tasks.
				scheduleRegisterGpsListener();
			}
		};
		// Replaces any pending switch-off, so the 10-second timeout set after a first fix
		// supersedes the 2-minute one.
		handler.postDelayed(unregisterTask, timeout);
	}

	/**
	 * Включаем сервис геолокации
	 * @return код сервиса: остается после закрытия приложения
	 */
	private int start() {
		
		registerNetworkListener(); //слушаем Network
		
		// The cycle sustains itself, so repeated start commands must not restart GPS or reset its
		// timers; only the network listener is registered again.
		if (!gpsCarousel) {
			registerGpsListener(); //включаем GPS-датчик
			scheduleUnregisterGpsListener(TIMEOUT_TO_GPS_OFF_IF_UNSUCCESS_POSITIONING); //планируем его выключение через 2 минуты гарантированно
			gpsCarousel = true;
		}

		return START_STICKY;
	}

	private void stop(int startId) {
		Logger.log("LocationService stop");
		boolean stopped = stopSelfResult(startId);
		Logger.log("LocationService stopped self: " + stopped);

		unscheduleRegisterGpsListener();
		unscheduleUnregisterGpsListener();
		// Cleared so that a later start() begins a new GPS cycle.
		gpsCarousel = false;

		unRegisterNetworkListener();
		unRegisterGpsListener();
		Logger.log("LocationService stopped");

		// Ends the whole process, not only this service, even when stopSelfResult returned false.
		System.exit(0);
	}

	private void unRegisterGpsListener() {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		locationManager.removeUpdates(locationGpsListener);
	}

	private void unRegisterNetworkListener() {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		locationManager.removeUpdates(locationNetworkListener);
	}

	/**
	 * Включаем GPS-датчик
	 */
	private void registerGpsListener() {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		// Reset on each switch-on so network fixes are stored again until GPS delivers its first
		// fix.
		gpsFixPoint = false;

		try {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					0,
					0,
					locationGpsListener);
		}
		catch (Exception e) {
			// ничего страшного, будут использованы другие датчики
		}
	}

	/**
	 * Включаем сетевые датчики
	 */
	private void registerNetworkListener() {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		try {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER,
					0,
					0,
					locationNetworkListener);
		}
		catch (Exception e) {
			// ничего страшного, будут использованы другие датчики
		}
	}

	/**
	 * Every accepted fix is inserted as a new LastLocation row.
	 */
	private void makeUseOfNewLocation(Location location) {
		/*
		 * Обновления местоположения от GPS являются самыми точными.
		 * Как только получен первый фикс из GPS-источника, сетевые
		 * обновления больше не сохраняются, пока GPS-датчик не будет
		 * включен заново.
		 */
		boolean useLocation = "gps".equals(location.getProvider()) || !gpsFixPoint;
		// сетевые данные пропускаем, если уже есть фикс GPS-источника
		if (useLocation) {
			// Если это первый фикс из GPS
			if ("gps".equals(location.getProvider()) && !gpsFixPoint) {
				gpsFixPoint = true;
				// выключаем GPS-датчик через таймаут
				scheduleUnregisterGpsListener(TIMEOUT_TO_GPS_OFF_AFTER_SUCCESS_POSITIONING);
			}

			// записываем в базу
			getContentResolver().insert(
					LastLocation.getContentUri(getApplicationContext()),
					LastLocation.get(
							location.getLatitude(),
							location.getLongitude(),
							location.getTime(),
							location.getSpeed(),
							location.getAltitude(),
							location.getBearing(),
							location.getAccuracy(),
							location.getProvider()));
		}
	}

	// обработчики событий

	@Override
	public IBinder onBind(Intent intent) {
		Logger.log("LocationService onBind");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.log("LocationService onUnbind");
		return super.onUnbind(intent);
	}

	private class MyListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			makeUseOfNewLocation(location);
		}

		// переключение типов получения геоданных
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Logger.log("Changed status " + status + "; provider " + provider);
		}

		// провайдер стал недоступен, например пользователь отключил этот
		// провайдер в настройках
		@Override
		public void onProviderDisabled(String provider) {
		}

		// провайдер стал доступен
		@Override
		public void onProviderEnabled(String provider) {
		}
	}
}
