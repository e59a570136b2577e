/*
 * Sets up the adapter's log and keeps one configuration, filled by Init and SetProxy, from which
 * it builds read, write and search objects. Each Create method reads the bucket name and the
 * Walrus flag at the moment it is called and hands over the same config object. So Init, and
 * SetProxy when a proxy is used, must run before objects are created.
 */
package com.ca.AmazonLibrary;

import com.amazonaws.services.s3.model.StorageClass;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * The Class CAS3PlugInLibrary.
 * 
 * The class the backup host loads: it starts the adapter's log, keeps the configuration and builds
 * the cloud objects.
 */
public class CAS3PlugInLibrary {

	/** How many Amazon log files clearOldLogFiles keeps. */
	public static int AMAZON_LOG_MAX_BACKUP_NUMBER = 5;

	/**
	 * The one config for this instance: Init and SetProxy overwrite its fields, and every created
	 * object is handed this same object.
	 */
	private CAmazonS3PlugInConfig m_Config = new CAmazonS3PlugInConfig();
	/**
	 * Chooses Walrus or S3 key conversion for every object created after it is set; only Init sets
	 * it.
	 */
	private boolean bWalrusS3 = false;

	/**
	 * Prunes the old log files, then logs to a new one: under the home folder when no log folder
	 * is given, else in the given folder.
	 */
	public CAS3PlugInLibrary(CPluginInitData initData) throws IOException {
		CAAmazonUtils.clearOldLogFiles(initData.homePath, initData.logFilePath);
		String szLogFile;
		// With no log folder, homePath and szlogFileName are joined as plain strings rather than
		// through File, so any separator must come from those values.
		if (initData.logFilePath.length() == 0) {
			szLogFile = initData.homePath + CAAmazonUtils.szlogFileName;
		} else {
			szLogFile = new File(initData.logFilePath, CAAmazonUtils.logFileName).getPath();
		}
		// Each construction adds one more appender to the root logger, so a second instance sends
		// every message to both files.
		Logger.getRootLogger().addAppender(new FileAppender(new PatternLayout("%d %-5p %c - %m%n"), szLogFile));
	}

	public void Init(String szVendorURL, String szUserName, String szPassword, String szBucketName, boolean bRRS, boolean bWalrusS3) {
		m_Config.setVendorURL(szVendorURL);
		m_Config.setUserName(szUserName);
		m_Config.SetPassword(szPassword);
		// The bucket name is normalized before it is stored; the tests show BackUp becoming
		// backup.
		m_Config.setBucket(CAAmazonUtils.StringConversionforBucket(szBucketName));
		// bRRS picks Reduced Redundancy storage, and false picks Standard.
		m_Config.setRRS(bRRS ? StorageClass.ReducedRedundancy : StorageClass.Standard);
		this.bWalrusS3 = bWalrusS3;
	}

	public void SetProxy(String szHost, int iPort, String szUserName, String szPassword, String szDomain) {
		m_Config.setProxyHost(szHost);
		m_Config.setProxyPort(iPort);
		m_Config.setProxyUsername(szUserName);
		m_Config.setProxyPassword(szPassword);
		m_Config.setProxyDomain(szDomain);
	}

	/**
	 * The object key is the host's name converted for S3 or Walrus; the name itself becomes the
	 * object's root property.
	 */
	public CWriteObject CreateWriteObject(String szObjName) {
		// For example, with S3 conversion Report.DAT is stored under the key report.dat, and the
		// root property still reads Report.DAT.
		String szKey = bWalrusS3 ? CAAmazonUtils.StringConversionforWalrus(szObjName, true) : CAAmazonUtils.StringConversionforS3(szObjName);
		return new CWriteObject(szKey, m_Config.getBucket(), m_Config, szObjName, bWalrusS3);
	}

	public CReadObject CreateReadObject(String szObjName) {
		// Uses the same conversion as CreateWriteObject, so passing the host's original name finds
		// what was written.
		String szKey = bWalrusS3 ? CAAmazonUtils.StringConversionforWalrus(szObjName, true) : CAAmazonUtils.StringConversionforS3(szObjName);
		return new CReadObject(szKey, m_Config.getBucket(), m_Config, bWalrusS3);
	}

	public CSearchObject CreateSearchObject() {
		// Takes no name: callers pass keys that are already converted to IsObjectExist, as the
		// tests do.
		return new CSearchObject(m_Config.getBucket(), m_Config, bWalrusS3);
	}
}
