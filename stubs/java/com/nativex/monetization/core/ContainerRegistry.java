// Stand-in for NativeX's ContainerRegistry: the ad and container being shown.
package com.nativex.monetization.core;

public class ContainerRegistry {

	private static ContainerRegistry instance;
	private String adName;
	private String containerName;

	public synchronized static ContainerRegistry getInstance() {
		if (instance == null) {
			instance = new ContainerRegistry();
		}
		return instance;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	/** Forgets the container if it is the current one. */
	public static void removeContainer(String name) {
		ContainerRegistry registry = getInstance();
		if (name != null && name.equals(registry.containerName)) {
			registry.containerName = null;
		}
	}
}
