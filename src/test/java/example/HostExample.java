/*
 * Walks through the host's calls from the command line. It starts the plug-in with its log under
 * target/host and configures it from the first four arguments. It then writes each named file and
 * prints the bucket status and the top-level listing. Last, it reports for each file whether it
 * exists and reads back equal. Any CCloudException stops the run and prints its error ID and
 * message.
 */
package example;

import com.ca.AmazonLibrary.CAAmazonUtils;
import com.ca.AmazonLibrary.CARefObject;
import com.ca.AmazonLibrary.CAS3PlugInLibrary;
import com.ca.AmazonLibrary.CPluginInitData;
import com.ca.AmazonLibrary.CSearchObject;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.JMetaDataList;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

/**
 * The Class HostExample.
 * 
 * Does the backup host's part: starts the plug-in, writes the given files, lists, finds and reads
 * them back. Arguments: endpoint identity credential bucket file...
 */
public class HostExample {

	public static void main(String[] args) throws Exception {
		CAS3PlugInLibrary plugIn = new CAS3PlugInLibrary(new CPluginInitData("target/host", ""));
		plugIn.Init(args[0], args[1], args[2], args[3], false, false);
		// Sized to args.length so file i's bytes sit at index i; entries 0 to 3 stay null.
		byte[][] aabData = new byte[args.length][];
		try {
			for (int i = 4; i < args.length; i++) {
				aabData[i] = Files.readAllBytes(Paths.get(args[i]));
				plugIn.CreateWriteObject(args[i]).WriteObject(aabData[i], aabData[i].length);
				System.out.println("written: " + args[i]);
			}
			CSearchObject search = plugIn.CreateSearchObject();
			System.out.println("bucket: " + search.IsBucketExit());
			for (Map.Entry<String, JMetaDataList> entry : search.GetObjectSubList("").entrySet()) {
				System.out.println("listed: " + entry.getKey() + " " + entry.getValue().metaDataList);
			}
			for (int i = 4; i < args.length; i++) {
				// The buffer is exactly the file's size, so one read fetches it whole.
				byte[] abRead = new byte[aabData[i].length];
				CARefObject<Long> lBytesRead = new CARefObject<Long>(0L);
				plugIn.CreateReadObject(args[i]).ReadObjectContent(abRead, 0, lBytesRead);
				// IsObjectExist needs the converted S3 key, not the path as given.
				System.out.println("exists: " + args[i] + " " + search.IsObjectExist(CAAmazonUtils.StringConversionforS3(args[i]))
						+ ", read " + lBytesRead.value + " bytes, equal: " + Arrays.equals(aabData[i], abRead));
			}
		} catch (CCloudException e) {
			System.out.println("error: " + e.ErrorValue.ErrorId + " " + e.ErrorValue.ErrorMsg);
		}
	}
}
