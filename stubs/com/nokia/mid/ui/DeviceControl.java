package com.nokia.mid.ui;

/**
 * Stand-in for the phone's vibrator (Nokia UI API), which no registry serves. It drives no
 * device: it only records the last request, so the game's vibration calls run on any host.
 */
public class DeviceControl
{
	/** Strength and end time of the vibration asked for last; 0 when stopped. */
	public static int vibraFrequency;
	public static long vibraUntil;

	public static void startVibra(int frequency, long duration)
	{
		vibraFrequency = frequency;
		vibraUntil = System.currentTimeMillis() + duration;
	}

	public static void stopVibra()
	{
		vibraFrequency = 0;
		vibraUntil = 0;
	}
}
