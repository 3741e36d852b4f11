/*
 * Base for retrievers that fetch extra data for a converted working copy. Each subclass implements
 * fetchAndConvert, checks artifactFieldProfile to decide whether to fetch, and uses the client and
 * conversions to fetch data and write it into the working copy.
 */
package com.selvovo.connector.hp.nga.crud;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.conversion.Conversions;

public abstract class HpNgaFieldValueRetriever {

	/**
	 * Both fields are set once in the constructor and read by subclasses.
	 */
	protected final ArtifactFieldProfile artifactFieldProfile;
	protected final ArtifactWorkingCopy convertedWorkingCopy;

	public HpNgaFieldValueRetriever(ArtifactWorkingCopy convertedWorkingCopy,
			ArtifactFieldProfile artifactFieldProfile) {
		this.artifactFieldProfile = artifactFieldProfile;
		this.convertedWorkingCopy = convertedWorkingCopy;
	}

	public abstract void fetchAndConvert(RestClient client, Conversions conversions);
}
