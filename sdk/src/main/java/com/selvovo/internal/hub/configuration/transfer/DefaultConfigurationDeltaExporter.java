package com.selvovo.internal.hub.configuration.transfer;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.selvovo.hub.configuration.ConfigurationDeltaEntry;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaElementLabelMapSerializer;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaSerializer;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageFilter;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageService;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.hub.configuration.transfer.ConfigurationDeltaExportModel;
import com.selvovo.hub.configuration.transfer.ConfigurationDeltaExporter;
import com.selvovo.hub.configuration.transfer.ConfigurationTransferDeltaStorageService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.model.Page;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Exports stored configuration delta entries, or entries of an uploaded export, as a zipped
 * {@link ConfigurationDeltaExportModel} with the deltas oldest first.
 */
@Component
class DefaultConfigurationDeltaExporter implements ConfigurationDeltaExporter {

	/**
	 * Entries fetched per list call; every page is held in memory before anything is written.
	 */
	private static final int PAGE_SIZE = 100;

	private final ConfigurationDeltaStorageService configurationDeltaStorageService;
	private final ConfigurationTransferDeltaStorageService configurationTransferDeltaStorageService;
	private final ConfigurationDeltaSerializer configurationDeltaSerializer;
	private final ConfigurationDeltaElementLabelMapSerializer configurationDeltaElementLabelMapSerializer;
	private final Gson gson = ConfigurationDeltaExportFiles.createGson();

	@Inject
	DefaultConfigurationDeltaExporter(ConfigurationDeltaStorageService configurationDeltaStorageService,
			ConfigurationTransferDeltaStorageService configurationTransferDeltaStorageService,
			ConfigurationDeltaSerializer configurationDeltaSerializer,
			ConfigurationDeltaElementLabelMapSerializer configurationDeltaElementLabelMapSerializer) {
		this.configurationDeltaStorageService = Preconditions.checkNotNull(configurationDeltaStorageService);
		this.configurationTransferDeltaStorageService = Preconditions
				.checkNotNull(configurationTransferDeltaStorageService);
		this.configurationDeltaSerializer = Preconditions.checkNotNull(configurationDeltaSerializer);
		this.configurationDeltaElementLabelMapSerializer = Preconditions
				.checkNotNull(configurationDeltaElementLabelMapSerializer);
	}

	@Override
	public void generateAndExportFile(OutputStream outputStream, ConfigurationDeltaStorageFilter filter) {
		List<ConfigurationDeltaEntry> entries = new ArrayList<>();
		Page<ConfigurationDeltaEntry> page;
		do {
			// The offset is the number fetched so far. For a total of 250, the offsets are 0, 100
			// and 200. An empty page also ends the loop, so a total larger than what can be listed
			// cannot loop forever.
			page = configurationDeltaStorageService.list(entries.size(), PAGE_SIZE, filter);
			entries.addAll(page.getItems());
		} while (!page.getItems().isEmpty() && entries.size() < page.getTotal());
		// Listing returns the most recent entries first.
		export(outputStream, Lists.reverse(entries));
	}

	@Override
	public void generateAndExportFile(OutputStream outputStream, List<String> configurationDeltaEntryIds) {
		List<ConfigurationDeltaEntry> entries = new ArrayList<>();
		// Gathers entries in the order visit yields them, and export re-sorts by update time.
		// Skipping unknown ids is up to visit.
		configurationDeltaStorageService.visit(configurationDeltaEntryIds, entry -> entries.add(entry));
		export(outputStream, entries);
	}

	@Override
	public void generateAndExportUploadedExportFile(OutputStream outputStream, String uploadId,
			List<String> configurationDeltaEntryIds) {
		// Duplicate ids give duplicate deltas. An id missing from the upload makes retrieve throw
		// before the zip is opened, so nothing is written.
		List<ConfigurationDeltaEntry> entries = configurationDeltaEntryIds.stream()
				.map(id -> configurationTransferDeltaStorageService.retrieve(uploadId, id))
				.collect(Collectors.toList());
		export(outputStream, entries);
	}

	/**
	 * Sorting here gives every entry point the same oldest-first order.
	 */
	private void export(OutputStream outputStream, List<ConfigurationDeltaEntry> entries) {
		// Stable sort, so entries applied at the same instant keep their order.
		List<ConfigurationDeltaExportModel.Delta> deltas = entries.stream()
				.sorted(Comparator.comparing(ConfigurationDeltaEntry::getUpdated))
				.map(this::toDelta)
				.collect(Collectors.toList());
		// The current version is recorded because toDelta serializes at that version.
		ConfigurationDeltaExportModel model = new ConfigurationDeltaExportModel(
				ConfigurationVersion.VERSION_CURRENT.getVersionName(), deltas);
		// Runs the IO block, which may throw a checked IOException.
		CheckedExecutor.run(() -> {
			// Closing the zip stream also closes the caller's output stream.
			try (ZipOutputStream zipStream = new ZipOutputStream(outputStream)) {
				// The single entry name that readers look for.
				zipStream.putNextEntry(new ZipEntry(ConfigurationDeltaExportFiles.ENTRY_NAME));
				// Left unclosed, since closing it would close the zip stream before closeEntry
				// runs.
				Writer writer = new OutputStreamWriter(zipStream, StandardCharsets.UTF_8);
				gson.toJson(model, writer);
				// Pushes buffered characters into the entry before it is closed; without it the
				// JSON would be cut short.
				writer.flush();
				zipStream.closeEntry();
			}
		});
	}

	/**
	 * Stored entries are kept at the current configuration version, so their deltas serialize at that version.
	 */
	private ConfigurationDeltaExportModel.Delta toDelta(ConfigurationDeltaEntry entry) {
		// The user may be null and passes through unchanged; the other values must serialize to
		// non-null strings.
		return new ConfigurationDeltaExportModel.Delta(entry.getUpdated(), entry.getUser(),
				configurationDeltaSerializer.serialize(entry.getConfigurationDelta()),
				configurationDeltaElementLabelMapSerializer.serialize(entry.getConfigurationElementHandlesToLabels()));
	}
}
