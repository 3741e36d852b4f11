package com.selvovo.hub.artifactmodel;

import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.type.ValueType;

import java.util.List;

/**
 * Also acts as the configuration service for artifact models, with String ids as keys.
 */
public interface ArtifactModelService extends OptionsProvider, ConfigurationService<String, ArtifactModel> {

	/**
	 * The standard fields used by artifacts
	 * 
	 * @return a non-null list of fields
	 */
	List<StandardField> listArtifactStandardFields();

	/**
	 * The standard fields used by test steps
	 * 
	 * @return a non-null list of fields
	 */
	List<StandardField> listTestStepStandardFields();
	
	/**
	 * The standard fields used by worklogs
	 * 
	 * @return a non-null list of fields
	 */
	List<StandardField> listWorklogStandardFields();

	/**
	 * A list of types that can be used for fields in an artifact model
	 * 
	 * @return a non-null list of the types
	 */
	List<ValueType<?>> listSupportedArtifactModelFieldTypes();

	/**
	 * A list of types that can be used for fields in a test step model
	 * 
	 * @return a non-null list of the types
	 */
	List<ValueType<?>> listSupportedTestStepModelFieldTypes();
	
	/**
	 * A list of types that can be used for fields in a worklog model
	 * 
	 * @return a non-null list of the types
	 */
	List<ValueType<?>> listSupportedWorklogModelFieldTypes();

}
