/*
 * Keys and default values for the signer override and storage-class header; CCloudObject.Init
 * applies SIGNERTYE_OVERRIDE_VALUE only when SIGNER_OVERRIDE is true.
 */
package com.ca.AmazonLibrary;

/**
 * The Class CAS3Constants.
 * 
 */
public class CAS3Constants {

	/** Used for Setting S3SignerType  **/
	public static final String SIGNER_OVERRIDE_KEY = "SIGNER_OVERRIDE";
	public static boolean SIGNER_OVERRIDE = false;
	
	public static final String SIGNERTYE_OVERRIDE_KEY = "SIGNERTYPE";
	public static String SIGNERTYE_OVERRIDE_VALUE = "S3SignerType";
	
	public static final String SET_STORAGECLASS_HEADER_KEY = "SET_STORAGECLASS_HEADER";
	public static boolean SET_STORAGECLASS_HEADER_VALUE = true;
}
