/*
 * Runs the formatted-id search. It fetches one template over REST and, if found, converts it into
 * a full artifact with a lazily built working copy before handing it to the visitor.
 */
package com.selvovo.connector.xebialabs.xlrelease.search;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.spi.artifact.SearchFullArtifactOperation;
import com.selvovo.connector.xebialabs.xlrelease.convert.XlReleaseReleaseConverter;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseRelease;

import java.util.Optional;

public class XlReleaseFormattedIdSearchOperation extends XlReleaseAbstractSearchOperation {

	/**
	 * At most one artifact is delivered. When the fetch fails, the visitor receives nothing.
	 */
	@Override
	protected void performSearch(SearchDefinition searchDefinition, FullArtifactSearchResultVisitor visitor) {
		Optional<XlReleaseRelease> release = fetchRelease();
		if (release.isPresent()) {
			accept(release.get(), visitor);
		}
	}

	private Optional<XlReleaseRelease> fetchRelease() {
		try {
			// The path keeps its {#formattedid} placeholder as written, and the search definition
			// is not read in this class.
			return Optional.of(client.doGet("/templates/{#formattedid}", XlReleaseRelease.class));
		} catch (ConnectorException e) {
			// a failed lookup yields no result
			return Optional.empty();
		}
	}

	/**
	 * The converter gets the lazy supplier from the base class, so the working copy is only built
	 * if the conversion asks for it.
	 */
	private void accept(XlReleaseRelease release, FullArtifactSearchResultVisitor visitor) {
		Artifact artifact = new XlReleaseReleaseConverter(release).convert(workingCopySupplier(release), conversions)
				.toArtifact();
		visitor.accept(artifact);
	}
}
