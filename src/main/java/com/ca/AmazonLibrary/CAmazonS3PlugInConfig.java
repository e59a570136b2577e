package com.ca.AmazonLibrary;

import com.amazonaws.Protocol;
import com.amazonaws.services.s3.model.Region;
import com.amazonaws.services.s3.model.StorageClass;

/**
 * The Class CAmazonS3PlugInConfig.
 * 
 * This is used to store all configuration needed by adapter.
 */
public class CAmazonS3PlugInConfig {
	/**
	 * Configuration parameters required by amazon plugin.
	 */
	String sz_BucketName;
	String sz_VendorURL;
	String sz_ProxyDomain;
	String sz_ProxyUsername;
	String sz_ProxyPassword;
	String sz_ProxyHost;
	int ProxyPort;
	
	String sz_UserName;
	String sz_Password;

	int MaxErrorRetry;

	Region amzRegion;
	StorageClass stgClass;
	Protocol protocol;
	boolean bDontCreateBucket = false;

	/**
	 * Instantiates a new c amazon s3 plug in config.
	 */
	public CAmazonS3PlugInConfig() {
		// Strings start as "" rather than null, so the null checks in CCloudObject.Init pass and
		// the empty values reach the client configuration. Other defaults are US_Standard,
		// Standard storage, HTTP, port 0 and zero retries.
		sz_BucketName = "";
		sz_VendorURL = "";
		sz_ProxyDomain = "";
		sz_ProxyUsername = "";
		sz_ProxyPassword = "";
		sz_ProxyHost = "";
		ProxyPort = 0;

		sz_UserName = "";
		sz_Password = "";

		MaxErrorRetry = 0;
		amzRegion = Region.US_Standard;
		stgClass = StorageClass.Standard;
		protocol = Protocol.HTTP;
	}
	
	/**
	 * Gets the max error retry.
	 *
	 * @return the max error retry
	 */
	synchronized int getMaxErrorRetry() {
		// Every accessor locks this instance, so a value set on one thread is seen by a reader on
		// another.
		return MaxErrorRetry;
	}

	/**
	 * Sets the max error retry.
	 *
	 * @param iRetryNumber the new max error retry
	 */
	synchronized void setMaxErrorRetry(int iRetryNumber) {
		MaxErrorRetry = iRetryNumber;
	}

	/**
	 * Gets the region.
	 *
	 * @return the region
	 */
	synchronized Region getRegion() {
		return amzRegion;
	}

	/**
	 * Sets the region.
	 *
	 * @param amzRegion the new region
	 */
	synchronized void setRegion(Region amzRegion) {
		this.amzRegion = amzRegion;
	}

	/**
	 * Gets the rRS.
	 *
	 * @return the rRS
	 */
	synchronized StorageClass getRRS() {
		return stgClass;
	}

	/**
	 * Sets the rRS.
	 *
	 * @param stgClass the new rRS
	 */
	synchronized void setRRS(StorageClass stgClass) {
		this.stgClass = stgClass;
	}

	/**
	 * Gets the bucket name.
	 *
	 * @return the bucket name
	 */
	synchronized String getBucket() {
		return sz_BucketName;
	}

	/**
	 * Sets the bucket name.
	 *
	 * @param szbkt the new bucket name
	 */
	synchronized void setBucket(String szbkt) {
		// Copies the argument. A null name throws NullPointerException.
		sz_BucketName = new String(szbkt);
	}
	
	/**
	 * Gets the Proxy Host.
	 * @return the proxy host
	 */
	synchronized String getProxyHost() {
		return sz_ProxyHost;
	}

	/**
	 * Sets the Proxy Host.
	 * @param szHost the new proxy host
	 */
	synchronized void setProxyHost(String szHost) {
		sz_ProxyHost = new String(szHost);
	}

	/**
	 * Gets the vendor url.
	 *
	 * @return the vendor url
	 */
	synchronized String getVendorURL() {
		return sz_VendorURL;
	}

	/**
	 * Sets the vendor url.
	 *
	 * @param szName the new vendor url
	 */
	synchronized void setVendorURL(String szName) {
		sz_VendorURL = new String(szName);
	}

	/**
	 * Sets the proxy domain.
	 *
	 * @param szDomainName the new proxy domain name
	 */
	synchronized void setProxyDomain(String szDomainName) {
		sz_ProxyDomain = new String(szDomainName);
	}

	/**
	 * Sets the proxy username.
	 *
	 * @param szUserName the new proxy username
	 */
	synchronized void setProxyUsername(String szUserName) {
		sz_ProxyUsername = new String(szUserName);
	}

	/**
	 * Sets the proxy password.
	 *
	 * @param szPassword the new proxy password
	 */
	synchronized void setProxyPassword(String szPassword) {
		sz_ProxyPassword = new String(szPassword);
	}

	/**
	 * Sets the proxy port.
	 *
	 * @param iPort the new proxy port
	 */
	synchronized void setProxyPort(int iPort) {
		ProxyPort = iPort;
	}

	/**
	 * Sets the user name.
	 *
	 * @param szName the new user name
	 */
	synchronized void setUserName(String szName) {
		sz_UserName = new String(szName);
	}

	/**
	 * Sets the password.
	 *
	 * @param szPassword the new password
	 */
	synchronized void SetPassword(String szPassword) {
		// Unlike the other setters, this one stores the reference as given and accepts null.
		sz_Password = szPassword;
	}

	/**
	 * Gets the proxy domain.
	 *
	 * @return the proxy domain
	 */
	synchronized String getProxyDomain() {
		return sz_ProxyDomain;
	}

	/**
	 * Gets the proxy username.
	 *
	 * @return the proxy username
	 */
	synchronized String getProxyUsername() {
		return sz_ProxyUsername;
	}

	/**
	 * Gets the proxy password.
	 *
	 * @return the proxy password
	 */
	synchronized String getProxyPassword() {
		return sz_ProxyPassword;
	}

	/**
	 * Gets the proxy port.
	 *
	 * @return the proxy port
	 */
	synchronized int getProxyPort() {
		return ProxyPort;
	}

	/**
	 * Gets the user name.
	 *
	 * @return the user name
	 */
	synchronized String getUserName() {
		return sz_UserName;
	}

	/**
	 * Gets the password.
	 *
	 * @return the password
	 */
	synchronized String getPassword() {
		return sz_Password;
	}
}
