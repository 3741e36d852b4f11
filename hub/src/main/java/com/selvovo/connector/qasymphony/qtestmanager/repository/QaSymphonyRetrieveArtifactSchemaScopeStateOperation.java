/*
 * Fills artifact schema scope state for one project and type with two values: a root module id and
 * the field definitions. retrieveArtifactSchemaScopeState first queries the project's modules. It
 * stores the parent id of a module that has one under ROOT_MODULE_ID, and only logs when no module
 * has a parent. It then fetches the type's field settings, filters them and stores them as JSON
 * through QaSymphonyFieldCacheAccessor, which calls back into storeData. getRootFolderIdChecked
 * lets other code read the stored root id and fails when the first step stored nothing.
 */
package com.selvovo.connector.qasymphony.qtestmanager.repository;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateKey;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.spi.state.RetrieveArtifactSchemaScopeStateOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QaSymphonyRetrieveArtifactSchemaScopeStateOperation extends RetrieveArtifactSchemaScopeStateOperation
		implements QaSymphonyCacheOperation {

	private static final Logger LOGGER = LoggerFactory.getLogger(QaSymphonyRetrieveArtifactSchemaScopeStateOperation.class);

	public static final ArtifactSchemaScopeStateKey<String> ROOT_MODULE_ID = ArtifactSchemaScopeStateKey
			.<String> createKey("qasymphony.qtestmanager.root-module-id",
					String.class);
	
	@Inject
	private QaSymphonyClientProvider clientProvider;

	/**
	 * Throws ConnectorException instead of returning null, because the key is never stored when
	 * retrieval finds no module with a parent id.
	 */
	public static String getRootFolderIdChecked(ArtifactSchemaScopeStateProvider provider) {
		if (provider.get().hasStateFor(ROOT_MODULE_ID)) {
			return provider.get().get(ROOT_MODULE_ID);
		} else {
			throw new ConnectorException("No root module id visible for this project.");
		}
	}

	@Override
	protected void retrieveArtifactSchemaScopeState(ArtifactSchemaScope scope) {
		retrieveAndStoreRootModuleId(scope);
		QaSymphonyFieldCacheAccessor fieldCacheAccessor = new QaSymphonyFieldCacheAccessor();
		storeFieldDataInCache(scope, fieldCacheAccessor);
	}

	private void storeFieldDataInCache(ArtifactSchemaScope scope,
			QaSymphonyFieldCacheAccessor fieldCacheAccessor) {
		QaSymphonyFieldCollectionCacheEntry fieldEntries = retrieveFieldEntries(scope);
		fieldCacheAccessor.storeFieldsInCache(this, fieldEntries);
	}

	private void retrieveAndStoreRootModuleId(ArtifactSchemaScope scope) {
		@Nullable
		String rootModuleId = retrieveRootModuleId();
		if (rootModuleId != null) {
			storeValue(ROOT_MODULE_ID, rootModuleId);
		} else {
			ValueWithLabel project = scope.getAttributeChecked(ArtifactFields.PROJECT);
			LOGGER.info(
					"Unable to find a module for project {}({}). There needs to be at least one module to retrieve the ID of the root module.",
					project.getLabel(), project.getId());
		}
	}

	@Nullable
	private String retrieveRootModuleId() {
		QaSymphonyObject[] modules = clientProvider.getTokenAuthenticatedClient()
				.createGet("/api/v3/projects/{#project}/modules").execute(QaSymphonyObject[].class)
				.getPayload();
		// Takes any module with a non-empty parent id and returns that parent id as the root
		// module id. If the project has no modules, or none has a parent, the method returns null.
		Optional<QaSymphonyObject> firstLevelModule = Arrays.stream(modules)
				.filter(module -> !Strings.isNullOrEmpty(module.getParentId())).findAny();
		if (firstLevelModule.isPresent()) {
			return firstLevelModule.get().getParentId();
		}
		return null;
	}
	
	/**
	 * Exposes the protected storeValue through QaSymphonyCacheOperation, so
	 * QaSymphonyFieldCacheAccessor can write into this operation's state.
	 */
	@Override
	public <T> void storeData(ArtifactSchemaScopeStateKey<T> key, T data) {
		storeValue(key, data);
		
	}
	
	private QaSymphonyFieldCollectionCacheEntry retrieveFieldEntries(ArtifactSchemaScope scope) {
		return createFieldEntriesByProjectAndType(scope.getAttributeChecked(ArtifactFields.PROJECT),
				scope.getAttributeChecked(ArtifactFields.TYPE));

	}
	
	/**
	 * Builds the cache entry from one GET of the project's field settings. Null array elements are
	 * dropped, and for test logs the excluded fields are removed. Example: a test log type is
	 * requested under the test run type id, AssignedToTestRun and the other two listed fields are
	 * filtered out, and the entry records the test run id, not the test log id.
	 */
	@VisibleForTesting
	QaSymphonyFieldCollectionCacheEntry createFieldEntriesByProjectAndType(ValueWithLabel project,
			ValueWithLabel type) {
		RestClient restClient = clientProvider.getTokenAuthenticatedClient();
		String projectId = project.getId();
		String typeIdToRetrieve = getTypeIdForFieldRetrieval(type);
		RestRequest request = restClient.createGet("/api/v3/projects/{project}/settings/{type}/fields", projectId,
				typeIdToRetrieve);

		RestResponse<QaSymphonyField[]> response = request.execute(QaSymphonyField[].class);
		QaSymphonyField[] fieldArray = response.getPayload();
		List<QaSymphonyField> fields = Arrays.asList(fieldArray).stream().filter(Objects::nonNull)
				.filter((field) -> !isExcludedField(field, type)).collect(Collectors.toList());
		return new QaSymphonyFieldCollectionCacheEntry(projectId, typeIdToRetrieve, fields);
	}
	
	private String getTypeIdForFieldRetrieval(ValueWithLabel type) {
		// test logs use the same set of fields as test runs
		return QaSymphonyTypeIds.isTestLog(type.getId()) ? QaSymphonyTypeIds.TEST_RUN.toString() : type.getId();
	}

	/**
	 * Only test log types exclude anything; every other type keeps all its fields.
	 */
	private boolean isExcludedField(QaSymphonyField field, ValueWithLabel type) {
		String originalName = field.getOriginalName();
		if (QaSymphonyTypeIds.isTestLog(type.getId())) {
			return "AssignedToTestRun".equals(originalName) || "EnvironmentTestRun".equals(originalName)
					|| "PriorityTestRun".equals(originalName);
		} else {
			return false;
		}
	}
}
