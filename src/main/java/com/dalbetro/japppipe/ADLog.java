/*
 * Wraps android.util.Log so each message is prefixed with the caller object's string form, and
 * skips the call unless that level's flag is set.
 */
package com.dalbetro.japppipe;

import android.util.Log;

public class ADLog
{
	/**
	 * Verbose and debug are always off; info and warning follow AD_DEBUG.
	 */
	public static final boolean LOG_V = false && ADMainActivity.AD_DEBUG;
	public static final boolean LOG_D = false && ADMainActivity.AD_DEBUG;
	public static final boolean LOG_I = true && ADMainActivity.AD_DEBUG;
	public static final boolean LOG_W = true && ADMainActivity.AD_DEBUG;
	/**
	 * Error logging instead depends on Log.isLoggable for tag OO, read once when the class loads.
	 */
	public static final boolean LOG_E = Log.isLoggable("OO", Log.ERROR);

	public static void v(Object origObject, String tag, String msg)
	{
		if (LOG_V)
		{
			Log.v(tag, origObject + " | " + msg);
		}
	}

	public static void d(Object origObject, String tag, String msg)
	{
		if (LOG_D)
		{
			Log.d(tag, origObject + " | " + msg);
		}
	}

	public static void i(Object origObject, String tag, String msg)
	{
		if (LOG_I)
		{
			Log.i(tag, origObject + " | " + msg);
		}
	}

	public static void w(Object origObject, String tag, String msg)
	{
		if (LOG_W)
		{
			Log.w(tag, origObject + " | " + msg);
		}
	}

	public static void e(Object origObject, String tag, String msg)
	{
		if (LOG_E)
		{
			Log.e(tag, origObject + " | " + msg);
		}
	}
}
