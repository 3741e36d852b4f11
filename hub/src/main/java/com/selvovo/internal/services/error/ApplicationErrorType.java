/*
 * Catalogue of the hub's application error kinds: each constant fixes a severity, a numeric code,
 * an impact, a user-facing message and, where one applies, the exception class it stands for. Each
 * constructor hands these values to ErrorTypes.createErrorType and keeps the returned ErrorType as
 * a delegate. Every ErrorType accessor forwards to that delegate, so the enum supplies identity
 * and a fixed set of values while the behaviour lives in the delegate.
 * ApplicationErrorTypeProvider publishes all constants. The BLOCKS_SERVICES and SUSPENDS_SERVICES
 * impacts chosen here are the two that BlockingApplicationErrorStore filters on.
 */
package com.selvovo.internal.services.error;

import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.authentication.AuthenticatorException;
import com.selvovo.artifacts.exceptions.ArtifactLockedException;
import com.selvovo.artifacts.exceptions.ArtifactValidationException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.exceptions.ExecutionConnectorException;
import com.selvovo.artifacts.exceptions.InsecureRepositoryConnectionException;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.configuration.delta.sql.ConfigurationDeltaTableUnavailableException;
import com.selvovo.hub.configuration.exceptions.ConfigurationDeltaTransformationException;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.hub.mapping.exceptions.AmbiguousLinksException;
import com.selvovo.hub.mapping.exceptions.InvalidEntityMappingException;
import com.selvovo.hub.mapping.exceptions.InvalidStateTransitionException;
import com.selvovo.hub.mapping.exceptions.StateTransitionExecutionException;
import com.selvovo.hub.mapping.exceptions.UnresolvedLinksException;
import com.selvovo.hub.scripting.exceptions.ScriptExecutionException;
import com.selvovo.hub.scripting.exceptions.ScriptOutputException;
import com.selvovo.hub.scripting.js.exceptions.LdapConnectException;
import com.selvovo.hub.scripting.js.exceptions.LdapException;
import com.selvovo.hub.state.transfer.exceptions.ArtifactAssociationImportConflictException;
import com.selvovo.hub.state.transfer.exceptions.ArtifactStateImportIntegrationNotRunningException;
import com.selvovo.internal.services.collection.RepositoryQueryCreationException;
import com.selvovo.internal.services.collection.UnsupportedArtifactCreationException;
import com.selvovo.internal.services.integration.AssociatedContainerRemovedException;
import com.selvovo.internal.services.integration.NoAssociatedHandleException;
import com.selvovo.internal.services.integration.NoImplicitPartitionException;
import com.selvovo.internal.services.mapping.statetransition.StateTransitionDuplicateException;
import com.selvovo.services.exceptions.ArtifactCreationException;
import com.selvovo.services.exceptions.ArtifactLockUnavailableException;
import com.selvovo.services.exceptions.ArtifactLookupException;
import com.selvovo.services.exceptions.IncompleteArtifactCreationException;
import com.selvovo.services.integration.NoMatchingConditionalRouteException;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Codes fall into bands by kind of failure: 5 on its own, 1000 to 1116 for repository connections
 * and collections, 1401 to 1416 for integration configuration, 15002 to 15013 for licensing, and
 * 17001 to 17031 for artifact processing. Codes are not contiguous within a band; 1001, 1106 and
 * 17002, for example, are unused here. No two constants share a code, so a new constant needs a
 * number not already listed.
 */
public enum ApplicationErrorType implements ErrorType {
    ARTIFACT_ASSOCIATION_IMPORT_CONFLICT(
                                         Severity.ERROR,
                                         5,
                                         "There is a conflicting artifact association.",
                                         ArtifactAssociationImportConflictException.class),
    /**
     * The connection failures from here through LDAP_EXCEPTION each carry an exception class and
     * use the four-argument constructor, so their impact is UNKNOWN rather than one of the two
     * blocking impacts.
     */
    CONNECTOR_TRANSPORT_FAILURE(
                                Severity.ERROR,
                                1000,
                                "Unable to communicate with repository.",
                                ConnectorTransportException.class),
    CONNECTOR_EXCEPTION(
                        Severity.ERROR,
                        1002,
                        "An unexpected connector error occurred.",
                        ConnectorException.class),
    EXECUTION_CONNECTOR_EXCEPTION(
                                  Severity.ERROR,
                                  1003,
                                  "An error occurred while executing an operation.",
                                  ExecutionConnectorException.class),
    LDAP_CONNECT_EXCEPTION(Severity.ERROR, 1004, "Connection to LDAP directory failed.", LdapConnectException.class),
    LDAP_EXCEPTION(
                   Severity.ERROR,
                   1005,
                   "An unexpected error occurred while communicating with an LDAP directory.",
                   LdapException.class),
    /**
     * The only constant with SUSPENDS_SERVICES impact, and one of three at WARNING severity;
     * severity and impact are set independently, so a warning-level error can still carry a
     * service-affecting impact.
     */
    AUTHENTICATION_STATE_EXPIRED(
                                 Severity.WARNING,
                                 1104,
                                 ErrorImpact.SUSPENDS_SERVICES,
                                 "Authentication state for repository connection has expired.",
                                 AuthenticationStateExpiredException.class),
    COLLECTION_PARTITION_INVALID_OPTIONS(
                                         Severity.ERROR,
                                         1105,
                                         "The project configuration is invalid.",
                                         null),
    /**
     * Unlike the connection failures above, this one sets BLOCKS_SERVICES; it is also one of the
     * five constants that ApplicationRepositoryConnectionErrorTypeProvider lists as
     * repository-connection errors.
     */
    CONNECTOR_AUTHENTICATOR_FAILED(
                                   Severity.ERROR,
                                   1107,
                                   ErrorImpact.BLOCKS_SERVICES,
                                   "Connection could not be established with a repository due to a failure during authentication.",
                                   AuthenticatorException.class),
    OUTDATED_COLLECTION_PARTITION_OPTIONS(Severity.ERROR, 1109, "Project configuration is outdated.", null),
    COLLECTION_PARTITION_PROJECT_NEEDS_RECONCILIATION(
                                                      Severity.ERROR,
                                                      1110,
                                                      "Repository collection project cannot be found.",
                                                      null),
    REPOSITORY_COLLECTION_DUPLICATE_PARTITIONS(
                                               Severity.ERROR,
                                               1111,
                                               "Repository collection contains duplicate projects.",
                                               null),
    ARTIFACT_LOCKED(Severity.ERROR, 1112, "Artifact is locked.", ArtifactLockedException.class),
    INSECURE_REPOSITORY_CONNECTION(
                                   Severity.ERROR,
                                   1113,
                                   "Connection could not be established with a repository due to an insecure connection.",
                                   InsecureRepositoryConnectionException.class),
    INVALID_ARTIFACT_JOINT(Severity.ERROR, 1114, "The artifact union configuration is invalid.", null),
    /**
     * Severity OK marks this as a notice rather than a failure, and its impact is given explicitly
     * as UNKNOWN, the same value the four-argument constructor would have supplied. The message
     * contains a typographic apostrophe, a non-ASCII character, so the source must be compiled
     * with the encoding it is saved in.
     */
    RATE_LIMITING_DELAYED_NOTIFICATION(
                                        Severity.OK,
                                        1115,
                                        ErrorImpact.UNKNOWN,
                                        "This message is to notify you that events processing for this repository may be delayed due to the repository’s event rate limit.",
                                        null),
    REPOSITORY_QUERY_CREATION_EXCEPTION(
                                        Severity.ERROR,
                                        1116,
                                        ErrorImpact.BLOCKS_SERVICES,
                                        "Unable to create repository query.",
                                        RepositoryQueryCreationException.class),
    /**
     * The 1400 band covers integration configuration checks; apart from
     * INTEGRATION_ARTIFACT_LOOKUP_FAILED, every entry in it passes a null exception class, and
     * code 1407 is not used.
     */
    INTEGRATION_MUST_HAVE_ROUTE(Severity.ERROR, 1401, "Integration must specify at least one route.", null),
    INTEGRATION_MUST_SATISFY_STYLE_CONSTRAINTS(
                                               Severity.ERROR,
                                               1402,
                                               "Integration must satisfy style constraints.",
                                               null),
    INTEGRATION_MUST_HAVE_ALL_COLLECTIONS_ATTACHED_TO_SAME_MODEL(
                                                                 Severity.ERROR,
                                                                 1403,
                                                                 "Integration must have all collections attached to the same model.",
                                                                 null),
    INTEGRATION_COLLECTION_MUST_HAVE_MAPPING(
                                             Severity.ERROR,
                                             1404,
                                             "Collection must have a mapping to a model.",
                                             null),
    INTEGRATION_MUST_HAVE_SOURCE_COLLECTION(Severity.ERROR, 1405, "Integration must have a source Collection.", null),
    INTEGRATION_MUST_HAVE_TARGET_COLLECTION(Severity.ERROR, 1406, "Integration must have a target Collection.", null),
    INTEGRATION_ARTIFACT_LOOKUP_FAILED(
                                       Severity.ERROR,
                                       1408,
                                       "Integration failed to lookup artifact.",
                                       ArtifactLookupException.class),
    INTEGRATION_FILTER_INVALID(Severity.ERROR, 1409, "Integration has invalid filter.", null),
    INTEGRATION_MUST_HAVE_ARTIFACT_LOOKUP_KEY(
                                              Severity.ERROR,
                                              1410,
                                              "Integration must specify a key identifier.",
                                              null),
    INTEGRATION_MUST_HAVE_COMPLETE_ROUTE_CONFIGURATION(
                                                       Severity.ERROR,
                                                       1411,
                                                       "All specified routes of an integration must be configured.",
                                                       null),
    INTEGRATION_CONDITIONAL_ROUTE_INVALID(
                                          Severity.ERROR,
                                          1412,
                                          "Integration has a conditional route with invalid configuration.",
                                          null),
    INTEGRATION_COLLECTION_SEARCH_DEFINITION_INVALID(
                                                     Severity.ERROR,
                                                     1413,
                                                     "Collection has invalid repository query.",
                                                     null),
    /**
     * Combines severity OK with BLOCKS_SERVICES: the condition is not reported as a failure, yet
     * its impact is one of the two blocking impacts.
     */
    INTEGRATION_MIGRATION_IN_PROGRESS(Severity.OK,
                                      1414,
                                      ErrorImpact.BLOCKS_SERVICES,
                                      "Tasktop Integration Hub is currently updating its operational data for this integration.",
                                      null),
    /**
     * This entry and the next close the 1400 band with an explicit BLOCKS_SERVICES impact, while
     * the earlier integration checks take the default UNKNOWN impact.
     */
    INTEGRATION_CONTAINER_ROUTING_INVALID(Severity.ERROR,
                                          1415,
                                          ErrorImpact.BLOCKS_SERVICES,
                                          "The routing configuration is invalid.",
                                          null),
    INTEGRATION_TWINLESS_UPDATE_INVALID(Severity.ERROR,
                                        1416,
                                        ErrorImpact.BLOCKS_SERVICES,
                                        "The twinless artifact update configuration is invalid.",
                                        null),
    /**
     * The 15000 band holds the licensing errors, none tied to an exception class; only
     * ARTIFACT_JOINT_NOT_LICENSED among them sets BLOCKS_SERVICES, and the others default to
     * UNKNOWN.
     */
    PROCESSING_SERVICE_LIFECYCLE_INTEGRATION_NOT_LICENSED(
                                                          Severity.ERROR,
                                                          15002,
                                                          "Integration services cannot be started due to a problem with the license.",
                                                          null),
    CONNECTOR_NOT_LICENSED(
                           Severity.ERROR,
                           15005,
                           "Repository cannot be used due to a problem with the license.",
                           null),
    CONDITIONAL_FIELD_FLOW_NOT_LICENSED(Severity.ERROR, 15012, "Conditional field flow is not licensed.", null),
    ARTIFACT_JOINT_NOT_LICENSED(
                                Severity.ERROR,
                                15013,
                                ErrorImpact.BLOCKS_SERVICES,
                                "Artifact unions are not licensed.",
                                null),
    /**
     * The 17000 band covers errors met while processing artifacts and mappings. Most entries here
     * carry an exception class, and 17012, 17028 and 17029 are unused.
     */
    INVALID_ENTITY_MAPPING(
                           Severity.ERROR,
                           17001,
                           "Mapping cannot be applied since it is not valid within the current context.",
                           InvalidEntityMappingException.class),
    ARTIFACT_VALIDATION_FAILED(
                               Severity.ERROR,
                               17003,
                               "Artifact could not be created or updated because one or more values cannot be accepted.",
                               ArtifactValidationException.class),
    /**
     * Set to WARNING rather than ERROR, with a different exception class from ARTIFACT_LOCKED
     * (1112), so the two lock-related conditions are reported under separate codes and severities.
     */
    ARTIFACT_LOCK_UNAVAILABLE(
                              Severity.WARNING,
                              17004,
                              "Artifact cannot be processed since it is currently in use.",
                              ArtifactLockUnavailableException.class),
    INVALID_FIELD_FLOW(Severity.ERROR, 17005, "Field flow is invalid.", null),
    INCOMPLETE_ARTIFACT_CREATION(
                                 Severity.ERROR,
                                 17006,
                                 "Artifact was created but some values could not be set.",
                                 IncompleteArtifactCreationException.class),
    INVALID_CONFLICT_RESOLUTION_STRATEGY(Severity.ERROR, 17007, "Conflict resolution strategy is invalid.", null),
    NO_MATCHING_CONDITIONAL_ROUTE(
                                  Severity.ERROR,
                                  17008,
                                  "Artifact could not be processed as it did not meet any of the configured conditions on the Conditional Artifact Routing page.",
                                  NoMatchingConditionalRouteException.class),
    INVALID_STATE_TRANSITION(
                             Severity.ERROR,
                             17009,
                             "Invalid state transition.",
                             InvalidStateTransitionException.class),
    REPEATED_STATE_TRANSITION(
                              Severity.ERROR,
                              17010,
                              "Repeated state transition.",
                              StateTransitionDuplicateException.class),
    SCRIPT_ERROR(Severity.ERROR, 17011, "Extension completed with an error.", ScriptExecutionException.class),
    STATE_TRANSITION_SCRIPT_REQUIRES_MODEL_FIELDS(
                                                  Severity.ERROR,
                                                  17013,
                                                  "The state transition requires the selection of model fields.",
                                                  null),
    /**
     * This constant and ARTIFACT_LINK_AMBIGUOUS share the same message text, so only the code
     * (17014 versus 17015) or the exception class tells unresolved links from ambiguous ones.
     */
    ARTIFACT_LINK_UNRESOLVED(
                             Severity.ERROR,
                             17014,
                             "Relationship values could not be resolved during synchronization.",
                             UnresolvedLinksException.class),
    ARTIFACT_LINK_AMBIGUOUS(
                            Severity.ERROR,
                            17015,
                            "Relationship values could not be resolved during synchronization.",
                            AmbiguousLinksException.class),
    ARTIFACT_CREATION_ERROR(
                            Severity.ERROR,
                            17016,
                            "An unexpected error occurred when creating the artifact.",
                            ArtifactCreationException.class),
    UNSUPPORTED_ARTIFACT_CREATION(
                                  Severity.ERROR,
                                  17017,
                                  "The repository does not support artifact creation.",
                                  UnsupportedArtifactCreationException.class),
    STATE_TRANSITION_SCRIPT_MODEL_FIELDS_MISSING(
                                                 Severity.ERROR,
                                                 17018,
                                                 "Model does not have all fields required by the state transition.",
                                                 null),
    NO_IMPLICIT_PARTITION(
                          Severity.ERROR,
                          17019,
                          "Target collection partition could not be resolved during synchronization.",
                          NoImplicitPartitionException.class),
    NO_ASSOCIATED_HANDLE(
                         Severity.ERROR,
                         17020,
                         "Associated target container could not be resolved during synchronization.",
                         NoAssociatedHandleException.class),
    STATE_TRANSITION_ERROR(
                           Severity.ERROR,
                           17021,
                           "An error occurred when performing state transitions.",
                           StateTransitionExecutionException.class),
    ASSOCIATED_CONTAINER_REMOVED(
                                 Severity.ERROR,
                                 17022,
                                 "The associated container could not be found.",
                                 AssociatedContainerRemovedException.class),
    ARTIFACT_STATE_IMPORT_INTEGRATION_NOT_RUNNING(
                                                  Severity.ERROR,
                                                  17023,
                                                  "For the artifact pair import to succeed, the associated integration must be running.",
                                                  ArtifactStateImportIntegrationNotRunningException.class),
    SCRIPT_OUTPUT_ERROR(
                        Severity.ERROR,
                        17024,
                        "An error occurred when processing the output of an extension.",
                        ScriptOutputException.class),
    OPTION_MAPPING_REMOVED(Severity.ERROR, 17025, "Field value configuration required.", null),
    /**
     * INVALID_COMMENT_FLOW and CONDITIONAL_FIELD_FLOW_ERROR are the only entries in the 17000 band
     * with an explicit impact (BLOCKS_SERVICES); INVALID_FIELD_FLOW at 17005 keeps the default
     * UNKNOWN.
     */
    INVALID_COMMENT_FLOW(Severity.ERROR, 17026, ErrorImpact.BLOCKS_SERVICES, "Comment flow is invalid.", null),
    CONDITIONAL_FIELD_FLOW_ERROR(
                                 Severity.ERROR,
                                 17027,
                                 ErrorImpact.BLOCKS_SERVICES,
                                 "The conditional field flow has an invalid condition.",
                                 null),
    /**
     * One of three constants at WARNING severity, alongside AUTHENTICATION_STATE_EXPIRED and
     * ARTIFACT_LOCK_UNAVAILABLE; it keeps the default UNKNOWN impact.
     */
    CONFIGURATION_DELTA_TABLE_UNAVAILABLE(
                                          Severity.WARNING,
                                          17030,
                                          "Configuration delta table is currently unavailable as it is being migrated.",
                                          ConfigurationDeltaTableUnavailableException.class),
    /**
     * The semicolon after this constant ends the list, so new constants go before it. Their
     * position sets the order of values(), which ApplicationErrorTypeProvider copies into an
     * order-preserving ImmutableSet.
     */
    CONFIGURATION_DELTA_TRANSFORMATION_FAILED(
                                              Severity.ERROR,
                                              17031,
                                              "Failed to transform imported configuration change.",
                                              ConfigurationDeltaTransformationException.class);

    /**
     * Assigned once in whichever constructor runs and read by every accessor; it is not final, but
     * nothing in this enum assigns it again.
     */
    private ErrorType delegate;

    /**
     * Four-argument form for constants without an explicit impact; it passes ErrorImpact.UNKNOWN
     * to the factory in place of an impact argument.
     */
    ApplicationErrorType(Severity severity, long code, String message,
            @Nullable Class<? extends Throwable> exceptionType) {
        // The constant itself is handed to the factory before this assignment completes. Code
        // reached from createErrorType therefore must not call this constant's accessors, because
        // delegate is still null until the factory returns.
        delegate = ErrorTypes.createErrorType(severity, code, ErrorImpact.UNKNOWN, message, this, exceptionType);
    }

    /**
     * Used where the impact matters, such as BLOCKS_SERVICES for the service-blocking entries or
     * SUSPENDS_SERVICES for expired authentication.
     */
    ApplicationErrorType(Severity severity, long code, ErrorImpact impact, String message,
            @Nullable Class<? extends Throwable> exceptionType) {
        delegate = ErrorTypes.createErrorType(severity, code, impact, message, this, exceptionType);
    }

    @Override
    public String getCode() {
        return delegate.getCode();
    }

    @Override
    public String getMessage() {
        return delegate.getMessage();
    }

    @Override
    public RichText getDetailedMessage() {
        // No constructor supplies a separate detailed text, so the rich text returned is built by
        // ErrorTypes.createErrorType from the arguments it was given.
        return delegate.getDetailedMessage();
    }

    @Override
    public Severity getSeverity() {
        return delegate.getSeverity();
    }

    @Override
    public ErrorImpact getImpact() {
        return delegate.getImpact();
    }

    @Override
    @Nullable
    public Class<? extends Throwable> getExceptionType() {
        // Constants built with a null exception class gave the delegate no type to report, so
        // callers must be ready for null here.
        return delegate.getExceptionType();
    }

}
