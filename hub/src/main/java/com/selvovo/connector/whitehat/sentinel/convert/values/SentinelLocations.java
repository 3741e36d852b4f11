package com.selvovo.connector.whitehat.sentinel.convert.values;

import com.selvovo.artifacts.ArtifactRepository;

import java.net.URI;
import java.text.MessageFormat;

/**
 * Builds the browser address of a Sentinel object below the repository location, e.g. {location}/site/12.
 */
class SentinelLocations {

	static URI location(ArtifactRepository repository, String kind, Object id) {
		// The id goes in as text so MessageFormat does not group its digits: 1234 would otherwise
		// become "1,234".
		return URI.create(MessageFormat.format("{0}/{1}/{2}", repository.getNormalizedLocation(), kind,
				String.valueOf(id)));
	}
}
