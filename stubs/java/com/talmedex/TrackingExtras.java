// Stand-in for TalmeDex's TrackingExtras: the extras TrackingSendService is started with.
package com.talmedex;

public class TrackingExtras {

	/** Extra key of the ServiceMode the service runs in. */
	public static final String SERVICE_MODE = "service_mode";

	/** How the tracking service runs. */
	public enum ServiceMode {
		DEFAULT
	}
}
