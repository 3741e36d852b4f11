/*
 * Moves file-valued authentication attributes of artifact repositories between a local directory
 * and a file store reached through ArtifactRepositoryFileService. Internalizing replaces each such
 * attribute with a File named only by its store id and collects the matching store entries, which
 * the caller later persists with storeArtifactRepositoryFiles. Externalizing does the reverse: it
 * reads the entry named by the attribute, writes its bytes into the directory as name-id.ext and
 * points the attribute at that file. Local names thus carry a 36-character id just before the
 * extension, and the filename helpers recover the id and original name from that layout.
 */
package com.selvovo.internal.hub.repository;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.io.ByteStreams;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.repository.ArtifactRepositoryFile;
import com.selvovo.hub.repository.ArtifactRepositoryFileService;
import com.selvovo.hub.repository.FileExternalizationService;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link FileExternalizationService}.
 */
@Component
public class DefaultFileExternalizationService implements FileExternalizationService {

    /**
     * Guards the lazy initialization of directory.
     */
    private final Object lock = new Object();
    /**
     * Reached through a factory, so the file service is fetched on each use instead of at
     * construction.
     */
    private final ObjectFactory<ArtifactRepositoryFileService> artifactRepositoryFileService;

    /**
     * Null until the first getDirectory call succeeds.
     */
    @Nullable
    private File directory;

    private static final SystemPropertyKey<File> REPOSITORIES_DIRECTORY = SystemPropertyKey
            .fileProperty("repositories.directory");

    /**
     * The length of a UUID in its standard string form, as UUID.randomUUID().toString() produces:
     * 32 hex digits plus 4 hyphens.
     */
    private static final int FILE_ID_LENGTH = 36;

    private final SystemProperties systemProperties;

    /**
     * Instantiates a new {@link DefaultFileExternalizationService}
     * 
     * @param artifactRepositoryFileService
     *            the {@link ArtifactRepositoryFileService}
     * @param systemProperties
     *            the {@link SystemProperties}
     */
    @Inject
    public DefaultFileExternalizationService(ObjectFactory<ArtifactRepositoryFileService> artifactRepositoryFileService,
            SystemProperties systemProperties) {
        this.artifactRepositoryFileService = checkNotNull(artifactRepositoryFileService,
                "Must provide an artifactRepositoryFileService");
        this.systemProperties = checkNotNull(systemProperties);
    }

    private File getDirectory() {
        synchronized (lock) {
            if (directory == null) {
                // The directory is created if missing and must then be a directory. If the
                // property names a regular file, checkState fails and the field stays null, so the
                // next call tries again.
                File directory = systemProperties.getPropertyChecked(REPOSITORIES_DIRECTORY);
                createIfMissing(directory);
                checkState(directory.isDirectory(), "System property %s must be a directory", REPOSITORIES_DIRECTORY);
                this.directory = directory;
            }
        }
        return checkNotNull(directory);
    }

    @Override
    public ArtifactRepository externalizeFiles(ArtifactRepository repository) {
        // Changes are collected in a builder copy, so the repository passed in is not modified.
        AuthenticationSettingsBuilder authenticationSettingsBuilder = repository.getAuthenticationSettings().copy();
        List<Field<File>> fileFieldList = new ArrayList<>();
        getFileFields(repository.getAuthenticationSettings()).forEach((Field<File> field) -> {
            // Fields without a value are skipped. Each populated field must hold a file whose name
            // is a store id, as written by internalizeField.
            if (repository.getAuthenticationSettings().getAttribute(field) != null) {
                fileFieldList.add(field);
                CheckedExecutor.run(() -> externalizeField(repository, authenticationSettingsBuilder, field));
            }
        });

        // When no file field had a value, the same instance is returned; otherwise a copy with the
        // rebuilt authentication settings is returned.
        return fileFieldList.isEmpty() ? repository
                : repository.copy()
                        .setAttribute(RepositoryFields.AUTHENTICATION_SETTINGS, authenticationSettingsBuilder.create())
                        .create();
    }

    @Override
    public List<ArtifactRepositoryFile> internalizeFiles(ArtifactRepositoryBuilder repositoryBuilder,
            Optional<ArtifactRepository> oldRepository) {

        List<ArtifactRepositoryFile> artifactRepositoryFiles = new ArrayList<>();

        AuthenticationSettings authenticationSettings = checkNotNull(repositoryBuilder.getAuthenticationSettings(),
                "Must provide a repositoryBuilder with AuthenticationSettings");

        AuthenticationSettingsBuilder authenticationSettingsBuilder = authenticationSettings.copy();

        // Set as soon as the schema has any single-valued File field, even if none has a value.
        // The builder's authentication settings are then replaced by the copy.
        AtomicBoolean fieldsHaveBeenInternalized = new AtomicBoolean();
        fieldsHaveBeenInternalized.set(false);

        getFileFields(authenticationSettings).forEach((Field<File> field) -> {
            internalizeField(field, repositoryBuilder, authenticationSettingsBuilder, artifactRepositoryFiles,
                    oldRepository);
            fieldsHaveBeenInternalized.set(true);
        });

        if (fieldsHaveBeenInternalized.get()) {
            repositoryBuilder.setAttribute(RepositoryFields.AUTHENTICATION_SETTINGS,
                    authenticationSettingsBuilder.create());
        }

        // Holds one entry for each file field that had a value, whether it was found in the store
        // or newly built. An empty list means nothing needs storing.
        return artifactRepositoryFiles;
    }

    @Override
    public void storeArtifactRepositoryFiles(List<ArtifactRepositoryFile> artifactRepositoryFiles) {
        // Entries already in the store are left untouched; only ids that fail retrieval are
        // created.
        for (ArtifactRepositoryFile file : artifactRepositoryFiles) {
            try {
                // Check if the file exists in the store
                artifactRepositoryFileService.getObject().retrieve(file.getId());
            } catch (NotFoundException e) {
                // Add the file if it fails retrieval from the store
                artifactRepositoryFileService.getObject().create(file);
            }
        }
    }

    @Override
    public File externalizeRepositoryFile(byte[] contents, String filename) {
        // Each call gets a fresh random id, so repeated calls with the same filename produce
        // distinct files.
        return externalizeRepositoryFile(contents, filename, UUID.randomUUID().toString());
    }

    private File externalizeRepositoryFile(byte[] contents, String filename, String id) {

        // For example, filename "client.p12" becomes "client-<id>.p12" and "key" becomes
        // "key-<id>"; the id always sits just before the last dot, if there is one.
        File file = new File(getDirectory(),
                getFilenameWithoutExtension(filename) + "-" + id + getFileExtension(filename));

        checkState(!file.isDirectory(), "File to externalize must not be a directory");

        writeFile(file, new ByteArrayInputStream(contents));

        return file;
    }

    /**
     * Externalizes a single {@link Field} of a single {@link AuthenticationSettings}.
     * 
     * @param repository
     *            the {@link ArtifactRepository}
     * @param authenticationSettingsBuilder
     *            the {@link AuthenticationSettingsBuilder}
     * @param field
     *            the {@link Field} that is externalized
     */
    private void externalizeField(ArtifactRepository repository,
            AuthenticationSettingsBuilder authenticationSettingsBuilder, Field<File> field) throws IOException {
        // The attribute's file name is the store id itself, as set by internalizeField.
        String id = repository.getAuthenticationSettings().getAttributeChecked(field).getName();

        ArtifactRepositoryFile artifactRepositoryFile = artifactRepositoryFileService.getObject().retrieve(id);

        // The store id is reused in the local name, so externalizing the same entry twice maps to
        // the same file, which writeFile then does not overwrite.
        File file = externalizeRepositoryFile(ByteStreams.toByteArray(artifactRepositoryFile.getContentsAsInputStream()),
                artifactRepositoryFile.getFilename(), artifactRepositoryFile.getId());

        authenticationSettingsBuilder.setAttribute(field, file);
    }

    /**
     * 
     * Internalizes a single {@link Field} of a single {@link AuthenticationSettings}.
     * 
     * @param field
     *            the {@link Field} that is internalized
     * @param repositoryBuilder
     *            the {@link ArtifactRepositoryBuilder}
     * @param authenticationSettingsBuilder
     *            the {@link AuthenticationSettingsBuilder}
     * @param artifactRepositoryFiles
     *            the {@link List} of new and updated {@link ArtifactRepositoryFile}s
     * @param oldRepository
     *            the optional old {@link ArtifactRepository}
     */
    private void internalizeField(Field<File> field, ArtifactRepositoryBuilder repositoryBuilder,
            AuthenticationSettingsBuilder authenticationSettingsBuilder,
            List<ArtifactRepositoryFile> artifactRepositoryFiles, Optional<ArtifactRepository> oldRepository) {

        AuthenticationSettings authenticationSettings = checkNotNull(repositoryBuilder.getAuthenticationSettings(),
                "Must provide a repositoryBuilder with AuthenticationSettings");

        if (authenticationSettings.getAttribute(field) != null) {
            File authenticationSettingsFile = authenticationSettings.getAttributeChecked(field);
            // The id is parsed from the local name. If an entry with that id exists, its stored
            // contents are kept and the local file is not read.
            String fileId = getIdFromFilename(authenticationSettingsFile.getName());

            try {
                ArtifactRepositoryFile file = artifactRepositoryFileService.getObject().retrieve(fileId);
                artifactRepositoryFiles.add(file);

                authenticationSettingsBuilder.setAttribute(field, new File(file.getId()));
            } catch (NotFoundException e) {
                // Not in the store: a new entry is built from the local file's full contents under
                // the parsed id, with the file's name stripped of its id. Building the handle
                // calls create on repositoryBuilder, so the builder must already be complete
                // enough to build.
                ArtifactRepositoryFile file = ArtifactRepositoryFile.builder()
                        .authenticatorId(authenticationSettings.getAuthenticatorId())
                        .repositoryHandle(repositoryBuilder.create().toHandle())
                        .filename(getNameFromFilename(authenticationSettingsFile.getName()))
                        .contents(new ByteArrayInputStream(readFile(authenticationSettingsFile))).id(fileId).create();
                artifactRepositoryFiles.add(file);

                authenticationSettingsBuilder.setAttribute(field, new File(file.getId()));

                // The old repository's file in this field is deleted from the store right away,
                // before the caller stores the new entry.
                if (oldRepository.isPresent()) {
                    deleteOldFileInField(field, oldRepository.get().getAuthenticationSettings());
                }
            }
        }
    }

    private void deleteOldFileInField(Field<File> fileField, AuthenticationSettings authenticationSettings) {
        // The old settings may use a different schema, so the field is checked first.
        // getIdFromFilename accepts both a bare stored id and an externalized name-id.ext name.
        if (authenticationSettings.getSchema().hasField(fileField)
                && !authenticationSettings.isAttributeEmpty(fileField)) {
            artifactRepositoryFileService.getObject()
                    .delete(getIdFromFilename(authenticationSettings.getAttributeChecked(fileField).getName()));
        }
    }

    private Stream<Field<File>> getFileFields(AuthenticationSettings authenticationSettings) {

        // Only single-valued File fields are handled; the unchecked cast relies on the type filter
        // before it.
        return authenticationSettings.getSchema().getFields().stream().filter(FieldPredicates.ofType(File.class))
                .filter(f -> !f.isMultiValue()).map((f) -> (Field<File>) f);
    }

    private void writeFile(File file, InputStream contents) {
        // A file of the same name that already exists is kept as it is. Either way, the file is
        // registered for deletion when the JVM exits.
        if (!file.exists()) {
            CheckedExecutor.run(() -> {
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    ByteStreams.copy(contents, fileOutputStream);
                }
            });
        }
        file.deleteOnExit();
    }

    private byte[] readFile(File file) {
        // The whole file is read into memory.
        return CheckedExecutor.call(() -> Files.readAllBytes(file.toPath()));
    }

    private String getNameFromFilename(String name) {
        if (name.contains(".")) {
            // Example: for "client-<36-char id>.p12" the last dot is at index 43, so this keeps
            // indices 0 to 6 ("client") plus ".p12". Without a dot, "key-<id>" of length 40 gives
            // substring(0, 3), which is "key".
            return name.substring(0, name.lastIndexOf('.') - FILE_ID_LENGTH - 1) + name.substring(name.lastIndexOf('.'));
        }

        return name.substring(0, name.length() - FILE_ID_LENGTH - 1);
    }

    private String getIdFromFilename(String name) {
        if (name.contains(".")) {
            // In the same example, indices 7 to 43 give the id. A bare 36-character id has no dot,
            // so substring(0) returns all of it.
            return name.substring(name.lastIndexOf('.') - FILE_ID_LENGTH, name.lastIndexOf('.'));
        }

        return name.substring(name.length() - FILE_ID_LENGTH);
    }

    private String getFileExtension(String filename) {
        if (filename.contains(".")) {
            return filename.substring(filename.lastIndexOf('.'));
        }

        return "";
    }

    private String getFilenameWithoutExtension(String filename) {
        if (filename.contains(".")) {
            return filename.substring(0, filename.lastIndexOf('.'));
        }

        return filename;
    }

    /**
     * mkdirs also creates missing parent folders. If it reports failure, an IOException naming the
     * absolute path is raised through CheckedExecutor.
     */
    void createIfMissing(File directory) {
        if (!directory.exists()) {
            CheckedExecutor.run(() -> {
                if (!directory.mkdirs()) {
                    throw new IOException(
                            MessageFormat.format("Cannot create folder: {0}", directory.getAbsolutePath()));
                }
            });
        }
    }
}
