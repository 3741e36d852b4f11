package com.selvovo.hub.configuration.transfer;

import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageFilter;

import java.io.OutputStream;
import java.util.List;

/**
 * Writes configuration deltas as a configuration export file: a zip holding one JSON file with a
 * {@link ConfigurationDeltaExportModel}.
 */
public interface ConfigurationDeltaExporter {

	/**
	 * Exports the stored configuration delta entries matching the filter.
	 */
	void generateAndExportFile(OutputStream outputStream, ConfigurationDeltaStorageFilter filter);

	/**
	 * Exports the stored configuration delta entries with the given ids; unknown ids are ignored.
	 */
	void generateAndExportFile(OutputStream outputStream, List<String> configurationDeltaEntryIds);

	/**
	 * Exports the given entries of an uploaded configuration export, for example the ones that failed to import.
	 */
	void generateAndExportUploadedExportFile(OutputStream outputStream, String uploadId,
			List<String> configurationDeltaEntryIds);
}
