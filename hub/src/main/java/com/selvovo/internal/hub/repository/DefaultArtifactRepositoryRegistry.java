/*
 * Stores artifact repository configurations through the inherited configuration service,
 * converting file-valued authentication attributes between local files and a separate file store
 * on the way in and out. On create and update, the repository's temporary secrets are registered
 * for masking, and the existing stored version is looked up. A copy is internalized so that its
 * file attributes hold store ids, the inherited validation runs, and the inherited create or
 * update is applied before any new file entries are stored. Reads through the overridden retrieve
 * and list return repositories whose file attributes point at local files again.
 */
package com.selvovo.internal.hub.repository;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationKeyPredicate;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPredicate;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.logging.masking.TemporarySecretMaskingContributor;
import com.selvovo.hub.repository.ArtifactRepositoryFile;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.FileExternalizationService;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactRepositoryRegistry extends
        AbstractConfigurationService<ArtifactRepositoryHandle, ArtifactRepository> implements
        ArtifactRepositoryRegistry {
    private final TemporarySecretMaskingContributor temporarySecretMaskingContributor;
    private final FileExternalizationService fileExternalizationService;

    /**
     * Matches stored repositories whose handle id equals the given id. A null id is rejected
     * before the description text is built, and an empty id after it.
     */
    static class IdPredicate extends ConfigurationKeyPredicate<String, ArtifactRepository> {
        IdPredicate(String repositoryId) {
            super(checkNotNull(repositoryId, "The repositoryId must not be null"),
                    MessageFormat.format("with id {0}", repositoryId));

            checkArgument(!Strings.isNullOrEmpty(repositoryId), "The repositoryId must not be empty");
        }

        @Override
        protected String getKey(ArtifactRepository repository) {
            // The key compared against the id comes from the repository's handle.
            return repository.toHandle().getId();
        }
    }

    @Inject
    public DefaultArtifactRepositoryRegistry(ConfigurationManagementService configurationManagementService,
            TemporarySecretMaskingContributor temporarySecretMaskingContributor,
            FileExternalizationService fileExternalizationService) {
        super(configurationManagementService, ArtifactRepository.class);
        this.temporarySecretMaskingContributor = checkNotNull(temporarySecretMaskingContributor);
        this.fileExternalizationService = checkNotNull(fileExternalizationService);
    }

    @Override
    public void create(ArtifactRepository repository) throws DuplicateEntityException, ValidationException {
        checkNotNull(repository, "Must provide a repository");
        // Secrets are registered before any copy or validation, so the masking contributor knows
        // them for the rest of the call.
        temporarySecretMaskingContributor.addTemporarySecrets(repository);
        internalizeAndApplyOperation(repository, created -> super.create(created));

    }

    @Override
    protected ArtifactRepositoryHandle getId(ArtifactRepository configuration) {
        // The handle is the identity the base service uses for each stored configuration.
        return configuration.toHandle();
    }

    @Override
    protected ArtifactRepository retrieve(ConfigurationPredicate<ArtifactRepository> predicate)
            throws NotFoundException {
        ArtifactRepository repository = super.retrieve(predicate);
        // Every single-repository read through this overload returns a copy whose stored file ids
        // have been turned back into local files.
        return fileExternalizationService.externalizeFiles(repository);
    }

    @Override
    public ArtifactRepository retrieveById(String repositoryId) throws NotFoundException {
        return retrieve(new IdPredicate(repositoryId));
    }

    @Override
    public List<ArtifactRepository> list() {
        // Each listed repository is externalized on its own, and the collected result is
        // immutable.
        return super.list().stream().map(fileExternalizationService::externalizeFiles)
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    public void update(ArtifactRepository repository) throws NotFoundException, ValidationException {
        checkNotNull(repository, "Must provide a repository");
        temporarySecretMaskingContributor.addTemporarySecrets(repository);
        internalizeAndApplyOperation(repository, updated -> super.update(updated));
    }

    // validation is done explicitly in internalizeAndApplyOperation
    @Override
    public void checkValid(ArtifactRepository repository) {
    }

    /**
     * Shared by create and update. The old repository, if present, lets the file service remove
     * store entries for file fields that now hold different files. Validation runs on the
     * repository as passed in, not on the internalized copy.
     */
    private void internalizeAndApplyOperation(ArtifactRepository repository, Consumer<ArtifactRepository> operation) {
        Optional<ArtifactRepository> oldRepository = findExistingRepository(repository.toHandle());
        ArtifactRepositoryBuilder repositoryBuilder = repository.copy();
        List<ArtifactRepositoryFile> artifactRepositoryFiles = fileExternalizationService
                .internalizeFiles(repositoryBuilder, oldRepository);

        // checkValid is overridden as a no-op, so the inherited validation is invoked here
        super.checkValid(repository);

        // An empty list means no file field had a value, so the repository is applied unchanged.
        // Otherwise the copy whose file fields hold store ids is applied.
        if (artifactRepositoryFiles.isEmpty()) {
            // no files to store
            operation.accept(repository);
        } else {
            ArtifactRepository internalizedRepository = repositoryBuilder.create();
            operation.accept(internalizedRepository);
            // Files are stored only after the operation returns, so a create or update that throws
            // leaves no new store entries behind.
            fileExternalizationService.storeArtifactRepositoryFiles(artifactRepositoryFiles);
        }
    }

    private Optional<ArtifactRepository> findExistingRepository(ArtifactRepositoryHandle id) {
        try {
            // For a repository that is not stored yet, the lookup fails, and that failure becomes
            // an empty Optional rather than an error.
            return Optional.of(retrieve(id));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }
}
