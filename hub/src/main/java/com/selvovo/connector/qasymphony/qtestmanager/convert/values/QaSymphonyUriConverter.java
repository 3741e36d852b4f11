/*
 * Turns model strings into URIs for entity fields. Location fields are rebuilt so that their host
 * comes from the repository's normalized location, while the scheme, port, path and fragment are
 * kept from the value.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyUriConverter implements ToEntityValueConverter<String, URI> {

	@Inject
	private ArtifactRepository repository;

	@Override
	@Nullable
	public URI toEntityValue(Entity entity, Field<URI> field, String value) {
		try {
			// Only fields whose template is the location template are rewritten; any other URI
			// field is parsed as given.
			if (ArtifactFields.LOCATION.equals(field.getFieldTemplate())) {
				return normalizeLocationUri(value);
			}
			// URI.create reports bad syntax as an unchecked IllegalArgumentException, which the
			// catch below does not handle.
			return URI.create(value);

		} catch (URISyntaxException e) {
			// The URISyntaxException handled here can only come from the URI constructor inside
			// normalizeLocationUri.
			throw new ConnectorException("Unable to convert value to URI", e);
		}
	}

	URI normalizeLocationUri(String value) throws URISyntaxException {
		URI uri = URI.create(value);
		// Port 8443 becomes ":8443" in the third slot; the path is inserted unencoded and the
		// fragment follows a "#".
		return new URI(UriUtil.replaceUriVariables("{0}://{1}{2}{3:unencoded}#{4}", uri.getScheme(),
				repository.getNormalizedLocation().getHost(), parsePort(uri.getPort()), uri.getPath(),
				uri.getFragment()));
	}

	private String parsePort(int portNumber) {
		// URI.getPort returns -1 when no port is given, which adds nothing, so the host is not
		// followed by a bare colon.
		if (portNumber == -1) {
			return "";
		}
		return ":" + portNumber;
	}

}
