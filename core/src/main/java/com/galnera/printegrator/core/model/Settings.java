/*
 * Holds application-wide settings: the target server environment, proxy switch, address and port,
 * whether files are stored, and the log level. Defaults select PRODUCTION, no proxy, file storage
 * on and INFO logging.
 */
package com.galnera.printegrator.core.model;

import com.galnera.printegrator.core.model.constants.LogLevel;
import com.galnera.printegrator.core.model.constants.GalneraEnv;

public class Settings {

	private GalneraEnv environment = GalneraEnv.PRODUCTION;
	/**
	 * Starts false, so proxyAddress and proxyPort have an effect only once a caller enables the
	 * proxy.
	 */
	private boolean enableProxy;
	private boolean storeFiles = true;
	private String proxyAddress;
	/**
	 * Defaults to 0; this class does not validate the port range.
	 */
	private int proxyPort;
	private LogLevel logLevel = LogLevel.INFO;

	public GalneraEnv getEnvironment() {
		return environment;
	}

	public void setEnvironment(GalneraEnv environment) {
		this.environment = environment;
	}

	public boolean isEnableProxy() {
		return enableProxy;
	}

	public void setEnableProxy(boolean enableProxy) {
		this.enableProxy = enableProxy;
	}

	public boolean isStoreFiles() {
		return storeFiles;
	}

	public void setStoreFiles(boolean storeFiles) {
		this.storeFiles = storeFiles;
	}

	public String getProxyAddress() {
		return proxyAddress;
	}

	public void setProxyAddress(String proxyAddress) {
		this.proxyAddress = proxyAddress;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}
}
