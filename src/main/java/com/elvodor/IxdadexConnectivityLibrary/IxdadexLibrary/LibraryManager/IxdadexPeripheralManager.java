package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager;

import android.content.Context;

/**
 * Hands out the one library manager of the application. The manager keeps its context and
 * configuration in statics and reaches itself again through {@link #sharedManager(Context)}, so
 * every caller must share one instance.
 */
public class IxdadexPeripheralManager extends IxdadexConfigManager
{
	/** The shared manager. */
	private static IxdadexPeripheralManager sSharedManager;

	/** Application the shared manager was created for. */
	private final Context mApplicationContext;

	private IxdadexPeripheralManager(Context context)
	{
		super(context);
		mApplicationContext = context.getApplicationContext();
	}

	/**
	 * Returns the shared manager, creating it on the first call; a new application (as a test
	 * host creates per test) gets a new manager. The first call must come from a thread with a
	 * Looper, as the manager creates Handlers.
	 *
	 * @param context
	 *            any context of the application
	 * @return the shared manager
	 */
	public static synchronized SharedManager sharedManager(Context context)
	{
		if (sSharedManager == null || sSharedManager.mApplicationContext != context.getApplicationContext())
		{
			sSharedManager = new IxdadexPeripheralManager(context);
		}
		return sSharedManager;
	}
}
