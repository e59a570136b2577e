/*
 * Drives the plug-in end to end as the host does, against an S3Proxy server on a free local port
 * backed by an in-memory jclouds store. The class setup starts one proxy and one plug-in that all
 * tests share. Because the plug-in keeps only its last configuration, each test calls Connect or
 * Init to point it at its own bucket. Tests that change static settings restore them in finally
 * blocks so later tests see the defaults.
 */
package com.ca.AmazonLibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Class CAS3PlugInLibraryTest.
 * 
 * Runs the plug-in as the host does, against S3Proxy on 127.0.0.1 with a transient store.
 */
public class CAS3PlugInLibraryTest {
	/**
	 * Both the proxy and the plug-in use this key pair; any other secret makes the proxy reject
	 * requests.
	 */
	static final String ID = "identity";
	static final String CREDENTIAL = "credential";

	/**
	 * Created for the class and deleted afterwards; it holds the shared plug-in's home folder and
	 * the log-pruning test's folders.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	static BlobStore blobStore;
	static S3Proxy s3Proxy;
	static CAS3PlugInLibrary plugIn;

	@BeforeClass
	public static void StartStandIn() throws Exception {
		// The transient provider keeps blobs in memory, so each run starts with no buckets.
		blobStore = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
		s3Proxy = StartS3Proxy(blobStore, AuthenticationType.AWS_V2_OR_V4);
		// An empty log path puts the shared plug-in's log under its temporary home.
		plugIn = new CAS3PlugInLibrary(new CPluginInitData(folder.newFolder().getPath(), ""));
	}

	@AfterClass
	public static void StopStandIn() throws Exception {
		s3Proxy.stop();
	}

	static S3Proxy StartS3Proxy(BlobStore store, AuthenticationType authType) throws Exception {
		S3Proxy proxy = S3Proxy.builder().blobStore(store).awsAuthentication(authType, ID, CREDENTIAL)
				.endpoint(URI.create("http://127.0.0.1:0")).build();
		proxy.start();
		return proxy;
	}

	/** Makes the bucket in the store and points the plug-in at it. */
	static void Connect(String szBucket) {
		// The bucket is made directly in the store behind the proxy, so the plug-in never has to
		// create it.
		blobStore.createContainerInLocation(null, szBucket);
		plugIn.Init("http://127.0.0.1:" + s3Proxy.getPort(), ID, CREDENTIAL, szBucket, false, false);
	}

	static void Write(String szName, String szContent) throws CCloudException {
		// Passes the character count as the byte size, which matches only for single-byte text
		// such as the ASCII used here.
		plugIn.CreateWriteObject(szName).WriteObject(szContent.getBytes(), szContent.length());
	}

	static Map<String, Object> Properties(String szName) throws CCloudException {
		JMetaDataList props = new JMetaDataList();
		plugIn.CreateReadObject(szName).GetObjectProperties(props);
		// Case-insensitive keys, so lookups and comparisons ignore the case of metadata names.
		Map<String, Object> map = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		map.putAll(props.metaDataList);
		return map;
	}

	@Test
	public void testStartPrunesOldLogsAndOpensNewLog() throws Exception {
		File home = folder.newFolder();
		File defaultFolder = new File(home, CAAmazonUtils.logFilePath);
		File givenFolder = folder.newFolder();
		// Runs the same check for the default folder under home and for a given folder.
		for (File logFolder : new File[] { defaultFolder, givenFolder }) {
			logFolder.mkdirs();
			TreeSet<String> expected = new TreeSet<String>();
			for (int i = 0; i < 8; i++) {
				File old = new File(logFolder, "Amazon-old" + i + ".log");
				old.createNewFile();
				// File i is i+1 hours old, so files 0 to 4 are the five newest and are expected to
				// survive.
				old.setLastModified(System.currentTimeMillis() - (i + 1) * 3600000L);
				if (i < CAS3PlugInLibrary.AMAZON_LOG_MAX_BACKUP_NUMBER) {
					expected.add(old.getName());
				}
			}
			// Adds the new log that the constructor opens.
			expected.add(CAAmazonUtils.logFileName);
			new CAS3PlugInLibrary(new CPluginInitData(home.getPath(), logFolder == defaultFolder ? "" : logFolder.getPath()));
			// Of the eight old files the three oldest are removed, leaving five old files and the
			// new log.
			assertEquals(expected, new TreeSet<String>(Arrays.asList(logFolder.list())));
		}
	}

	@Test
	public void testWriteAndReadBack() throws Exception {
		Connect("readback");
		CWriteObject write = plugIn.CreateWriteObject("Report.DAT");
		write.SetObjectProperties(CAAmazonUtils.HashPropertyName, "1234");
		// The second form of SetObjectProperties, taking a map entry instead of a name and value.
		write.SetObjectProperties(new AbstractMap.SimpleEntry<String, Object>("Owner", "host"));
		byte[] abData = "0123456789".getBytes();
		write.WriteObject(abData, abData.length);

		CReadObject read = plugIn.CreateReadObject("Report.DAT");
		// The buffer is larger than the 10-byte object, so the read stops at the end and reports
		// 10.
		byte[] abWhole = new byte[16];
		CARefObject<Long> lBytesRead = new CARefObject<Long>(0L);
		read.ReadObjectContent(abWhole, 0, lBytesRead);
		assertEquals(10L, (long) lBytesRead.value);
		assertArrayEquals(abData, Arrays.copyOf(abWhole, 10));
		byte[] abPart = new byte[3];
		read.ReadObjectContent(abPart, 6, lBytesRead);
		assertEquals(3L, (long) lBytesRead.value);
		assertArrayEquals("678".getBytes(), abPart);

		Map<String, Object> props = Properties("Report.DAT");
		assertEquals("1234", props.get(CAAmazonUtils.HashPropertyName));
		assertEquals("host", props.get("Owner"));
		// The root property keeps the host's name with its case, although the key is lower-cased.
		assertEquals("Report.DAT", props.get(CAAmazonUtils.RootPropertyName));

		try {
			plugIn.CreateReadObject("Missing.DAT").ReadObjectContent(abWhole, 0, lBytesRead);
			fail();
		} catch (CCloudException e) {
			assertEquals(ERRORID.OBJECTNOTPRESENT, e.ErrorValue.ErrorId);
		}
	}

	@Test
	public void testWriteChecks() throws Exception {
		Connect("checks");
		// Each row holds a name, a buffer, a size and the expected error. The last row has a null
		// buffer yet expects OBJECTMAXSIZE_EXCEEDED, so the size limit is checked before the
		// buffer.
		Object[][] cases = {
				{ "", new byte[4], 4L, ERRORID.INVALIDHANDLE },
				{ "a", null, 4L, ERRORID.NULLBUFFER },
				{ "a", new byte[4], 0L, ERRORID.SIZE_IS_ZERO },
				{ "a", new byte[4], 5L, ERRORID.NOT_ENOUGH_BUFFER },
				{ "a", null, CAAmazonUtils.MaxS3ObjectSize, ERRORID.OBJECTMAXSIZE_EXCEEDED } };
		for (Object[] c : cases) {
			try {
				plugIn.CreateWriteObject((String) c[0]).WriteObject((byte[]) c[1], (Long) c[2]);
				fail(c[3].toString());
			} catch (CCloudException e) {
				assertEquals(c[3], e.ErrorValue.ErrorId);
			}
		}
		// None of the refused writes may have stored an object.
		assertFalse(plugIn.CreateSearchObject().IsObjectExist("a"));
	}

	@Test
	public void testWriteRetriesUntilBucketAppears() throws Exception {
		// The bucket late does not exist yet. A thread creates it two seconds later while Write is
		// already running, so the write has to retry instead of failing at once.
		plugIn.Init("http://127.0.0.1:" + s3Proxy.getPort(), ID, CREDENTIAL, "late", false, false);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				blobStore.createContainerInLocation(null, "late");
			}
		}.start();
		Write("Late.DAT", "late");
		assertTrue(plugIn.CreateSearchObject().IsObjectExist("late.dat"));
	}

	@Test
	public void testObjectExists() throws Exception {
		Connect("exists");
		Write("A\\BC", "bc");
		CSearchObject search = plugIn.CreateSearchObject();
		assertTrue(search.IsObjectExist("a/bc"));
		assertFalse(search.IsObjectExist("a/b"));
	}

	@Test(timeout = 60000)
	public void testListTopLevelByOriginalName() throws Exception {
		Connect("listing");
		Write("Alpha.TXT", "alpha");
		Write("Beta.TXT", "beta");
		Write("Dir\\Nested.TXT", "nested");
		TreeMap<String, JMetaDataList> list;
		// One key per listing page forces the search to page through the results. The setting is
		// static and shared, so it is reset in finally.
		CAAmazonUtils.MAX_KEYS_TRANSACTION = 1;
		try {
			list = plugIn.CreateSearchObject().GetObjectSubList("");
		} finally {
			CAAmazonUtils.MAX_KEYS_TRANSACTION = 1000;
		}
		// Only top-level objects appear, keyed by their original names; the nested object is left
		// out.
		assertEquals(new TreeSet<String>(Arrays.asList("Alpha.TXT", "Beta.TXT")), list.keySet());
		// Each listed entry carries the same properties that a direct read gives.
		assertEquals(Properties("Alpha.TXT"), new TreeMap<String, Object>(list.get("Alpha.TXT").metaDataList));
	}

	@Test
	public void testFilteredListKeepsEachObject() throws Exception {
		Connect("filtered");
		Write("One", "1");
		Write("Two", "2");
		// The filtered form keys entries by their converted names, one and two, unlike the plain
		// listing's original names.
		TreeMap<String, JMetaDataList> list = plugIn.CreateSearchObject().GetObjectSubList("prefix", new String[0], new JMetaDataList());
		assertEquals(new TreeSet<String>(Arrays.asList("one", "two")), list.keySet());
		assertEquals(Properties("One"), new TreeMap<String, Object>(list.get("one").metaDataList));
	}

	@Test
	public void testBucketProbe() throws Exception {
		Connect("probe");
		String szEndpoint = "http://127.0.0.1:" + s3Proxy.getPort();
		// IsBucketExit returns a status instead of throwing, covering an existing bucket, a
		// missing one and a wrong credential.
		assertEquals(ERRORID.BUCKET_EXISTED, plugIn.CreateSearchObject().IsBucketExit());
		plugIn.Init(szEndpoint, ID, CREDENTIAL, "nosuchbucket", false, false);
		assertEquals(ERRORID.BUCKET_NOT_EXISTED, plugIn.CreateSearchObject().IsBucketExit());
		plugIn.Init(szEndpoint, ID, "wrong", "probe", false, false);
		assertEquals(ERRORID.PROVIDER_ACCOUNTERROR, plugIn.CreateSearchObject().IsBucketExit());
	}

	@Test
	public void testWalrusModeAndProxy() throws Exception {
		Connect("modes");
		String szLocalhost = "http://localhost:" + s3Proxy.getPort();
		// With localhost as the endpoint, Walrus mode still finds the bucket. S3 mode may not, so
		// it either reports another status or throws.
		plugIn.Init(szLocalhost, ID, CREDENTIAL, "modes", false, true);
		assertEquals(ERRORID.BUCKET_EXISTED, plugIn.CreateSearchObject().IsBucketExit());
		plugIn.Init(szLocalhost, ID, CREDENTIAL, "modes", false, false);
		try {
			assertNotEquals(ERRORID.BUCKET_EXISTED, plugIn.CreateSearchObject().IsBucketExit());
		} catch (CCloudException e) {
			// S3 mode puts the bucket in the host name, which does not reach the stand-in.
		}

		// A port that was opened and then closed has nothing listening on it, so connecting
		// through the proxy is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Connect("modes");
		plugIn.SetProxy("127.0.0.1", closed.getLocalPort(), "", "", "");
		try {
			plugIn.CreateSearchObject().IsBucketExit();
			fail();
		} catch (CCloudException e) {
			assertEquals(ERRORID.HTTP_CONNECT_FAILED, e.ErrorValue.ErrorId);
		} finally {
			// Empties the proxy settings again for later tests.
			plugIn.SetProxy("", 0, "", "", "");
		}
	}

	@Test
	public void testSignerOverride() throws Exception {
		BlobStore v2Store = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
		v2Store.createContainerInLocation(null, "signed");
		// This proxy accepts only V2 signatures.
		S3Proxy v2Proxy = StartS3Proxy(v2Store, AuthenticationType.AWS_V2);
		try {
			plugIn.Init("http://127.0.0.1:" + v2Proxy.getPort(), ID, CREDENTIAL, "signed", false, false);
			// Without the override the request is signed V4, and the stand-in denies access.
			assertEquals(ERRORID.BUCKET_EXISTED_ANOTHER_ACCOUNT, plugIn.CreateSearchObject().IsBucketExit());
			// A static switch that must be turned off again in finally; while it is on, the same
			// requests succeed against the V2-only proxy.
			CAS3Constants.SIGNER_OVERRIDE = true;
			Write("Signed.DAT", "signed");
			assertTrue(plugIn.CreateSearchObject().IsObjectExist("signed.dat"));
		} finally {
			CAS3Constants.SIGNER_OVERRIDE = false;
			v2Proxy.stop();
		}
	}
}
