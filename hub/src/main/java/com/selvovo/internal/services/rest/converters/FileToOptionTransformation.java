/*
 * A value transformation that turns a File into a REST option whose id and label are both the
 * file's name as recorded by the artifact repository file service.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.repository.ArtifactRepositoryFile;
import com.selvovo.hub.repository.ArtifactRepositoryFileService;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.RestOption;

import java.io.File;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class FileToOptionTransformation extends AbstractValueTransformation<File, RestOption> {

	private final ArtifactRepositoryFileService artifactRepositoryFileService;


	@Inject
	protected FileToOptionTransformation(
			ArtifactRepositoryFileService artifactRepositoryFileService) {
		super("file-to-rest-option", "File to Rest Option", ValueType.create(File.class),
				ValueType.create(RestOption.class));
		this.artifactRepositoryFileService = artifactRepositoryFileService;
	}

	@Override
	@Nullable
	public RestOption transform(ValueTransformationContext context, @Nullable File value) throws ValidationException {
		// A null input yields null rather than an error.
		if (value == null) {
			return null;
		}

		Optional<ArtifactRepositoryFile> artifactRepositoryFile = artifactRepositoryFileService
				.getArtifactRepositoryFile(value);
		// A file the repository service does not know also yields null, so callers cannot tell it
		// apart from a null input.
		if (artifactRepositoryFile.isPresent()) {
			String filename = artifactRepositoryFile.get().getFilename();
			return new RestOption(filename, filename);
		}

		return null;
	}

}
