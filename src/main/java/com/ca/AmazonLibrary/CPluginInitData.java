/*
 * Holds a home path and a log-file path in public fields, set by the constructor and replaceable
 * through the setters.
 */
package com.ca.AmazonLibrary;

public class CPluginInitData {

	public String homePath;
	public String logFilePath;

	public CPluginInitData(String homePath,String logFilePath){
		super();
		this.homePath = homePath;
		this.logFilePath = logFilePath;
	}
	
	public void setHomePath(String homePath){
		this.homePath = homePath;
	}
	
	public void setLogFilePath(String logFilePath){
		this.logFilePath = logFilePath;
	}
}
