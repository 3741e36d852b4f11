/*
 * Builds an item's location URI by appending a path to the repository's normalized location.
 * create accepts only the five types listed in locationSupported and throws ConnectorException for
 * any other. Test case logs get a path from their test execution and test case attributes. Every
 * other supported type uses the project prefix, the type and the formatted id.
 */
package com.selvovo.connector.uipath.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.options.UiPathTypes;

import java.net.URI;

public class UiPathLocationBuilder {

	public static URI create(UiPathItem item, ValueWithLabel project, ValueWithLabel type,
			ArtifactRepository repository) {

		if (locationSupported(type)) {
			// Read from the project's project.prefix property; it is the first path segment for
			// every supported type.
			String projectPrefix = project.getProperty("project.prefix");
			if (UiPathTypes.TEST_CASE_LOG.toValueWithLabel().equals(type)) {
				return createTestCaseLogUri(item, projectPrefix, repository);
			}

			// Example: project prefix P, type id TestSet and formatted id X-1 append
			// /P/testset/X-1.
			return URI.create(repository.getNormalizedLocation().toASCIIString() +
					UriUtil.replacePathSegments("/{proj}/{type}/{obkKey}", projectPrefix, type.getId().toLowerCase(),
							item.getFormattedId()));
		} else {
			throw new ConnectorException("This type has different location logic that hasn't been implemented");
		}
	}

	// Test case logs are addressed by their test execution and test case
	private static URI createTestCaseLogUri(UiPathItem item, String projectPrefix, ArtifactRepository repository) {
		return URI.create(repository.getNormalizedLocation().toASCIIString() +
				UriUtil.replacePathSegments("/{proj}/testexecution-results/{testExecutionId}/{testCaseId}", projectPrefix,
						item.getAttribute("testExecutionId"), item.getAttribute("testCaseId")));
	}

	private static boolean locationSupported(ValueWithLabel type) {
		return UiPathTypes.REQUIREMENT.toValueWithLabel().equals(type) ||

				UiPathTypes.TEST_CASE.toValueWithLabel().equals(type) ||
				UiPathTypes.TEST_CASE_LOG.toValueWithLabel().equals(type) ||
				UiPathTypes.TEST_EXECUTION.toValueWithLabel().equals(type) ||
				UiPathTypes.TEST_SET.toValueWithLabel().equals(type);
	};

}
