/*
 * Lazily created singleton that holds the shared AppConfig; the config stays null until
 * AppConfig's accessors create one and store it through setConfig.
 */
package com.nativex.monetization.config;

public class ConfigManager {

	private static ConfigManager instance;
	private ConfigHelper helper = null;
	private AppConfig config = null;

	private ConfigManager(){
		// do nothing
	}

	public synchronized static ConfigManager getInstance(){
		if (instance == null){
			instance = new ConfigManager();
		}
		return instance;
	}

	public AppConfig getConfig() {
		return config;
	}

	public void setConfig(AppConfig config) {
		this.config = config;
	}
}
