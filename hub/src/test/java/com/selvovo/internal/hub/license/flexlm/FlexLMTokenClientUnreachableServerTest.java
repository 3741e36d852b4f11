package com.selvovo.internal.hub.license.flexlm;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.rcl.ibmratl.License;
import com.ibm.rcl.ibmratl.LicenseControl;
import com.ibm.rcl.ibmratl.LicenseException;
import com.ibm.rcl.ibmratl.LicenseServerUnreachableException;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.license.flexlm.LicenseServerSettings;
import com.selvovo.hub.license.flexlm.LicenseServerSettingsService;
import com.selvovo.hub.systemproperties.SystemProperties;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The token licence client of the hub against the licence library, which reaches no licence server: how the hub
 * reports the refusal.
 */
class FlexLMTokenClientUnreachableServerTest {

	/**
	 * System property that sets the hub workspace; the licence factory writes its logging
	 * configuration beneath it.
	 */
	private static final String WORKSPACE = "hub.workspace";

	@TempDir
	Path workspace;
	private String previousWorkspace;
	@SuppressWarnings("unchecked")
	private final ConfigurationPersistenceService<LicenseServerSettings> settings = mock(
			ConfigurationPersistenceService.class);
	private final ApplicationErrorService applicationErrors = mock(ApplicationErrorService.class);

	/**
	 * Points the workspace at a fresh temporary folder, so the log configuration checked below
	 * lands in a folder owned by this test.
	 */
	@BeforeEach
	void workspace() {
		previousWorkspace = System.getProperty(WORKSPACE);
		System.setProperty(WORKSPACE, workspace.toString());
	}

	@AfterEach
	void restoreWorkspace() {
		// Clears the property instead of setting it, because System.setProperty refuses a null
		// value; this restores the state from before the test.
		if (previousWorkspace == null) {
			System.clearProperty(WORKSPACE);
		} else {
			System.setProperty(WORKSPACE, previousWorkspace);
		}
	}

	@Test
	void acquiringAndReleasingTokensReportTheUnreachableServerAndNoTokensAreHeld() throws Exception {
		when(settings.retrieve(any())).thenReturn(new LicenseServerSettings(27000, "licence.example"));
		// The unmodified wrapper drives the real licence library, and no server answers at
		// licence.example.
		FlexLMTokenClient client = client(new LicenseControlFactoryWrapper());

		assertThatThrownBy(client::acquireTokens).isInstanceOf(TokenServerConnectionException.class)
				.hasCauseInstanceOf(LicenseServerUnreachableException.class)
				.hasMessage("Error connecting to token server: License server 27000@licence.example cannot be "
						+ "reached - No license server is available");
		assertThat(client.hasAcquiredTokens()).isFalse();
		// A failed acquire leaves the application errors as they are.
		verify(applicationErrors, never()).removeApplicationErrors(any());
		// The library's logging configuration is written even though the connection then fails.
		assertThat(workspace.resolve("logs/flexlm/RCL_Log_Config.txt")).exists();

		assertThatThrownBy(client::releaseTokens).isInstanceOf(TokenServerConnectionException.class)
				.hasMessageContaining("27000@licence.example cannot be reached");
		assertThat(client.hasAcquiredTokens()).isFalse();
		assertThat(client.getTokenLicense()).isNull();
	}

	@Test
	void withoutStoredServerSettingsTheSettingsAreReportedAsNotConfigured() {
		// Missing settings surface as a connection failure with their own message, not as
		// NotFoundException.
		when(settings.retrieve(any())).thenThrow(new NotFoundException("none"));

		assertThatThrownBy(client(new LicenseControlFactoryWrapper())::acquireTokens)
				.isInstanceOf(TokenServerConnectionException.class)
				.hasMessage("License server settings are not configured.");
	}

	@Test
	void theRefusedRequestAsksForTheFewestTokensAvailableOfBothFeaturesAndAtLeastOne() {
		when(settings.retrieve(any())).thenReturn(new LicenseServerSettings(27000, "licence.example"));
		List<Integer> requested = new ArrayList<>();
		// An array, so the anonymous library can read a count that the test changes between the
		// two acquires.
		int[] wmuAvailable = { 3 };
		LicenseControlFactoryWrapper library = new LicenseControlFactoryWrapper() {

			@Override
			public LicenseControl getLicenseControl(String hostAndPort) {
				return new LicenseControl() {

					@Override
					public boolean getLicenseAvailability(String featureName, int tokens) {
						// WMU offers 3 tokens and the other feature 37; any request up to that
						// many is granted.
						int available = featureName.equals("RLIATasktop-WMU") ? wmuAvailable[0] : 37;
						return tokens <= available;
					}

					@Override
					public String getErrorString() {
						return "refused";
					}
				};
			}

			@Override
			public License newLicense(String generalFeature, String key, int tlNoDuplicate, int availableTokens,
					int flags, int[] expiryDays) throws LicenseException {
				requested.add(availableTokens);
				// Only records the count; the real library still refuses, so each acquire fails
				// after asking.
				return super.newLicense(generalFeature, key, tlNoDuplicate, availableTokens, flags, expiryDays);
			}
		};
		FlexLMTokenClient client = client(library);

		assertThatThrownBy(client::acquireTokens).isInstanceOf(TokenServerConnectionException.class);
		// With WMU at 0 the fewest available is 0, yet the request is raised to 1; the counts are
		// therefore 3 (the smaller of 3 and 37), then 1.
		wmuAvailable[0] = 0;
		assertThatThrownBy(client::acquireTokens).isInstanceOf(TokenServerConnectionException.class);

		assertThat(requested).containsExactly(3, 1);
		assertThat(client.hasAcquiredTokens()).isFalse();
	}

	private FlexLMTokenClient client(LicenseControlFactoryWrapper library) {
		ConfigurationManagementService configuration = mock(ConfigurationManagementService.class);
		when(configuration.getConfigurationPersistenceService(LicenseServerSettings.class)).thenReturn(settings);
		FlexLMTokenLicenseFactory factory = new FlexLMTokenLicenseFactory(new SystemProperties(),
				settingsService(configuration), library, new FlexLMLoggingConfigurator());
		return new FlexLMTokenClient(factory, new LicenseExceptionMessageProvider(), applicationErrors);
	}

	/**
	 * Built by reflection: getDeclaredConstructor and setAccessible reach the constructor even
	 * where it is not public.
	 */
	private static LicenseServerSettingsService settingsService(ConfigurationManagementService configuration) {
		try {
			Constructor<LicenseServerSettingsService> constructor = LicenseServerSettingsService.class
					.getDeclaredConstructor(ConfigurationManagementService.class);
			constructor.setAccessible(true);
			return constructor.newInstance(configuration);
		} catch (ReflectiveOperationException e) {
			// Wrapped unchecked so client() needs no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
