/*
 * Drives an automatic move to a target database stored alongside the current settings.
 * pauseIntegrationsIfTransferTargetExists disables enabled integrations when a target exists, and
 * transferIfValidTarget starts the transfer only if every check in shouldTransfer passes. After
 * storing the target, a one-second poller waits for the transfer status to reach COMPLETE or ERROR
 * and sets transferSuccessful on success. The callback given to store acts only when that flag is
 * set: it swaps in the target driver, deletes the target files and shuts the data source down.
 */
package com.selvovo.hub.sql.configuration;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.sql.configuration.DatabaseTransferStatus.DatabaseTransferState;

import java.io.File;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class ExternalDatabaseAutomaticTransferService {

	private static final Logger log = LoggerFactory.getLogger(ExternalDatabaseAutomaticTransferService.class);

	private final DeploymentEnvironmentService deploymentEnvironmentService;

	private final ExternalDatabaseSettingsService dbSettingsService;
	private final ExternalDatabaseTransferService dbTransferService;
	private final ExternalDatabaseSettingsDiagnosticService diagnosticService;

	private final DatabaseDriverService dbDriverService;

	private final IntegrationScenarioService integrationScenarioService;
	private final IntegrationService integrationService;

	private final DataSourceShutdownService shutdownService;

	/**
	 * Written by the poller thread and read by the store callback, hence atomic; it starts false
	 * and is set only on COMPLETE.
	 */
	private final AtomicBoolean transferSuccessful = new AtomicBoolean();

	public void pauseIntegrationsIfTransferTargetExists() {
		Optional<ExternalDatabaseSettings> transferTarget = getTransferTarget();
		if (transferTarget.isPresent()) {
			disableAllIntegrations();
		}
	}

	public void transferIfValidTarget() {
		Optional<ExternalDatabaseSettings> transferTarget = getTransferTarget();
		if (transferTarget.isPresent() && shouldTransfer(transferTarget.get())) {
			doTransfer(transferTarget.get());
		}
	}

	private Optional<ExternalDatabaseSettings> getTransferTarget() {
		return dbSettingsService.retrieveTransferTarget();
	}

	/**
	 * Every check is evaluated before the return, not short-circuited, so the log line always
	 * reports all five results.
	 */
	boolean shouldTransfer(ExternalDatabaseSettings transferTarget) {
		boolean isHosted = deploymentEnvironmentService.get().isHosted();

		boolean sourceAndTargetAreDifferent = sourceAndTargetAreDifferentLocations(dbSettingsService.retrieve(),
				transferTarget);

		Optional<File> targetDriver = dbDriverService.getTargetDatabaseDriverFile();
		boolean targetDriverIsFile = targetDriver.isPresent() && targetDriver.get().isFile();

		boolean canTransfer = dbTransferService.canTransfer(dbSettingsService.retrieve(), transferTarget);

		// The true argument asks the diagnostic service to check the connection as well, so this
		// step can reach out to the target database.
		ValidationStatus targetValidationStatus = diagnosticService.validateExternalDatabaseSettings(transferTarget,
				true);

		log.info(
				"Database transfer check. Is cloud: {}. Source and target are different: {}. Target driver is file: {}. Can transfer: {}. Target validation status: {}",
				isHosted, sourceAndTargetAreDifferent, targetDriverIsFile, canTransfer, targetValidationStatus);

		return isHosted &&
				sourceAndTargetAreDifferent &&
				targetDriverIsFile &&
				canTransfer &&
				!targetValidationStatus.isError();
	}

	private boolean sourceAndTargetAreDifferentLocations(ExternalDatabaseSettings source,
			ExternalDatabaseSettings target) {
		// Compares Optional locations, so two settings that both lack a location count as the same
		// place and block the transfer.
		return !source.getLocation().equals(target.getLocation());
	}

	private void doTransfer(ExternalDatabaseSettings transferTarget) {
		log.info("Database transfer started.");
		// The callback does nothing unless acknowledgeTransferResult has already recorded success,
		// which keeps a failed transfer from replacing the driver.
		dbSettingsService.store(transferTarget, () -> {
			if (transferSuccessful.get()) {
				updateDriver();
				deleteLeftoverFiles();
				shutdownService.shutdown();
			}
		});
		scheduleTransferAcknowledgement();
	}

	private void disableAllIntegrations() {
		log.info("Transfer target present. Disabling all integrations");
		// Only integrations referenced by some scenario are considered; an id shared by several
		// scenarios is retrieved more than once, but after the first update it no longer passes
		// the enabled filter.
		retrieveIntegrationIdsUsedInIntegrationScenarios()
				.map(integrationService::retrieve)
				.filter(Integration::isEnabled)
				.map(integration -> integration.copy().enabled(false).create())
				.forEach(integrationService::update);
	}

	private Stream<String> retrieveIntegrationIdsUsedInIntegrationScenarios() {
		return integrationScenarioService.list().stream()
				.map(IntegrationScenario::getIntegrationIds)
				.flatMap(Collection::stream);
	}

	private void scheduleTransferAcknowledgement() {
		ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
		// Starts immediately and repeats each second on its own single thread until
		// acknowledgeTransferResult shuts that executor down.
		executorService.scheduleWithFixedDelay(() -> acknowledgeTransferResult(executorService), 0, 1, TimeUnit.SECONDS);
	}

	private void acknowledgeTransferResult(ScheduledExecutorService executorService) {
		// COMPLETE and ERROR both end polling and are acknowledged; any other state, such as
		// IN_PROGRESS, lets the next run check again.
		if (DatabaseTransferState.COMPLETE.equals(dbTransferService.getTransferStatus().getState())) {
			transferSuccessful.set(true);
			log.info("Database transfer completed successfully.");
			dbTransferService.acknowledgeAutomaticTransferResult();
			executorService.shutdownNow();
		} else if (DatabaseTransferState.ERROR.equals(dbTransferService.getTransferStatus().getState())) {
			log.info("Database transfer completed unsuccessfully.");
			dbTransferService.acknowledgeAutomaticTransferResult();
			executorService.shutdownNow();
		}
	}

	private void updateDriver() {
		// The false argument turns off validation of the replacement JAR.
		dbDriverService.replaceDatabaseDriver("target-database-driver.jar", false);
	}

	private void deleteLeftoverFiles() {
		// The target driver is deleted only after replaceDatabaseDriver has run, since the
		// replacement is taken from a file of its own.
		dbDriverService.deleteTargetDatabaseDriverFile();
		dbSettingsService.deleteTransferTarget();
	}

	public ExternalDatabaseAutomaticTransferService(DeploymentEnvironmentService deploymentEnvironmentService,
			ExternalDatabaseSettingsService dbSettingsService, ExternalDatabaseTransferService dbTransferService,
			ExternalDatabaseSettingsDiagnosticService diagnosticService, DatabaseDriverService dbDriverService,
			IntegrationScenarioService integrationScenarioService, IntegrationService integrationService,
			DataSourceShutdownService shutdownService) {
		this.deploymentEnvironmentService = deploymentEnvironmentService;
		this.dbSettingsService = dbSettingsService;
		this.dbTransferService = dbTransferService;
		this.diagnosticService = diagnosticService;
		this.dbDriverService = dbDriverService;
		this.integrationScenarioService = integrationScenarioService;
		this.integrationService = integrationService;
		this.shutdownService = shutdownService;
	}

}
