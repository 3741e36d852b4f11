/*
 * Reads an upload reply and exposes the token held in its nested upload object.
 */
package com.selvovo.connector.zendesk.model;

import org.eclipse.jdt.annotation.Nullable;

public class ZendeskUploadResponse {
	
	@SuppressWarnings("unused")
	private ZendeskUpload upload;
	
	private static class ZendeskUpload {
		@SuppressWarnings("unused")
		private String token;
		
		@Nullable
		public String getToken(){
			return token;
		}
	}
	
	@Nullable
	public String getToken() {
		// Needs the upload object to be present; otherwise this throws NullPointerException.
		return upload.getToken();
	}
	
}
