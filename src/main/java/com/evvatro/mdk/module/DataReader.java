/*
 * Single-method interface for code that accepts a byte array of data.
 */
package com.evvatro.mdk.module;

public interface DataReader {
	public void readData(byte[] data);
}
