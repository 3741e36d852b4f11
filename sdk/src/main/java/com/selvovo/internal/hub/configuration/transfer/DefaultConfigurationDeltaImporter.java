package com.selvovo.internal.hub.configuration.transfer;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.ConfigurationDeltaEntry;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaApplier;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaElementLabelMapSerializer;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaSerializer;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaUpgrader;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionMetadata;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionService;
import com.selvovo.hub.configuration.transfer.ConfigurationDeltaExportModel;
import com.selvovo.hub.configuration.transfer.ConfigurationDeltaImportResult;
import com.selvovo.hub.configuration.transfer.ConfigurationDeltaImporter;
import com.selvovo.hub.configuration.transfer.ConfigurationTransferDeltaStorageService;
import com.selvovo.hub.executor.CheckedExecutor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Uploads configuration export files into the {@link ConfigurationTransferDeltaStorageService} and applies their
 * deltas with the {@link ConfigurationDeltaApplier}.
 */
@Component
class DefaultConfigurationDeltaImporter implements ConfigurationDeltaImporter {

	private final ConfigurationTransferDeltaStorageService configurationTransferDeltaStorageService;
	private final ConfigurationDeltaSerializer configurationDeltaSerializer;
	private final ConfigurationDeltaElementLabelMapSerializer configurationDeltaElementLabelMapSerializer;
	private final ConfigurationDeltaUpgrader configurationDeltaUpgrader;
	private final ConfigurationDeltaApplier configurationDeltaApplier;
	private final ConfigurationTransactionService configurationTransactionService;
	private final Gson gson = ConfigurationDeltaExportFiles.createGson();

	@Inject
	DefaultConfigurationDeltaImporter(ConfigurationTransferDeltaStorageService configurationTransferDeltaStorageService,
			ConfigurationDeltaSerializer configurationDeltaSerializer,
			ConfigurationDeltaElementLabelMapSerializer configurationDeltaElementLabelMapSerializer,
			ConfigurationDeltaUpgrader configurationDeltaUpgrader, ConfigurationDeltaApplier configurationDeltaApplier,
			ConfigurationTransactionService configurationTransactionService) {
		// A missing dependency fails here, when the component is built, rather than on the first
		// upload or import.
		this.configurationTransferDeltaStorageService = Preconditions
				.checkNotNull(configurationTransferDeltaStorageService);
		this.configurationDeltaSerializer = Preconditions.checkNotNull(configurationDeltaSerializer);
		this.configurationDeltaElementLabelMapSerializer = Preconditions
				.checkNotNull(configurationDeltaElementLabelMapSerializer);
		this.configurationDeltaUpgrader = Preconditions.checkNotNull(configurationDeltaUpgrader);
		this.configurationDeltaApplier = Preconditions.checkNotNull(configurationDeltaApplier);
		this.configurationTransactionService = Preconditions.checkNotNull(configurationTransactionService);
	}

	@Override
	public String uploadConfigurationDeltaExportZipFile(InputStream zipInputStream) {
		// Every delta is read, checked, upgraded and validated before anything is stored, so a
		// file with one bad delta stores nothing.
		ConfigurationDeltaExportModel model = readModel(zipInputStream);
		ConfigurationVersion version = readVersion(model);
		List<ConfigurationDeltaExportModel.Delta> deltas = new ArrayList<>();
		for (ConfigurationDeltaExportModel.Delta delta : model.getDeltas()) {
			// checkDelta must run first so the later steps never see null fields. Validation runs
			// on the upgraded text, which is what gets stored and applied.
			deltas.add(validate(upgrade(version, checkDelta(delta))));
		}

		// Each upload gets a new id, so two uploads of the same file never share stored deltas.
		String uploadId = UUID.randomUUID().toString();
		try {
			deltas.forEach(delta -> configurationTransferDeltaStorageService.store(uploadId, delta));
		} catch (RuntimeException e) {
			// Leave no partial upload behind.
			configurationTransferDeltaStorageService.deleteAll(uploadId);
			throw e;
		}
		return uploadId;
	}

	@Override
	public void deleteUploadedConfigurationDeltaExportFile(String uploadId) {
		configurationTransferDeltaStorageService.deleteAll(uploadId);
	}

	@Override
	public ConfigurationDeltaImportResult importDeltasFromUploadedConfigurationExport(String uploadId) {
		List<ConfigurationDeltaEntry> entries = new ArrayList<>();
		// All entries are collected before any is applied, so no delta is applied while the visit
		// is still running.
		configurationTransferDeltaStorageService.visit(uploadId, entry -> entries.add(entry));

		// This id is shared by every delta of this run and goes into each delta's transaction
		// metadata.
		String importId = UUID.randomUUID().toString();
		List<String> importedEntryIds = new ArrayList<>();
		List<ConfigurationDeltaImportResult.FailedEntry> failedEntries = new ArrayList<>();
		for (ConfigurationDeltaEntry entry : entries) {
			// A failing entry is recorded and the loop goes on. An upload with no entries gives a
			// result with both lists empty.
			try {
				apply(importId, entry);
				importedEntryIds.add(entry.getId());
			} catch (RuntimeException e) {
				failedEntries.add(new ConfigurationDeltaImportResult.FailedEntry(entry.getId(), getMessage(e)));
			}
		}
		return new ConfigurationDeltaImportResult(importId, importedEntryIds, failedEntries);
	}

	/**
	 * Each delta gets its own transaction, so the configuration history records it under the import id and a failing
	 * delta leaves the others applied.
	 */
	private void apply(String importId, ConfigurationDeltaEntry entry) {
		configurationTransactionService.runInIndependentTransaction(() -> {
			// The import id is set only when a current transaction is present; otherwise the delta
			// is applied without it.
			configurationTransactionService.getCurrentTransaction().ifPresent(
					transaction -> transaction.setMetadata(new ConfigurationTransactionMetadata(importId)));
			configurationDeltaApplier.applyConfigurationDelta(entry.getConfigurationDelta(),
					entry.getConfigurationElementHandlesToLabels());
		});
	}

	private String getMessage(RuntimeException e) {
		// The root cause usually names the actual problem. A ValidationException keeps its own
		// message, because that message was built for the user.
		String message = Throwables.getRootCause(e).getMessage();
		if (e instanceof ValidationException || Strings.isNullOrEmpty(message)) {
			message = e.getMessage();
		}
		// When no message is found, the class name is used, so a failed entry never has empty
		// text.
		return Strings.isNullOrEmpty(message) ? e.getClass().getSimpleName() : message;
	}

	private ConfigurationDeltaExportModel readModel(InputStream zipInputStream) {
		return CheckedExecutor.call(() -> {
			// The stream belongs to the caller, so it is not closed here.
			ZipInputStream zipStream = new ZipInputStream(zipInputStream, StandardCharsets.UTF_8);
			ZipEntry entry = zipStream.getNextEntry();
			// Directory entries are skipped. Only the first file entry is read, and any later
			// entries are ignored.
			while (entry != null && entry.isDirectory()) {
				entry = zipStream.getNextEntry();
			}
			if (entry == null) {
				throw invalidFile("Expected a file in the zip");
			}
			@Nullable
			ConfigurationDeltaExportModel model;
			try {
				// Reading the zip stream stops at the end of the current entry, so Gson sees only
				// this one file.
				model = gson.fromJson(new InputStreamReader(zipStream, StandardCharsets.UTF_8),
						ConfigurationDeltaExportModel.class);
			} catch (JsonParseException e) {
				throw ValidationStatus.builder().add("Invalid configuration export file. {0}", e, e.getMessage())
						.toException();
			}
			// Gson gives null for an empty entry. A file without a deltas field leaves the deltas
			// null.
			if (model == null || model.getDeltas() == null) {
				throw invalidFile("The file contains no configuration changes");
			}
			return model;
		});
	}

	private ConfigurationVersion readVersion(ConfigurationDeltaExportModel model) {
		// This is checked before parsing, so a missing or empty version gets its own message
		// rather than the unknown-version one.
		if (Strings.isNullOrEmpty(model.getVersion())) {
			throw invalidFile("The file has no configuration version");
		}
		try {
			return ConfigurationVersion.fromVersionName(model.getVersion());
		} catch (IllegalArgumentException e) {
			// A version this hub does not know comes from a newer release.
			throw ValidationStatus.builder()
					.add("The configuration export file has version {0}, which this version of the hub cannot read.",
							model.getVersion())
					.toException();
		}
	}

	/**
	 * Gson fills fields without running the constructor, so the required values are checked here.
	 */
	private ConfigurationDeltaExportModel.Delta checkDelta(@Nullable ConfigurationDeltaExportModel.Delta delta) {
		if (delta == null || delta.getUpdated() == null || delta.getSerializedConfigurationDelta() == null
				|| delta.getSerializedConfigurationElementHandlesToLabels() == null) {
			throw invalidFile("The file contains an incomplete configuration change");
		}
		return delta;
	}

	private ConfigurationDeltaExportModel.Delta upgrade(ConfigurationVersion version,
			ConfigurationDeltaExportModel.Delta delta) {
		// Deltas of the current version, and empty serialized deltas, are passed through without
		// calling the upgrader.
		if (version == ConfigurationVersion.VERSION_CURRENT || delta.getSerializedConfigurationDelta().isEmpty()) {
			return delta;
		}
		// The time, user and labels are kept; only the serialized delta is replaced.
		return new ConfigurationDeltaExportModel.Delta(delta.getUpdated(), delta.getUser(),
				configurationDeltaUpgrader.upgradeConfigurationDelta(version, delta.getSerializedConfigurationDelta()),
				delta.getSerializedConfigurationElementHandlesToLabels());
	}

	/**
	 * Deserializes the delta and its labels once, so an upload holds only entries that can be listed and applied.
	 */
	private ConfigurationDeltaExportModel.Delta validate(ConfigurationDeltaExportModel.Delta delta) {
		try {
			// The results are dropped; only whether these calls throw matters. Any runtime failure
			// becomes a validation error naming the delta's updated value.
			configurationDeltaSerializer.deserialize(delta.getSerializedConfigurationDelta());
			configurationDeltaElementLabelMapSerializer.deserialize(delta.getSerializedConfigurationElementHandlesToLabels());
		} catch (RuntimeException e) {
			throw ValidationStatus.builder()
					.add("Invalid configuration change from {0}. {1}", e, delta.getUpdated(), e.getMessage())
					.toException();
		}
		return delta;
	}

	private ValidationException invalidFile(String reason) {
		return ValidationStatus.builder().add("Invalid configuration export file. {0}", reason).toException();
	}
}
