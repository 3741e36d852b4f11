/*
 * Shared JSON key names for the serialized configuration. "values" and "version" are top-level
 * keys, and IDs such as INTEGRATION_CONFIGURATION_ID name the arrays under "values" that
 * ConfigurationModel.getConfigurationElements looks up.
 */
package com.selvovo.internal.services.configuration.serialization;

class ConfigurationConstants {
    /**
     * The private constructor stops this holder of constants from being instantiated.
     */
    private ConfigurationConstants() {
    }

    static final String JSON_NAME_VALUES = "values";
    static final String JSON_NAME_VERSION = "version";
    static final String INTEGRATION_CONFIGURATION_ID = "com.selvovo.services.integration";
    static final String COLLECTION_CONFIGURATION_ID = "com.selvovo.services.collection";
    static final String CONNECTOR_KIND_TASKTOP_SQL = "com.selvovo.connector.tasktop.sql";
    static final String RESTCOLLECTION_CONFIGURATION_ID = "com.selvovo.link.source.restcollection";
    static final String ARTIFACT_ENTITY_MAPPING = "com.selvovo.services.mapping.artifactEntityMapping";
    static final String REPOSITORY_COLLECTION_MODEL_MAPPING = "com.selvovo.services.mapping.repositoryCollectionModelMapping";
    /**
     * ConfigurationElementRetriever.getStateTransitionModels still reads elements under this
     * deprecated key.
     */
    @Deprecated
    static final String STATE_TRANSITION_MODEL = "com.selvovo.services.mapping.stateTransitionModel";
    static final String STATE_TRANSITION_CONFIGURATION = "com.selvovo.services.mapping.stateTransitionConfiguration";
    static final String ARTIFACT_REPOSITORY_FILE = "com.selvovo.services.artifactrepositoryfile";
    static final String REPOSITORY_SETTINGS_CONFIGURATION_ID = "com.selvovo.services.repositorySettings";
    static final String ARTIFACT_MODEL = "com.selvovo.services.artifact.artifactmodel";
    static final String SETTINGS = "com.selvovo.services.settings";
    static final String REPOSITORY = "com.selvovo.services.artifactrepository";
    static final String USER_COUNT_SETTINGS = "com.selvovo.hub.user.count.settings";
    static final String EMAIL_SETTINGS = "com.selvovo.services.email.settings";
}
