/*
 * Turns a File into a REST file that carries the file's absolute path and a display name. The
 * display name comes from the artifact repository file service only when the transformation
 * context has a target and the service knows the file. Every other non-null input falls back to
 * the file's own name on disk.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.repository.ArtifactRepositoryFile;
import com.selvovo.hub.repository.ArtifactRepositoryFileService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.RestFile;

import java.io.File;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class FileToRestFileValueTransformation extends ValueTransformation<File, RestFile> {

    private final ArtifactRepositoryFileService artifactRepositoryFileService;

    @Inject
    protected FileToRestFileValueTransformation(
            ArtifactRepositoryFileService artifactRepositoryFileService) {
        super("file-to-rest-file", "File to Rest File", ValueType.create(File.class),
                ValueType.create(RestFile.class));
        this.artifactRepositoryFileService = artifactRepositoryFileService;
    }

    @Override
    @Nullable
    public RestFile transform(ValueTransformationContext context, @Nullable File value) throws ValidationException {
        if (value == null) {
            return null;
        }

        // Without a target in the context, the repository lookup is skipped entirely.
        if (context.getTarget().isPresent()) {
            Optional<ArtifactRepositoryFile> artifactRepositoryFile = artifactRepositoryFileService
                    .getArtifactRepositoryFile(value);
            if (artifactRepositoryFile.isPresent()) {
                return new RestFile(value.getAbsolutePath(), artifactRepositoryFile.get().getFilename());
            }
        }
        // Reached when the context has no target or the repository service has no entry for the
        // file; the path is the same in both branches, and only the name differs.
        return new RestFile(value.getAbsolutePath(), value.getName());
    }

    @Override
    public ValueTransformationBuilder<?, File, RestFile> copy() {
        return ValueTransformationBuilder.of(this);
    }

}
