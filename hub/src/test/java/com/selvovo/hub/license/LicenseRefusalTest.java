package com.selvovo.hub.license;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.io.BaseEncoding;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraints;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.license.exceptions.LicenseExpiredException;
import com.selvovo.hub.license.exceptions.NoLicenseConfiguredException;
import com.selvovo.internal.hub.configuration.DefaultConfigurationTypeService;
import com.selvovo.internal.hub.configuration.ReadOnlyConfigurationManagementService;
import com.selvovo.internal.hub.license.DefaultLicenseSerializer;
import com.selvovo.internal.hub.license.DefaultLicenseService;
import com.selvovo.internal.hub.license.KeyPairProvider;
import com.selvovo.internal.hub.license.LicenseModel;
import com.selvovo.internal.hub.license.LicenseModelService;
import com.selvovo.internal.hub.license.VerifyingLicenseSerializer;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Licence validation (part 023): a missing, unverifiable or expired licence is refused. No licence
 * key is made or installed here; the real verifying serializer and licence services read the
 * stored configuration.
 */
class LicenseRefusalTest {

    /**
     * Real licence services over an in-memory configuration. Each argument is stored as a
     * LicenseModel entity, and only the integrity constraints are mocked.
     */
    private static DefaultLicenseService licenseServiceOver(Object... storedModels) {
        ListMultimap<Class<?>, Object> entities = ArrayListMultimap.create();
        for (Object model : storedModels) {
            entities.put(LicenseModel.class, model);
        }
        ReadOnlyConfigurationManagementService configuration = new ReadOnlyConfigurationManagementService(
                new DefaultConfigurationTypeService(
                        Set.of(LicenseConfigurationTypeConfiguration.LICENSE_CONFIGURATION_TYPE)),
                mock(ConfigurationIntegrityConstraints.class), new Configuration(Set.of(), entities));
        // Every stored licence text must pass signature verification before it is deserialized.
        VerifyingLicenseSerializer serializer = new VerifyingLicenseSerializer(
                new DefaultLicenseSerializer(Set.of()), new KeyPairProvider());
        return new DefaultLicenseService(new LicenseModelService(configuration), serializer);
    }

    @Test
    void absentLicenceIsRefused() {
        DefaultLicenseService licenses = licenseServiceOver();
        LicenseValidationService validation = new LicenseValidationService(licenses);

        // An absent licence makes isLicenseValid return false rather than throw. Only
        // validateLicense and retrieve throw.
        assertThat(validation.isLicenseValid()).isFalse();
        assertThatThrownBy(validation::validateLicense).isInstanceOf(NoLicenseConfiguredException.class);
        assertThatThrownBy(licenses::retrieve).isInstanceOf(NotFoundException.class);
    }

    @Test
    void unsignedOrTamperedLicenceTextIsRefusedAndCountsAsNoLicence() {
        // Valid base64 of a licence property with no signature. It decodes but cannot verify.
        String unsigned = BaseEncoding.base64()
                .encode("property_platform-license={}\n".getBytes(StandardCharsets.ISO_8859_1));
        // One unsigned entry and one that is not base64 at all.
        DefaultLicenseService licenses = licenseServiceOver(new LicenseModel("stored", unsigned),
                new LicenseModel("garbage", "not base64 !!"));
        LicenseValidationService validation = new LicenseValidationService(licenses);

        // Listing skips entries that fail verification. Validation therefore reports no licence
        // configured, not a verification error.
        assertThat(licenses.list()).isEmpty();
        assertThat(validation.isLicenseValid()).isFalse();
        assertThatThrownBy(validation::validateLicense).isInstanceOf(NoLicenseConfiguredException.class);
        // Asking for the entry by name, or creating one from the same text, raises the
        // verification failure directly.
        assertThatThrownBy(() -> licenses.retrieve("stored")).isInstanceOf(ValidationException.class);
        assertThatThrownBy(() -> licenses.create(unsigned)).isInstanceOf(ValidationException.class);
    }

    @Test
    void expiredLicenceIsRefusedButTheExpiryDayItselfIsStillValid() {
        // The licence service is mocked, so only the date rule in LicenseValidationService is
        // tested.
        License expired = License.builder().issuer("i").licensee("l").expiryDate(LocalDate.now().minusDays(1))
                .create();
        LicenseService licenses = mock(LicenseService.class);
        when(licenses.list()).thenReturn(List.of(expired));
        when(licenses.retrieve()).thenReturn(expired);
        LicenseValidationService validation = new LicenseValidationService(licenses);

        assertThat(validation.isLicenseValid()).isFalse();
        assertThatThrownBy(validation::validateLicense).isInstanceOf(LicenseExpiredException.class)
                .hasMessage("The license is expired.");

        // An expiry date of today is still valid. A licence becomes expired only once the current
        // date passes its expiry date.
        License endsToday = expired.copy().expiryDate(LocalDate.now()).create();
        when(licenses.list()).thenReturn(List.of(endsToday));
        when(licenses.retrieve()).thenReturn(endsToday);
        assertThat(validation.isLicenseValid()).isTrue();
        // Passing means no exception is thrown.
        validation.validateLicense();
    }
}
