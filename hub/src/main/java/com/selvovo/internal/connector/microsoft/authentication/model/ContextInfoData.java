/*
 * Gson model of the "d" wrapper holding the GetContextWebInformation object.
 */
package com.selvovo.internal.connector.microsoft.authentication.model;

import com.google.gson.annotations.SerializedName;

class ContextInfoData {

	@SerializedName("GetContextWebInformation")
	private ContextInfo contextInfo;

	ContextInfo getContextInfo() {
		return contextInfo;
	}

}
