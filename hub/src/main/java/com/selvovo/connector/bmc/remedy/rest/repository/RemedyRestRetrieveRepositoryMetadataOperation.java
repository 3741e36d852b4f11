/*
 * Builds repository metadata for Remedy by fetching the properties through RemedyMetadataRetriever
 * and translating the internal version string into a product release name. The internal version's
 * prefix is matched against a fixed table. An unmatched value is reported inside an "Unknown
 * Product Version (...)" message instead of failing. The additional metadata text is passed on
 * unchanged.
 */
package com.selvovo.connector.bmc.remedy.rest.repository;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {
	@Inject
	private RestClient restClient;

	/**
	 * Maps each product release to the prefix its internal version starts with; every prefix is a
	 * distinct six-character string, so at most one constant can match a given string.
	 */
	private enum Version {
		V_20_2("20.02", "9.1.10"),
		V_19_11("19.11", "9.1.09"),
		V_19_08("19.08", "9.1.08"),
		V_19_02("19.02", "9.1.07"),
		V_18_08("18.08", "9.1.06"),
		V_18_05("18.05", "9.1.05"),
		V_9_1_04("9.1.04", "9.1.04"),
		V_9_1_03("9.1.03", "9.1.03"),
		V_9_1_02("9.1.02", "9.1.02"),
		V_9_1("9.1", "9.1.00");

		private final String productVersion;
		private final String internalVersionPrefix;

		Version(String productVersion, String internalVersion) {
			this.productVersion = productVersion;
			this.internalVersionPrefix = internalVersion;
		}

		@Nullable
		static Version getFromInternalVersionString(String internalVersion) {
			return Lists.newArrayList(Version.values()).stream()
					.filter(version -> matching(version, internalVersion))
					.findFirst()
					.orElseGet(() -> null);
		}

		private static boolean matching(Version version, String internalVersion) {
			return internalVersion.startsWith(version.internalVersionPrefix);
		}

		public String getProductVersion() {
			return productVersion;
		}
	}

	@Override
	protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
		// A new retriever is created per call, so each metadata retrieval issues both REST
		// requests.
		final RemedyMetadata metadata = new RemedyMetadataRetriever(restClient).getRemedyMetadata();
		RepositoryMetadataBuilder builder = newBuilder();
		builder.setVersion(getProductVersionFromVersionString(metadata));
		builder.setAdditionalMetadata(metadata.getAdditionalMetadata());
		return builder.create();
	}

	private String getProductVersionFromVersionString(RemedyMetadata metadata) {
		final String internalVersion = metadata.getVersion();
		final Version productVersion = Version.getFromInternalVersionString(internalVersion);
		if (productVersion == null) {
			// The raw string is kept in the message, so "9.1.11" becomes "Unknown Product Version
			// (9.1.11)".
			return MessageFormat.format("Unknown Product Version ({0})", internalVersion);
		}
		return productVersion.getProductVersion();
	}
}
