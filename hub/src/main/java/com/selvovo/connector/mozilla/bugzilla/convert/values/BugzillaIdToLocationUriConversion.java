/*
 * Builds web locations for Bugzilla bugs and attachments from their ids. Each nested converter
 * appends a fixed CGI path and query to the repository's normalized location and parses the result
 * as a URI. The outer class only groups the two converters.
 */
package com.selvovo.connector.mozilla.bugzilla.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;

import java.net.URI;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts a Bugzilla bug or attachment id to a URL to its location.
 */
public class BugzillaIdToLocationUriConversion {
	public static class BugzillaBugLocationConverter implements ToEntityValueConverter<Long, URI> {
		@Inject
		private ArtifactRepository repository;

		@Override
		public @Nullable URI toEntityValue(final Entity entity, final Field<URI> field, final Long bugId) {
			// The bug id is appended as is; URI.create throws IllegalArgumentException if the
			// joined string is not a valid URI.
			return URI.create(repository.getNormalizedLocation().toString() + "/show_bug.cgi?id=" + bugId);
		}
	}

	public static class BugzillaAttachmentLocationConverter implements ToEntityValueConverter<String, URI> {
		@Inject
		private ArtifactRepository repository;

		@Override
		public @Nullable URI toEntityValue(final Entity entity, final Field<URI> field, final String attachmentId) {
			// The attachment id string is inserted without encoding, so characters not allowed in
			// a URI make URI.create throw.
			return URI.create(repository.getNormalizedLocation().toString() + "/attachment.cgi?id=" + attachmentId);
		}
	}
}
