package com.selvovo.hub.configuration.transfer;

import com.selvovo.hub.configuration.ConfigurationDeltaEntry;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageService.ConfigurationDeltaEntryVisitor;

/**
 * Keeps the configuration deltas of uploaded configuration exports until they are imported or discarded. Every
 * operation is scoped by the id of the upload.
 */
public interface ConfigurationTransferDeltaStorageService {

	/**
	 * Stores a delta of the given upload.
	 *
	 * @return the id of the new entry, unique within the upload
	 */
	String store(String uploadId, ConfigurationDeltaExportModel.Delta delta);

	/**
	 * @throws com.selvovo.hub.exceptions.NotFoundException
	 *             if the upload has no entry with the given id
	 */
	ConfigurationDeltaEntry retrieve(String uploadId, String entryId);

	/**
	 * Visits the entries of the upload, oldest first, until the visitor declines one.
	 */
	void visit(String uploadId, ConfigurationDeltaEntryVisitor visitor);

	/**
	 * Deletes every entry of the upload; an upload without entries is ignored.
	 */
	void deleteAll(String uploadId);
}
