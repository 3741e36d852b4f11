/*
 * Stores per-repository settings through the inherited configuration service, keyed by the
 * settings id, and decides whether a repository's connection is currently enabled. Each lookup by
 * handle first rejects a null handle, then matches stored settings against the handle's id. When
 * nothing is stored, retrieveOrDefaults builds default settings on the fly without saving them.
 * isRepositoryEnabled builds on retrieveOrDefaults and on the overridable now() clock.
 */
package com.selvovo.internal.hub.repository;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.repository.RepositorySettings;
import com.selvovo.hub.repository.RepositorySettingsService;

import java.time.Duration;
import java.time.Instant;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultRepositorySettingsService extends AbstractConfigurationService<String, RepositorySettings>
    implements RepositorySettingsService {

    @Inject
    DefaultRepositorySettingsService(ConfigurationManagementService configurationManagementService) {
        super(configurationManagementService, RepositorySettings.class);
    }

    @Override
    protected String getId(RepositorySettings configuration) {
        return configuration.getId();
    }

    @Override
    public RepositorySettings retrieve(ArtifactRepositoryHandle repositoryHandle) throws NotFoundException {
        checkRepositoryHandle(repositoryHandle);
        return retrieve(repositoryHandle.getId());
    }

    @Override
    public RepositorySettings retrieveOrDefaults(ArtifactRepositoryHandle repositoryHandle) {
        checkRepositoryHandle(repositoryHandle);

        // A linear scan of every stored entry. The defaults built on a miss are returned but never
        // persisted, so repeated calls keep building new ones.
        return list().stream()
                .filter(existingSettings -> existingSettings.getId().equals(repositoryHandle.getId())).findFirst()
                .orElseGet(() -> createDefaultSettings(repositoryHandle)
                );
    }

    private void checkRepositoryHandle(ArtifactRepositoryHandle repositoryHandle) {
        Preconditions.checkNotNull(repositoryHandle, "Must provide a repositoryHandle");
    }

    private RepositorySettings createDefaultSettings(ArtifactRepositoryHandle repositoryHandle) {
        return RepositorySettings
                .builder()
                .repositoryHandle(repositoryHandle)
                .create();
    }

    @Override
    public void createOrUpdate(RepositorySettings settings) {
        Preconditions.checkNotNull(settings, "Must provide settings");
        // An entry whose id matches the stored one is updated. Anything else is created, so
        // callers need not know whether settings already exist.
        if (list().stream().anyMatch(existingSettings -> existingSettings.getId().equals(settings.getId()))) {
            update(settings);
        } else {
            create(settings);
        }
    }

    @Override
    public boolean isRepositoryEnabled(ArtifactRepositoryHandle repositoryHandle) {
        RepositorySettings settings = retrieveOrDefaults(repositoryHandle);
        // The cutoff is five minutes before the disable date. With a date of 12:00 the cutoff is
        // 11:55, so the repository counts as disabled from 11:55 on. Without a date, Instant.MAX
        // minus five minutes keeps it enabled.
        Instant disabledDate = settings.getConnectionDisabledDate().orElse(Instant.MAX).minus(Duration.ofMinutes(5));
        return now().isBefore(disabledDate);
    }

    /**
     * Package-private and non-final, so a subclass in this package can replace the clock used by
     * isRepositoryEnabled.
     */
    Instant now() {
        return Instant.now();
    }

}
