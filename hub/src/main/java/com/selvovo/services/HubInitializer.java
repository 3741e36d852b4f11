package com.selvovo.services;

import com.selvovo.hub.HubInitializationState;
import com.selvovo.hub.configuration.ConfigurationChangeService;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.hub.health.HealthCheckInitializerService;
import com.selvovo.hub.lifecycle.SafeMode;
import com.selvovo.hub.logging.LoggingService;
import com.selvovo.hub.security.SecurityInitializationService;
import com.selvovo.hub.storage.ExclusiveDatabaseAccessService;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;
import com.selvovo.hub.version.HubVersion;
import com.selvovo.hub.version.SdkConnectorsVersionProperties;
import com.selvovo.internal.services.HubUpgradeService;
import com.selvovo.internal.services.executor.DeadlockDetectionService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Runs the startup steps in a fixed order. Database access is granted before health checks,
 * upgrade and security touch storage.
 */
@Component
class HubInitializer {

	private static final SystemPropertyKey<String> LOG_FACTORY = SystemPropertyKey
			.stringProperty("org.apache.commons.logging.LogFactory");

	private static final SystemPropertyKey<String> LOG = SystemPropertyKey
			.stringProperty("org.apache.commons.logging.Log");

	private static final SystemPropertyKey<Boolean> THREAD_CONTEXT_INHERITABLE = SystemPropertyKey
			.booleanProperty("isThreadContextMapInheritable");

	private final Logger logger = LoggerFactory.getLogger(HubInitializer.class);

	private final SystemProperties systemProperties;
	private final SafeMode safeMode;
	private final HubInitializationState state;
	private final ApplicationContext context;


	public HubInitializer(ApplicationContext context, SystemProperties systemProperties, SafeMode safeMode,
			HubInitializationState state) {
		this.context = context;
		this.systemProperties = systemProperties;
		this.safeMode = safeMode;
		this.state = state;
	}

	/**
	 * Logging comes first so that the later steps' messages go through the configured logging. The
	 * state is marked database-accessible only after exclusive access is held. It is marked done
	 * only after the pending configuration change completes.
	 */
	public void initialize() {
		initializeLogging();
		forceApacheCommonsLoggingToUseLog4j();
		initializeDeadlockDetectionService();
		logVersion();
		logSafeMode();
		waitForExclusiveDatabaseAccess();
		initializeHealthChecks();
		state.databaseAccessible();
		// Runs after database access is granted, because the errors are removed from storage.
		clearOutOfMemoryErrorsFromPreviousLifecycles();
		upgrade();
		initializeSecurity();
		waitForConfigurationChangeCompleted();
		state.initializationDone();
	}

	private void initializeLogging() {
		context.getBean(LoggingService.class).initialize();
		systemProperties.setProperty(THREAD_CONTEXT_INHERITABLE, true);
	}

	private void waitForConfigurationChangeCompleted() {
		context.getBean(ConfigurationChangeService.class).awaitUntilConfigurationChanged();
	}

	private void initializeDeadlockDetectionService() {
		context.getBean(DeadlockDetectionService.class).initialize();
	}

	private void logVersion() {
		HubVersion hubVersion = context.getBean(HubVersion.class);
		SdkConnectorsVersionProperties sdkConnectorsVersion = context.getBean(SdkConnectorsVersionProperties.class);
		logger.info("Tasktop Integration Hub version: {}", hubVersion.getVersion());
		logger.info("Tasktop Integration Hub version details:");
		logDetail("buildTag", hubVersion.getProperties().getBuildTag());
		logDetail("gitVersion", hubVersion.getProperties().getGitVersion());
		logDetail("mavenVersion", hubVersion.getProperties().getMavenVersion());
		logDetail("depSdkVersion", sdkConnectorsVersion.getDepSdkVersion());
	}

	private void logDetail(String detailName, String detail) {
		logger.info("\t{}={}", detailName, detail);
	}

	private void logSafeMode() {
		if (safeMode.get()) {
			logger.info("Tasktop Integration Hub is running in safe mode");
		}
	}

	private void waitForExclusiveDatabaseAccess() {
		context.getBean(ExclusiveDatabaseAccessService.class).waitForAccessGranted();
	}

	private void initializeHealthChecks() {
		context.getBean(HealthCheckInitializerService.class).initialize();
	}

	/**
	 * A failure here is only logged. Startup continues even if stale errors remain.
	 */
	private void clearOutOfMemoryErrorsFromPreviousLifecycles() {
		try {
			context.getBean(ApplicationErrorService.class)
					.removeApplicationErrors(error -> ErrorTypes.outOfMemoryError().getCode().equals(error.getCode()));
		} catch (Exception e) {
			logger.warn("Failed to clear OutOfMemoryErrors on startup.", e);
		}
	}

	private void upgrade() {
		HubUpgradeService upgradeService = context.getBean(HubUpgradeService.class);
		if (!upgradeService.isUpgraded()) {
			upgradeService.upgrade();
		}
	}

	private void initializeSecurity() {
		context.getBean(SecurityInitializationService.class).initialize();
	}

	private void forceApacheCommonsLoggingToUseLog4j() {
		overwriteIfSet(LOG_FACTORY, "org.apache.commons.logging.impl.LogFactoryImpl");
		overwriteIfSet(LOG, "org.apache.commons.logging.impl.Log4JLogger");
	}

	/**
	 * Replaces only a property that already has a value. Unset properties stay unset.
	 */
	private void overwriteIfSet(SystemPropertyKey<String> property, String newValue) {
		systemProperties.getProperty(property).ifPresent(oldValue -> systemProperties.setProperty(property, newValue));
	}

}
