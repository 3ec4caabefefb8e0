// Stand-in for NativeX's PerformanceEvent: the events PerformanceTracker records, each with a numeric id.
package com.nativex.monetization.enums;

public enum PerformanceEvent {
	CREATE_SESSION(1), RICHMEDIA_FETCHED(2), RICHMEDIA_SHOWN(3);

	private final int id;

	PerformanceEvent(int id) {
		this.id = id;
	}

	/** The id stored in the performance tables. */
	public int getId() {
		return id;
	}
}
