/*
 * A holder whose value field a callee sets so the caller can read it.
 */
package com.ca.AmazonLibrary;

/**
 * The Class CARefObject.
 * 
 * Holds a value that a call hands back to its caller.
 */
public class CARefObject<T> {

	public T value;

	public CARefObject(T value) {
		this.value = value;
	}
}
