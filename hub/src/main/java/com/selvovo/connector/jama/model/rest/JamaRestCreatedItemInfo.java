package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.jama.crud.JamaUrlParser;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Gson placeholder for the metadata of a REST create item response.
 * 
 * 
 */
public class JamaRestCreatedItemInfo {

	/**
	 * Holds the "location" URL from the create response metadata.
	 */
	@SerializedName("location")
	private String location;

	/**
	 * The id is parsed out of the location URL by JamaUrlParser; the annotation promises non-null,
	 * so how a null location is handled rests with the parser.
	 */
	@NonNull
	public Long getIdFromLocation() {
		return JamaUrlParser.getIdFromLocation(location);
	}


}
