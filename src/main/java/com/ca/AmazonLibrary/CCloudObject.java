package com.ca.AmazonLibrary;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.StorageClass;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;

import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * The Class CCloudObject.
 * 
 * Base class for the cloud objects of the adapter.
 * 
 * Some of tha common interfaces for the cloud objects are written here.
 * 
 */
public class CCloudObject {
	/**
	 * Members that are common to all the cloud(Amazon S3 or Hybrid Cloud/Walrus) objects.
	 */
	protected Logger logger;
	protected String m_szObjName;
	protected String m_szBucketName;
	StorageClass m_StorageClass;
	protected ClientConfiguration amz_Config = new ClientConfiguration();
	protected AmazonS3Client m_s3Client;
	protected boolean bWalrusS3 = false;
	S3ClientOptions s3ClientOptions;
	/**
	 * Milliseconds per retry step. CheckRetryCondition multiplies it by the retry count.
	 */
	final long RETRY_SLEEP_TIME = 10000;
	
	/**
	 * Only this constructor assigns logger. Objects built with the other constructor need logger
	 * set before Init or CheckRetryCondition write to it.
	 */
	public CCloudObject() {
		m_szObjName = "";
		m_szBucketName = "";
		m_s3Client = null;
		logger = Logger.getLogger(CCloudObject.class);
	}

	/**
	 * Constructor.
	 *
	 * @param szObj the object name
	 * @param propsBag the amazon config
	 */
	public CCloudObject(String szObj, CAmazonS3PlugInConfig  propsBag) {
		m_szObjName = szObj;
		// The bucket name is taken when the object is built, so later changes to the config do
		// not affect this object.
		m_szBucketName = propsBag.getBucket();
		m_StorageClass = propsBag.getRRS();
	}

	/**
	 * Sets the logger. Not implemented.
	 */
	public void SetLogger() {

	}
	
	/**
	 * Inits.
	 *
	 * @param propsBag the amazon config 
	 */
	public void Init(CAmazonS3PlugInConfig  propsBag) {
		/**Proxy Handling**/
		
		if (propsBag.getProxyDomain() != null) {
			// The config getters return "" by default, so these checks skip only explicit nulls.
			// Empty strings are still passed on.
			amz_Config.setProxyDomain(propsBag.getProxyDomain());
		}

		if (propsBag.getProxyHost() != null) {
			amz_Config.setProxyHost(propsBag.getProxyHost());
		}
		if (propsBag.getProxyPassword() != null) {
			amz_Config.setProxyPassword(propsBag.getProxyPassword());
		}
		
		// The port is always set, including the default of 0.
		amz_Config.setProxyPort(propsBag.getProxyPort());

		if (propsBag.getProxyUsername() != null) {
			amz_Config.setProxyUsername(propsBag.getProxyUsername());
		}
		amz_Config.setProxyWorkstation("");
		
		//Set Storage Class
		m_StorageClass = propsBag.getRRS();
		
		// The protocol is read from the field directly, not through a synchronized getter. The
		// socket timeout set next is 120000 ms, which is two minutes.
		amz_Config.setProtocol(propsBag.protocol);
		
		/** To adjust HTTP timeout **/
		amz_Config.setSocketTimeout(120000);

		String vendorURL = propsBag.getVendorURL();
		// The signer override applies only to endpoints whose URL lacks "s3.amazonaws". A null
		// vendor URL throws only while the override is on.
		if (CAS3Constants.SIGNER_OVERRIDE) {
			if (vendorURL.toLowerCase().indexOf("s3.amazonaws") < 0) { // If vendor is not Amazon S3
				amz_Config.setSignerOverride(CAS3Constants.SIGNERTYE_OVERRIDE_VALUE);
				logger.debug("Adding S3SignerType to ClientConfiguration");
			}
		}
	}

	/*** These are Utility Functions ***/
	/**
	 * Sleeps for the retry count times the retry interval; returns false if interrupted.
	 */
	public boolean CheckRetryCondition(long iRetryCount) {
		// The wait grows linearly: count 0 returns at once, 1 waits 10 s and 3 waits 30 s. An
		// interrupt ends the wait early, keeps the thread's interrupt flag and returns false.
		try{
			logger.debug("In CheckRetryCount retryCount value is "+iRetryCount+" moving thread to sleep state for "+ iRetryCount*RETRY_SLEEP_TIME);
			Thread.sleep(iRetryCount*RETRY_SLEEP_TIME);
		}catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return false;
		}
		return true;
	}
	
	/**** These are Adapter interface functions **/
	
	/**
	 * Sets the object properties. Subclasses implement this; the base class
	 * throws not implemented.
	 *
	 * @param szKey the key
	 * @param szValue the value
	 * @throws CCloudException the cloud provider exception
	 */
	public void SetObjectProperties(String szKey, String szValue) throws CCloudException {
		// Each base implementation throws NOT_IMPLEMENTED. Subclasses override the operations
		// their cloud supports.
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	/**
	 * Write object.
	 *
	 * @param abBytes the object data
	 * @param lBytesWritten the number of bytes written by this application
	 * @throws CCloudException the cloud provider exception
	 */
	public void WriteObject(byte[] abBytes, long lBytesWritten) throws CCloudException {
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	/**
	 * Gets the object property.
	 *
	 * @param szKey the key
	 * @return the object property
	 * @throws CCloudException the cloud provider exception
	 */
	public Object GetObjectProperty(String szKey) throws CCloudException {
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	/**
	 * Read object content.
	 *
	 * @param abBytes the buffer
	 * @param iBytesToSkip the bytes to skip
	 * @param lBytesRead the bytes read
	 * @throws CCloudException the cloud provider exception
	 */
	public void ReadObjectContent(byte[] abBytes, long iBytesToSkip, CARefObject<Long> lBytesRead) throws CCloudException {
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	/**
	 * Gets the object properties.
	 *
	 * @param objPropList the meta data list
	 * @throws CCloudException the cloud provider exception
	 */
	public void GetObjectProperties(JMetaDataList objPropList) throws CCloudException {
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	/**
	 * Checks if is object exist.
	 *
	 * @param ObjName the object name
	 * @return true, if is object exsist
	 * @throws CCloudException the cloud provider exception
	 */
	public Boolean IsObjectExist(String ObjName) throws CCloudException {
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	/**
	 * Gets the object sub list.
	 *
	 * @param Path the subfolder name
	 * @return the object sublist
	 * @throws CCloudException the cloud provider exception
	 */
	public TreeMap<String, JMetaDataList> GetObjectSubList(String Path)	throws CCloudException {
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	/**
	 * Delete object.
	 *
	 * @param ObjName the name of the object which needs to be deleted
	 * @throws CCloudException the cloud provider exception
	 */
	public void DeleteObject(String ObjName) throws CCloudException {
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}

	/**
	 * Delete object.
	 *
	 * @param ObjName the names of the objects which need to be deleted
	 * @throws CCloudException the cloud provider exception
	 */
	public void DeleteObject(String ObjName[]) throws CCloudException {
		throw new CCloudException(ERRORID.NOT_IMPLEMENTED);
	}
	
	/**
	 * Init must run first, because the client is built from amz_Config as it stands at this call.
	 */
	protected void SetS3Client(CAmazonS3PlugInConfig  propsBag) {
		if (bWalrusS3 == false) { //S3
			m_s3Client = new AmazonS3Client(new BasicAWSCredentials(propsBag.getUserName(), propsBag.getPassword()), amz_Config);
		} else { //Walrus
			m_s3Client = new AmazonS3Client(new BasicAWSCredentials(propsBag.getUserName(), propsBag.getPassword()), amz_Config);
			s3ClientOptions = new S3ClientOptions();
			// Walrus needs path-style addressing, which puts the bucket in the URL path instead of
			// the host name.
			s3ClientOptions.setPathStyleAccess(true);
			m_s3Client.setS3ClientOptions(s3ClientOptions);
		}
		//Set Endpoint
		m_s3Client.setEndpoint(propsBag.sz_VendorURL);
	}
}
