/*
 * Reacts to a change of the string encryptor by reloading the configuration. Before the reload, it
 * deserializes the stored configuration and collects its artifact repositories. It then hands each
 * repository to the temporary secret masking contributor.
 */
package com.selvovo.internal.services.configuration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.configuration.ConfigurationStorageService;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.configuration.spi.ConfigurationSerializationService;
import com.selvovo.hub.configuration.spi.ReloadableConfigurationManagementService;
import com.selvovo.hub.logging.masking.TemporarySecretMaskingContributor;
import com.selvovo.hub.security.StringEncryptorChangeListener;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultConfigurationManagementEncryptorChangeListener implements StringEncryptorChangeListener {

    private final ReloadableConfigurationManagementService configurationManagementService;
    private final ConfigurationSerializationService serializationService;
    private final ConfigurationStorageService configurationStorageService;
    private final TemporarySecretMaskingContributor temporarySecretMaskingContributor;

    @Inject
    public DefaultConfigurationManagementEncryptorChangeListener(
            ReloadableConfigurationManagementService configurationManagementService,
            ConfigurationSerializationService serializationService, ConfigurationStorageService configurationStorageService,
            TemporarySecretMaskingContributor repositoryMaskingContributor) {
        this.configurationManagementService = checkNotNull(configurationManagementService);
        this.serializationService = checkNotNull(serializationService);
        this.configurationStorageService = checkNotNull(configurationStorageService);
        this.temporarySecretMaskingContributor = checkNotNull(repositoryMaskingContributor);
    }

    /**
     * Every encryptor change triggers the full masking-then-reload sequence.
     */
    @Override
    public void encryptorChanged() {
        reloadConfiguration();
    }

    /**
     * The order matters: repositories are passed to the masking contributor before the reload
     * starts, so their secrets are already registered while the reload runs.
     */
    private void reloadConfiguration() {
        List<ArtifactRepository> configurationRepositories = getConfigurationArtifactRepositories();
        maskRepositories(configurationRepositories);
        configurationManagementService.reloadConfiguration();
    }

    private List<ArtifactRepository> getConfigurationArtifactRepositories() {
        // Reads the raw stored configuration rather than the loaded one, because the reload that
        // follows has not happened yet.
        Configuration configuration = serializationService.deserialize(configurationStorageService.retrieve());
        // When repositories are a prohibited type in the stored configuration, an empty list is
        // returned. Entities of that type are never requested and nothing is masked.
        if (configuration.getProhibitedTypes().contains(ArtifactRepository.class)) {
            return ImmutableList.of();
        }
        return configuration.getEntities(ArtifactRepository.class);
    }

    private void maskRepositories(List<ArtifactRepository> configurationRepositories) {
        // Each repository is passed on its own. An empty list registers nothing.
        configurationRepositories.stream().forEach(temporarySecretMaskingContributor::addTemporarySecrets);

    }

}
