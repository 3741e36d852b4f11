package com.selvovo.internal.hub.repository;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.hub.configuration.ConfigurationChangeService;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService.DeploymentEnvironment;
import com.selvovo.hub.license.LicenseService;
import com.selvovo.hub.license.LicenseValidationService;
import com.selvovo.hub.license.exceptions.NoLicenseConfiguredException;
import com.selvovo.hub.logging.masking.TemporarySecretMaskingContributor;
import com.selvovo.hub.repository.ArtifactRepositoryValidationService;
import com.selvovo.hub.repository.RepositoryConnectionDisabledValidator;
import com.selvovo.hub.repository.RepositoryServiceProxyValidateTracker;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.internal.connector.tasktop.sql.SqlConnector;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.hub.deployment.environment.DefaultDeploymentEnvironmentService;
import com.selvovo.internal.hub.logging.masking.TemporarySecretFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Repository validation of the hub, wired as Spring wires it, with the connector registry of the build and no
 * licence installed.
 */
class RepositoryValidationServiceTest {

	/**
	 * JUnit makes a new instance per test, so each test gets its own context, which is closed
	 * after it.
	 */
	private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
	private ArtifactRepositoryValidationService validation;
	private DeploymentEnvironmentService environment;
	private ArtifactConnector connector;

	@BeforeEach
	void wire() {
		// The registry the builder creates by default, holding the connectors of the build.
		ConnectorRegistry registry = ConnectorRegistry.builder().create();
		connector = registry.getConnector(SqlConnector.KIND);
		context.registerBean(ConnectorRegistry.class, () -> registry);
		// A bare mock, so no licence is installed; the real LicenseValidationService then refuses
		// with NoLicenseConfiguredException.
		context.registerBean(LicenseService.class, () -> mock(LicenseService.class));
		context.registerBean(ConfigurationChangeService.class, () -> mock(ConfigurationChangeService.class));
		context.registerBean(RepositoryConnectionDisabledValidator.class,
				() -> mock(RepositoryConnectionDisabledValidator.class));
		context.registerBean(RepositoryServiceProxyValidateTracker.class,
				() -> mock(RepositoryServiceProxyValidateTracker.class));
		context.registerBean(SystemProperties.class, () -> new SystemProperties());
		context.registerBean(TemporarySecretFilter.class);
		context.registerBean(TemporarySecretMaskingContributor.class);
		context.registerBean(LicenseValidationService.class);
		context.registerBean(DefaultDeploymentEnvironmentService.class);
		context.registerBean(DefaultConnectorDiscoveryService.class);
		context.registerBean(DefaultArtifactRepositoryValidationService.class);
		// Every bean must be registered before this; a GenericApplicationContext refreshes only
		// once.
		context.refresh();
		validation = context.getBean(ArtifactRepositoryValidationService.class);
		environment = context.getBean(DeploymentEnvironmentService.class);
	}

	@AfterEach
	void close() {
		context.close();
	}

	@Test
	void aValidRepositoryGoesOnToTheConnectorWhichTheLicenceCheckRefusesWithoutALicence() {
		// An in-memory Derby URL passes the hub's own checks, so the licence check is what
		// refuses.
		ArtifactRepository repository = repository("jdbc:derby:memory:repositoryvalidation;create=true");

		assertThatThrownBy(() -> validation.validateRepository(repository))
				.isInstanceOf(NoLicenseConfiguredException.class);
		// isRepositoryValid passes the licence exception on instead of answering false.
		assertThatThrownBy(() -> validation.isRepositoryValid(repository))
				.isInstanceOf(NoLicenseConfiguredException.class);
	}

	@Test
	void invalidSettingsAndHttpOnAHostedHubAreRefusedBeforeTheConnectorIsAsked() {
		// With no location the result is a ValidationException, which isRepositoryValid turns into
		// false.
		ArtifactRepository noLocation = ArtifactRepository.builder(connector)
				.setAttribute(SqlFieldTemplates.JDBC_DRIVER, SqlConnectorConstants.DERBY_DRIVER).create();
		assertThatThrownBy(() -> validation.validateRepository(noLocation)).isInstanceOf(ValidationException.class);
		assertThat(validation.isRepositoryValid(noLocation)).isFalse();

		// The override lasts only for the rest of this test, since the context is closed after it.
		environment.override(DeploymentEnvironment.HOSTED);
		ArtifactRepository http = repository("http://db.example/hub");
		assertThatThrownBy(() -> validation.validateRepository(http)).isInstanceOf(ValidationException.class)
				.hasMessageContaining("HTTPS is required");
		assertThat(validation.isRepositoryValid(http)).isFalse();
		// HTTPS passes the hosted check and reaches the licence check.
		assertThatThrownBy(() -> validation.validateRepository(repository("https://db.example/hub")))
				.isInstanceOf(NoLicenseConfiguredException.class);
	}

	/**
	 * Every repository here uses the Derby JDBC driver.
	 */
	private ArtifactRepository repository(String location) {
		return ArtifactRepository.builder(connector).location(location)
				.setAttribute(SqlFieldTemplates.JDBC_DRIVER, SqlConnectorConstants.DERBY_DRIVER).create();
	}
}
