// Stand-in for the backup host's plug-in interface, which the host hands in at run time: the
// property list of one object.
package com.ca.CACloudPluginInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class JMetaDataList.
 */
public class JMetaDataList {
	public Map<String, Object> metaDataList = new HashMap<String, Object>();
}
