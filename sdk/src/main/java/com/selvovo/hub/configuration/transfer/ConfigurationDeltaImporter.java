package com.selvovo.hub.configuration.transfer;

import java.io.InputStream;

/**
 * Imports configuration export files made by a {@link ConfigurationDeltaExporter}: the file is uploaded first, so its
 * entries can be reviewed, and imported later by upload id.
 */
public interface ConfigurationDeltaImporter {

	/**
	 * Reads and validates the zipped export file and stores its deltas.
	 *
	 * @return the id of the upload
	 * @throws com.selvovo.artifacts.exceptions.ValidationException
	 *             if the file is not a valid configuration export
	 */
	String uploadConfigurationDeltaExportZipFile(InputStream zipInputStream);

	/**
	 * Discards the deltas of the upload.
	 */
	void deleteUploadedConfigurationDeltaExportFile(String uploadId);

	/**
	 * Applies the deltas of the upload to the configuration, oldest first, each in its own configuration transaction
	 * tagged with one new import id. A delta that fails does not stop the others.
	 */
	ConfigurationDeltaImportResult importDeltasFromUploadedConfigurationExport(String uploadId);
}
