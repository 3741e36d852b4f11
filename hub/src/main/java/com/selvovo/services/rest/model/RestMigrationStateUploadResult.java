/*
 * Reports the outcome of a migration-state upload, its id and its entry count, both fixed at
 * construction.
 */
package com.selvovo.services.rest.model;

public class RestMigrationStateUploadResult {
	
	/**
	 * Neither argument is checked, so either getter may return null.
	 */
	public RestMigrationStateUploadResult(String uploadId, Integer entriesUploaded){ 
		this.uploadId = uploadId;
		this.entriesUploaded = entriesUploaded; 
	}
	
	private final String uploadId;
	private final Integer entriesUploaded; 
	
	public String getUploadId() {
		return uploadId;
	}
	public Integer getEntriesUploaded() {
		return entriesUploaded;
	}

	

}
