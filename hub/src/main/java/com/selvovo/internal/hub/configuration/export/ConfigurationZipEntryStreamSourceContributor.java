/*
 * Adds one string entry to the application-state zip export, identified as "configuration" and
 * stored as configuration.json, whose text comes from ConfigurationExportService.export. export is
 * not called here: only the method reference is passed to the source.
 */
package com.selvovo.internal.hub.configuration.export;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.applicationstate.StringZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributor;
import com.selvovo.hub.configuration.ConfigurationExportService;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * {@link ZipEntryStreamSourceContributor} for contributing configuration.json entry to a given export.
 */
@Component
public class ConfigurationZipEntryStreamSourceContributor implements ZipEntryStreamSourceContributor {

	private final ConfigurationExportService exportService;

	@Inject
	ConfigurationZipEntryStreamSourceContributor(ConfigurationExportService exportService) {
		// Fails fast with NullPointerException if no export service is injected.
		this.exportService = Preconditions.checkNotNull(exportService);
	}

	@Override
	public List<ZipEntryStreamSource> getSources() {
		return ImmutableList.of(new StringZipEntryStreamSource("configuration", "configuration.json",
				exportService::export));
	}

}
