/*
 * Runs a device job in the background through AsyncTask, with the subclass's run() doing the work
 * on the worker thread. A static currentTask records the active task, and startNewTask refuses to
 * start another while that one has not finished. Any exception from run, or a WatchdogExcetion if
 * the 40-second watchdog fired first, is passed with the caller's request ID to the listener in
 * onPostExecute. If the watchdog fires, it disables the default Bluetooth adapter. cancel()
 * cancels the task and clears currentTask, and onCancelled stops the watchdog.
 */
package ru.drarelor.lib.print;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import ru.drarelor.merchant.common.logger.Logger;

public abstract class RotationAwareEcrTask extends AsyncTask<Void, Void, Void>
{

	/**
	 * Shared by all instances: set by startNewTask, cleared by cancel and onPostExecute, and read
	 * by isRunning and startNewTask to block overlapping starts.
	 */
	private static RotationAwareEcrTask currentTask = null;
	CountDownTimer scheduler;
	private OnTaskFinishedListener onFinishListener = null;
	private int requestID = 0;
	/**
	 * Holds the exception thrown by run, or a WatchdogExcetion added in onPostExecute; it is what
	 * the listener receives.
	 */
	private Exception shitHappens;
	/**
	 * Set only by the watchdog's onFinish and read in onPostExecute.
	 */
	private boolean barked = false;

	public static RotationAwareEcrTask startNewTask(
			RotationAwareEcrTask NewTask, OnTaskFinishedListener listener,
			int reqID)
	{

		if (NewTask == null)
		{
			NewTask = null;
		}
		else
		{
			// A PENDING or RUNNING task blocks the start: the caller gets null back and its
			// listener is never called.
			if ((currentTask != null)
					&& (currentTask.getStatus() != Status.FINISHED))
			{
				Logger.log("RotationAwareEcrTask.startNewTask - can not start new task becaouse previos has not finished yet!");
				NewTask = null;
			}
			else
			{
				currentTask = NewTask;
				// Set before execute so that onPostExecute reports the ID the caller passed.
				currentTask.requestID = reqID;
				NewTask.setOnFinishedListener(listener);
				currentTask.execute();
			}
		}

		return NewTask;
	}

	public static boolean isRunning()
	{
		return (currentTask != null)
				&& (currentTask.getStatus() != Status.FINISHED);
	}

	public static void cancel()
	{

		Logger.log("cancel!");

		if (currentTask != null
				&& currentTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			currentTask.cancel(true);
		}
		currentTask = null;

	}

	private void setOnFinishedListener(OnTaskFinishedListener listener)
	{
		onFinishListener = listener;

	}

	@Override
	protected Void doInBackground(Void... params)
	{

		try
		{
			shitHappens = null;

			run();

		}
		catch (Exception e)
		{
			shitHappens = e;
			Logger.log(e);
		}

		return null;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		watchdogStart();
	}

	@Override
	protected void onPostExecute(Void result)
	{
		watchdogStop();
		// An exception from run takes precedence, so a WatchdogExcetion is reported only when run
		// itself ended without throwing.
		if (barked && (shitHappens == null))
		{
			shitHappens = new WatchdogExcetion();
		}
		// Cleared before the listener runs, so the listener may start a follow-up task through
		// startNewTask.
		currentTask = null;
		try
		{
			if (onFinishListener != null)
			{
				onFinishListener.onTaskFinished(this.requestID, shitHappens);
			}
		}
		catch (Exception bad)
		{
			Logger.log(bad);
		}
	}

	@Override
	protected void onCancelled()
	{
		// a cancelled task never reaches onPostExecute: its watchdog must not bark later
		watchdogStop();
	}

	private synchronized void watchdogStart()
	{
		Logger.log("RotationAwareEcrTask - watchdog - start");
		if (this.scheduler != null)
		{
			this.scheduler.cancel();
		}

		// onFinish fires 40 seconds after start, and ticks are only logged on a 30-second
		// interval.
		this.scheduler = new CountDownTimer(40000, 30000)
		{

			@Override
			public void onTick(long millisUntilFinished)
			{
				Logger.log("RotationAwareEcrTask - watchdog - onTick");
			}

			@Override
			public void onFinish()
			{
				Logger.log("RotationAwareEcrTask - watchdog - onFinish");
				try
				{
					Logger.log("RotationAwareEcrTask - BARK!!");
					barked = true;
					BluetoothAdapter adapter = BluetoothAdapter
							.getDefaultAdapter();
					adapter.disable();
				}
				catch (Exception e)
				{
					Logger.log("shit...");
				}
			}
		};
		this.scheduler.start();
	}

	private synchronized void watchdogStop()
	{
		if (scheduler != null)
		{
			Logger.log("RotationAwareEcrTask - watchdog - cancel");
			this.scheduler.cancel();
			this.scheduler = null;
		}
	}

    public abstract void run() throws Exception;

	public interface OnTaskFinishedListener
	{
		void onTaskFinished(int requestID, Exception e);
	}

	public class WatchdogExcetion extends Exception
	{

	}

}
