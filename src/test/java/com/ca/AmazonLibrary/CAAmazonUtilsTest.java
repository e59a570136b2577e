/*
 * Checks CAAmazonUtils' mappings with no network involved: provider error codes and exception
 * causes to ERRORID values, region codes to display names and back to SDK regions, and the naming
 * rules for keys and buckets. Each table row pairs an input with its expected result and is
 * checked in a loop.
 */
package com.ca.AmazonLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazonaws.services.s3.model.Region;
import com.ca.CACloudPluginInterface.ERRORID;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URISyntaxException;

import javax.net.ssl.SSLHandshakeException;

import org.junit.Test;

/**
 * The Class CAAmazonUtilsTest.
 */
public class CAAmazonUtilsTest {

	@Test
	public void testPlugInErrors() {
		// Codes match with case: the lower-case nosuchkey falls through to the generic
		// PROVIDERERROR instead of OBJECTNOTPRESENT.
		Object[][] codes = {
				{ "AccessDenied", ERRORID.PROXYAUTHENTICATIONERROR },
				{ "AccountProblem", ERRORID.PROVIDER_ACCOUNTERROR },
				{ "InvalidAccessKeyId", ERRORID.PROVIDER_ACCOUNTERROR },
				{ "NoSuchKey", ERRORID.OBJECTNOTPRESENT },
				{ "NoSuchBucket", ERRORID.BUCKET_NOT_EXISTED },
				{ "InvalidBucketName", ERRORID.INVALID_BUKET_NAME },
				{ "MethodNotAllowed", ERRORID.PROVIDER_NOTSUPPORTED },
				{ "BadDigest", ERRORID.RETRY },
				{ "BucketAlreadyExists", ERRORID.BUCKET_EXISTED },
				{ "CredentialsNotSupported", ERRORID.PROVIDER_ACCOUNTERROR },
				{ "RequestTimeTooSkewed", ERRORID.REQ_TIME_TOOSKEWED },
				{ "EntityTooSmall", ERRORID.OBJECTMAXSIZE_EXCEEDED },
				{ "KeyTooLong", ERRORID.OBJECTNAME_TOOLONG },
				{ "MaxMessageLengthExceeded", ERRORID.OBJECT_METADATA_LARGE },
				{ "TooManyBuckets", ERRORID.TOO_MANY_BKTS },
				{ "nosuchkey", ERRORID.PROVIDERERROR } };
		for (Object[] c : codes) {
			// The code itself is the assertion message, so a failing row names itself.
			assertEquals((String) c[0], c[1], CAAmazonUtils.GetPlugInError((String) c[0]));
		}
		// GetPlugInError judges by the wrapped cause. For example, a RuntimeException around a
		// ConnectException gives HTTP_CONNECT_FAILED, and with no cause at all the result is
		// HTTPERROR.
		Object[][] causes = {
				{ new ConnectException(), ERRORID.HTTP_CONNECT_FAILED },
				{ new NoRouteToHostException(), ERRORID.NETWORK_ERROR },
				{ new SSLHandshakeException("handshake"), ERRORID.HTTP_CONNECT_FAILED },
				{ new URISyntaxException("bad name", "reason"), ERRORID.INVALID_BUKET_NAME },
				{ null, ERRORID.HTTPERROR } };
		for (Object[] c : causes) {
			assertEquals(c[1], CAAmazonUtils.GetPlugInError(new RuntimeException((Throwable) c[0])));
		}
		// The printed trace must include the exception's message.
		assertTrue(CAAmazonUtils.AmazonPrintStacTrace(new RuntimeException("lost connection")).contains("lost connection"));
	}

	@Test
	public void testRegionsBothWays() {
		Object[][] regions = {
				{ "ap-southeast-1", "AP_Singapore", Region.AP_Singapore },
				{ "EU", "EU_Ireland", Region.EU_Ireland },
				{ "us-west-1", "US_West(Northern California)", Region.US_West },
				{ "US", "US_Standard", Region.US_Standard },
				{ "ap-northeast-1", "AP_Tokyo", Region.AP_Tokyo },
				{ "us-west-2", "US_West(Oregon)", Region.US_West_2 },
				{ "sa-east-1", "SA_East(Sao Paulo)", Region.SA_SaoPaulo } };
		// Each region is checked both ways: its code gives the display name, and that name gives
		// the SDK Region.
		for (Object[] r : regions) {
			assertEquals(r[1], CAAmazonUtils.ConvertRegiontoCCI((String) r[0]));
			assertEquals(r[2], CAAmazonUtils.GetAmzRegion((String) r[1]));
		}
		// An unknown code gives an empty name, and an empty name gives US_Standard.
		assertEquals("", CAAmazonUtils.ConvertRegiontoCCI("mars-1"));
		assertEquals(Region.US_Standard, CAAmazonUtils.GetAmzRegion(""));
	}

	@Test
	public void testNameConversions() {
		// S3 keys are lower-cased, and backslashes become slashes.
		assertEquals("dir/file.dat", CAAmazonUtils.StringConversionforS3("Dir\\File.DAT"));
		// The flag picks what the leading tilde becomes in a Walrus key; the rest is converted as
		// for S3.
		assertEquals("#root/a", CAAmazonUtils.StringConversionforWalrus("~Root\\A", true));
		assertEquals(">root/a", CAAmazonUtils.StringConversionforWalrus("~Root\\A", false));
		assertEquals("backup", CAAmazonUtils.StringConversionforBucket("BackUp"));
		// Whitespace-only text and null both count as empty.
		assertTrue(CAAmazonUtils.isEmpty(" \t"));
		assertTrue(CAAmazonUtils.isEmpty(null));
		assertFalse(CAAmazonUtils.isEmpty("a"));
	}
}
