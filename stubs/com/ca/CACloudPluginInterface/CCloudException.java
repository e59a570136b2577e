// Stand-in for the backup host's plug-in interface, which the host hands in at run time: the
// exception the adapter throws, carrying the error ID and message the host reads.
package com.ca.CACloudPluginInterface;

/**
 * The Class CCloudException.
 */
public class CCloudException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The Class CErrorValue: which error the host gets, and its message.
	 */
	public static class CErrorValue {
		public ERRORID ErrorId;
		public String ErrorMsg;
	}

	public CErrorValue ErrorValue = new CErrorValue();

	public CCloudException(ERRORID errorId) {
		ErrorValue.ErrorId = errorId;
	}

	public CCloudException(Exception cause, ERRORID errorId) {
		super(cause);
		ErrorValue.ErrorId = errorId;
	}
}
