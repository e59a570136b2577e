/*
 * Static helpers shared by the S3 and Walrus adapter code: region name mapping both ways, key and
 * bucket name normalization, mapping provider error codes and exceptions to ERRORID values,
 * stack-trace capture, and pruning of old log files. Loading the class builds a log file name from
 * a VMID, which differs per VM instance. ConvertRegiontoCCI yields exactly the names GetAmzRegion
 * recognizes, so the two form a round trip. Several public fields are not final, so any assignment
 * changes them for the whole process.
 */
package com.ca.AmazonLibrary;

import com.amazonaws.services.s3.model.Region;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.URISyntaxException;
import java.rmi.dgc.VMID;
import java.util.Arrays;
import java.util.Comparator;

import javax.net.ssl.SSLHandshakeException;

/**
 * The Class CAAmazonUtils.
 * 
 * The class define utility functions.
 */
public class CAAmazonUtils {

	public static int MAX_KEYS_TRANSACTION = 1000;
	public static int MAX_WALRUS_SUPPORTED_SIZE = 224;
	/**
	 * Matches the separator that the StringConversion helpers below produce from backslashes.
	 */
	public static String SZ_DELIMETER = "/";
	public static String RootPropertyName = "CA_ROOT";
	public static final String HashPropertyName  = "CA_Hash"; //Meta data key for the object hash
	public static final String configurtionFolder = "\\Config\\";
	public static final String logFilePath = "/PlugIn/Amazon/Log/";
	/**
	 * Declared with its initializer before the static block because static initializers run in
	 * textual order; the block then trims this value.
	 */
	private static String postfix = new VMID().toString();
	public static final String szlogFileName;
	public static final String logFileName;
	/**
	 * 5 * 2^30 = 5,368,709,120 bytes; 2^30 is exactly representable as a double, so the cast to
	 * long is exact.
	 */
	public static long MaxS3ObjectSize = 5 * (long)Math.pow(2, 30);
	static {
		// Cuts the text from the last colon onward and turns any remaining colons into dashes, so
		// the result can be used in a file name; for example "x:y:z" becomes "x-y".
		postfix = postfix.substring(0, postfix.lastIndexOf(":")).replaceAll(":", "-");
		// Gives a path such as /PlugIn/Amazon/Log/Amazon-x-y.log; logFileName below is the same
		// name without the folder.
		szlogFileName = logFilePath + "Amazon" + "-" + postfix + ".log";
		logFileName = "Amazon" + "-" + postfix + ".log";
	}
	
	/** Some important end points **/
	public static final String szEUorpeRegion = "s3-eu-west-1.amazonaws.com";
	public static final String szUSWestRegion = "s3-us-west-1.amazonaws.com";
	public static final String szSingaporeRegion = "s3-ap-southeast-1.amazonaws.com";
	public static final String szUSStandardRegion = "s3.amazonaws.com";
	public static final String szUSWestOrgeonRegion = "s3-us-west-2.amazonaws.com";
	public static final String szAPTokyoRegion = "s3-ap-northeast-1.amazonaws.com";
	public static final String szSAEastRegion = "s3-sa-east-1.amazonaws.com";
	
	/**
	 * Maps a provider region code to a display name, ignoring case; for example "eu" gives
	 * "EU_Ireland", and a null argument throws NullPointerException.
	 */
	public static String ConvertRegiontoCCI(String szRegion)
	{
		// Stays empty for any code not listed, so an unknown region yields "" rather than an
		// error.
		String szCloudLocation = "";
		// If region is Singapore
		if ( szRegion.compareToIgnoreCase("ap-southeast-1")  == 0)
		{
			szCloudLocation = "AP_Singapore";
		}
		// If region is EU
		else if ( szRegion.compareToIgnoreCase("EU")  == 0)
		{
			szCloudLocation = "EU_Ireland";
		}
		// If region is US West California
		else if ( szRegion.compareToIgnoreCase("us-west-1")  == 0)
		{
			szCloudLocation = "US_West(Northern California)";
		}
		// If region is US Standard
		else if ( szRegion.compareToIgnoreCase("US")  == 0)
		{
			szCloudLocation = "US_Standard";
		}
		else if (szRegion.compareToIgnoreCase("ap-northeast-1")  == 0)
		{
			szCloudLocation = "AP_Tokyo";
		}
		else if (szRegion.compareToIgnoreCase("us-west-2")  == 0)
		{
			szCloudLocation = "US_West(Oregon)";
		}
		else if (szRegion.compareToIgnoreCase("sa-east-1")  == 0)
		{
			szCloudLocation = "SA_East(Sao Paulo)";
		}
		return szCloudLocation;
	}
	/**
	 * Inverse of ConvertRegiontoCCI, ignoring case; any unmatched name, including the "" that
	 * ConvertRegiontoCCI returns for unknown codes, falls back to US_Standard.
	 */
	public static Region GetAmzRegion(String location) {
		Region region = Region.US_Standard;
		// If region is Singapore
		if ( location.compareToIgnoreCase("AP_Singapore")  == 0)
		{
			region = Region.AP_Singapore;
		}
		// If region is EU
		else if ( location.compareToIgnoreCase("EU_Ireland")  == 0)
		{
			region = Region.EU_Ireland;
		}
		// If region is US West California
		else if ( location.compareToIgnoreCase("US_West(Northern California)")  == 0)
		{
			region = Region.US_West;
		}
		// If region is US Standard
		else if ( location.compareToIgnoreCase("US_Standard")  == 0)
		{
			region = Region.US_Standard;
		}
		else if ( location.compareToIgnoreCase("AP_Tokyo")  == 0)
		{
			region = Region.AP_Tokyo;
		}
		else if ( location.compareToIgnoreCase("US_West(Oregon)")  == 0)
		{
			region = Region.US_West_2;
		}
		else if ( location.compareToIgnoreCase("SA_East(Sao Paulo)")  == 0)
		{
			region = Region.SA_SaoPaulo;
		}
		return region;
	}

	/**
	 * Turns Windows-style paths into lower-case object keys; for example "Dir\\File.DAT" becomes
	 * "dir/file.dat".
	 */
	public static String StringConversionforS3(String szInputString)
	{
		szInputString = szInputString.replace('\\', '/');
		return szInputString.toLowerCase();
	}
	
	/**
	 * Like StringConversionforS3 but first replaces each tilde, with '#' when bConvertRootChar is
	 * true and with '>' otherwise; for example "~Root\\A" with true gives "#root/a".
	 */
	public static String StringConversionforWalrus(String szInputString, boolean bConvertRootChar)
	{
		String szReturn = null;
		
		if( bConvertRootChar )
			szReturn = szInputString.replace('~', '#');
		else
			szReturn = szInputString.replace('~', '>');
		
		szReturn = szReturn.replace('\\', '/');
		return szReturn.toLowerCase();
	}
	
	public static String StringConversionforBucket(String szbktName)
	{
		return szbktName.toLowerCase();
	}

	/**
	 * Gets the plug in error.
	 *
	 * @param szAmzCode the sz amz code
	 * @return the plug in error
	 */
	public static ERRORID GetPlugInError(String szAmzCode)
	{
		// Codes are compared with case-sensitive equals; any code not listed, including a
		// differently cased one, ends as PROVIDERERROR, and a null code throws
		// NullPointerException.
		ERRORID PlugInError = ERRORID.PROVIDERERROR;
		if (szAmzCode.equals("AccessDenied"))
			PlugInError = ERRORID.PROXYAUTHENTICATIONERROR;
		else if (szAmzCode.equals("AccountProblem"))
			PlugInError = ERRORID.PROVIDER_ACCOUNTERROR;
		else if (szAmzCode.equals("SignatureDoesNotMatch")
				|| szAmzCode.equals("InvalidAccessKeyId")
				|| szAmzCode.equals("NotSignedUp"))
			PlugInError = ERRORID.PROVIDER_ACCOUNTERROR;
		else if (szAmzCode.equals("NoSuchKey"))
			PlugInError = ERRORID.OBJECTNOTPRESENT;
		else if (szAmzCode.equals("NoSuchBucket"))
			PlugInError = ERRORID.BUCKET_NOT_EXISTED;
		else if (szAmzCode.equals("InvalidBucketName"))
			PlugInError = ERRORID.INVALID_BUKET_NAME;
		else if (szAmzCode.equals("NotImplemented")
				|| szAmzCode.equals("MethodNotAllowed"))
		    PlugInError = ERRORID.PROVIDER_NOTSUPPORTED;
		else if (szAmzCode.equals("BadDigest"))
		    PlugInError = ERRORID.RETRY;
		else if (szAmzCode.equals("BucketAlreadyExists"))
		    PlugInError = ERRORID.BUCKET_EXISTED;
		else if (szAmzCode.equals("CredentialsNotSupported"))
		    PlugInError = ERRORID.PROVIDER_ACCOUNTERROR;
		else if (szAmzCode.equals("RequestTimeTooSkewed"))
		    PlugInError = ERRORID.REQ_TIME_TOOSKEWED;
		else if (szAmzCode.equals("EntityTooLarge")||
			  szAmzCode.equals("EntityTooSmall"))
		    PlugInError = ERRORID.OBJECTMAXSIZE_EXCEEDED;
		else if (szAmzCode.equals("KeyTooLong"))
		    PlugInError = ERRORID.OBJECTNAME_TOOLONG;
		else if (szAmzCode.equals("MetadataTooLarge")||
			  szAmzCode.equals("MaxMessageLengthExceeded"))
		    PlugInError = ERRORID.OBJECT_METADATA_LARGE;
		else if (szAmzCode.equals("TooManyBuckets"))
		    PlugInError = ERRORID.TOO_MANY_BKTS;
		else
			PlugInError = ERRORID.PROVIDERERROR;
		
		return PlugInError;
	}
	
	/**
	 * Gets the plug in error. Map the Amazon adapter specific Exceptions to the CA errors.
	 *
	 * @param s3SysError the s3 sys error
	 * @return the plug in error
	 */
	public static ERRORID GetPlugInError(Exception s3SysError)
	{
		ERRORID PlugInError = ERRORID.PROVIDERERROR;
		// Only the direct cause is inspected, not the exception itself or deeper causes; a null
		// cause matches no instanceof test and gives HTTPERROR.
		Throwable cause = s3SysError.getCause();
		if (cause instanceof ConnectException || cause instanceof PortUnreachableException)
			PlugInError = ERRORID.HTTP_CONNECT_FAILED;
		else if (cause instanceof NoRouteToHostException)
			PlugInError = ERRORID.NETWORK_ERROR;
		else if (cause instanceof SSLHandshakeException)
			PlugInError = ERRORID.HTTP_CONNECT_FAILED;
		else if (cause instanceof URISyntaxException)
			PlugInError = ERRORID.INVALID_BUKET_NAME;
		else
			PlugInError = ERRORID.HTTPERROR;
		
		return PlugInError;
	}

	/**
	 * AmazonPrintStackTrace.
	 *
	 * @param exception the exception
	 * @return the string for exception
	 */
	public static String AmazonPrintStacTrace(RuntimeException  exception)
	{
		// Captures the full stack trace, including causes, as a string for logging instead of
		// printing it to stderr.
		StringWriter errors = new StringWriter();
	    exception.printStackTrace(new PrintWriter(errors));
    	return errors.toString();
	}
	
	/**
	 * All three overloads have the same body; the typed ones are chosen by overload resolution and
	 * produce the same text as the Throwable version.
	 */
	public static String AmazonPrintStacTrace(CCloudException  exception)
	{
		StringWriter errors = new StringWriter();
	    exception.printStackTrace(new PrintWriter(errors));
    	return errors.toString();
	}
	
	public static String AmazonPrintStacTrace(Throwable exception)
	{
		StringWriter errors = new StringWriter();
		exception.printStackTrace(new PrintWriter(errors));
		return errors.toString();
	}

	public static boolean isEmpty(String str) {
		// True for null, "" and whitespace-only strings such as "  ".
		return (str == null || str.trim().length() == 0);
	}
	/**
	 * The Function removes the old Amazon Adapter Log files
	 * @param szAppHomePath
	 * @param szLogFilePath
	 */
	public static void clearOldLogFiles(String szAppHomePath, String szLogFilePath) {
		String szFilePath = "";
		// An empty log path means the default folder under the application home; a null log path
		// throws NullPointerException here.
		if (szLogFilePath.length() == 0) {
			szFilePath = szAppHomePath + CAAmazonUtils.logFilePath;
		} else {
			szFilePath = szLogFilePath;
		}
		File dir = new File(szFilePath);
		// A missing folder means there is nothing to prune.
		if (!dir.exists()) {
			return;
		}
		// Keeps names that start with "Amazon" and contain ".log", which matches the names built
		// in the static block.
		File[] files = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String fileName) {
				if ((fileName.startsWith("Amazon"))) {
					return fileName.indexOf(".log") > 0;
				}
				return false;
			}
		});
		// listFiles returns null when the path is not a directory or cannot be read.
		if (files == null) {
			return;
		}
		// Newest files first
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// Arguments are swapped to sort by descending modification time, so index 0 is the
				// newest file.
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
		});
		int iLogFiles = files.length;
		// Keeps the first AMAZON_LOG_MAX_BACKUP_NUMBER files; for example a limit of 3 with 5
		// matching files deletes the two oldest.
		if (iLogFiles > CAS3PlugInLibrary.AMAZON_LOG_MAX_BACKUP_NUMBER) {
			for (int i = CAS3PlugInLibrary.AMAZON_LOG_MAX_BACKUP_NUMBER; i < iLogFiles; i++) {
				// The result of delete is ignored, so a file that cannot be removed stays without
				// an error.
				files[i].delete();
			}
		}
	}
}
