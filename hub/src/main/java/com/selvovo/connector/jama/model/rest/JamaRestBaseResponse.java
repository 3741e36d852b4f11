/*
 * Stores a base response either as an array of API version entries or as a JamaRestData object,
 * each filled through its setter.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.common.base.Preconditions;

import java.util.Arrays;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for the JSON response of a REST base request.
 * 
 * 
 */
public class JamaRestBaseResponse {
	private JamaRestApiVersion[] dataArray;
	private JamaRestData dataObject;

	@NonNull
	public JamaRestApiVersion[] getDataArray() {
		// Returns a copy; if setDataArray was never called, the null check throws
		// NullPointerException.
		return Arrays.copyOf(dataArray, Preconditions.checkNotNull(dataArray).length);
	}

	public void setDataArray(JamaRestApiVersion[] dataArray) {
		// A null argument is stored as an empty array, and a non-null one is copied so later
		// changes by the caller do not reach this object.
		this.dataArray = dataArray == null ? new JamaRestApiVersion[] {} : Arrays
				.copyOf(dataArray, dataArray.length);
	}

	@Nullable
	public JamaRestData getDataObject() {
		return dataObject;
	}

	public void setDataObject(JamaRestData dataObject) {
		this.dataObject = dataObject;
	}

}
