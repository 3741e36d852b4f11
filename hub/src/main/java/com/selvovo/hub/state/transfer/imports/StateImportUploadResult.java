/*
 * Pairs the id of a stored upload with the result its upload process returned. Both values are
 * required to be non-null. The constructor is protected; StateImporter builds one with the
 * temporary file id as the upload id.
 */
package com.selvovo.hub.state.transfer.imports;

import com.google.common.base.Preconditions;

public class StateImportUploadResult<T> {

	private final String uploadId;

	private final T uploadResult;

	protected StateImportUploadResult(String uploadId, T uploadResult) {
		this.uploadId = Preconditions.checkNotNull(uploadId);
		this.uploadResult = Preconditions.checkNotNull(uploadResult);
	}

	public String getUploadId() {
		return uploadId;
	}

	public T getUploadResult() {
		return uploadResult;
	}

}
