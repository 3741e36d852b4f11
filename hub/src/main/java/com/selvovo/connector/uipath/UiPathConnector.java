/*
 * Registers every operation, schema, configurator and authenticator of the UiPath Test Manager
 * connector with the framework. The framework calls the three public bind methods with its
 * binders: one for connector-wide pieces, one for whole-repository operations and one for artifact
 * work. The artifact binder is passed through five private helpers, each adding one group of
 * bindings. Configurators and authenticators are handed back as class sets, and the single
 * authenticator class also serves as the default.
 */
package com.selvovo.connector.uipath;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.uipath.authentication.UiPathClientCredentialsAuthenticator;
import com.selvovo.connector.uipath.containment.UiPathContainmentSchema;
import com.selvovo.connector.uipath.containment.UiPathListContainerBinderOperation;
import com.selvovo.connector.uipath.containment.UiPathNoOpContainmentSchema;
import com.selvovo.connector.uipath.convert.values.UiPathValueConversionConfigurator;
import com.selvovo.connector.uipath.crud.UiPathCreateAttachmentOperation;
import com.selvovo.connector.uipath.crud.UiPathDeleteArtifactOperation;
import com.selvovo.connector.uipath.crud.UiPathDeleteAttachmentOperation;
import com.selvovo.connector.uipath.crud.UiPathRetrieveAttachmentOperation;
import com.selvovo.connector.uipath.crud.defect.UiPathCreateDefectArtifactOperation;
import com.selvovo.connector.uipath.crud.defect.UiPathRetrieveDefectArtifactOperation;
import com.selvovo.connector.uipath.crud.defect.UiPathRetrieveDefectAttachmentOperation;
import com.selvovo.connector.uipath.crud.defect.UiPathUpdateDefectArtifactOperation;
import com.selvovo.connector.uipath.crud.requirement.UiPathCreateRequirementArtifactOperation;
import com.selvovo.connector.uipath.crud.requirement.UiPathRetrieveRequirementArtifactOperation;
import com.selvovo.connector.uipath.crud.requirement.UiPathUpdateRequirementArtifactOperation;
import com.selvovo.connector.uipath.crud.testcase.UiPathCreateTestCaseArtifactOperation;
import com.selvovo.connector.uipath.crud.testcase.UiPathRetrieveTestCaseArtifactOperation;
import com.selvovo.connector.uipath.crud.testcase.UiPathUpdateTestCaseArtifactOperation;
import com.selvovo.connector.uipath.crud.testcaselog.UiPathCreateTestCaseLogArtifactOperation;
import com.selvovo.connector.uipath.crud.testcaselog.UiPathRetrieveTestCaseLogArtifactOperation;
import com.selvovo.connector.uipath.crud.testcaselog.UiPathUpdateTestCaseLogOperation;
import com.selvovo.connector.uipath.crud.testexecution.UiPathCreateTestExecutionArtifactOperation;
import com.selvovo.connector.uipath.crud.testexecution.UiPathRetrieveTestExecutionArtifactOperation;
import com.selvovo.connector.uipath.crud.testexecution.UiPathUpdateTestExecutionArtifactOperation;
import com.selvovo.connector.uipath.crud.testset.UiPathCreateTestSetArtifactOperation;
import com.selvovo.connector.uipath.crud.testset.UiPathRetrieveTestSetArtifactOperation;
import com.selvovo.connector.uipath.crud.testset.UiPathUpdateTestSetArtifactOperation;
import com.selvovo.connector.uipath.options.UiPathListFieldOptionsBinder;
import com.selvovo.connector.uipath.options.UiPathListPersonsOperation;
import com.selvovo.connector.uipath.repository.UiPathRepositoryMetadataOperation;
import com.selvovo.connector.uipath.repository.UiPathRepositoryStateOperation;
import com.selvovo.connector.uipath.repository.UiPathValidateRepositoryOperation;
import com.selvovo.connector.uipath.rest.UiPathRestClientConfigurator;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;
import com.selvovo.connector.uipath.schema.UiPathArtifactSchemaScope;
import com.selvovo.connector.uipath.schema.UiPathAttachmentCreationSchema;
import com.selvovo.connector.uipath.schema.UiPathAttachmentSchema;
import com.selvovo.connector.uipath.schema.UiPathDefectAttachmentSchema;
import com.selvovo.connector.uipath.schema.UiPathDefectCreationSchema;
import com.selvovo.connector.uipath.schema.UiPathDefectSchema;
import com.selvovo.connector.uipath.schema.UiPathPersonHandleSchema;
import com.selvovo.connector.uipath.schema.UiPathPersonSchema;
import com.selvovo.connector.uipath.schema.UiPathRequirementCreationSchema;
import com.selvovo.connector.uipath.schema.UiPathRequirementSchema;
import com.selvovo.connector.uipath.schema.UiPathTestCaseCreationSchema;
import com.selvovo.connector.uipath.schema.UiPathTestCaseLogCreationSchema;
import com.selvovo.connector.uipath.schema.UiPathTestCaseLogSchema;
import com.selvovo.connector.uipath.schema.UiPathTestCaseSchema;
import com.selvovo.connector.uipath.schema.UiPathTestExecutionCreationSchema;
import com.selvovo.connector.uipath.schema.UiPathTestExecutionSchema;
import com.selvovo.connector.uipath.schema.UiPathTestSetCreationSchema;
import com.selvovo.connector.uipath.schema.UiPathTestSetSchema;
import com.selvovo.connector.uipath.schema.UiPathTestStepCreationSchema;
import com.selvovo.connector.uipath.schema.UiPathTestStepLogSchema;
import com.selvovo.connector.uipath.schema.UiPathTestStepSchema;
import com.selvovo.connector.uipath.search.UiPathListSearchTypesOperation;
import com.selvovo.connector.uipath.search.UiPathSearchArtifactBinder;

import java.util.Set;

/**
 * A connector for UiPath's Test Manager product.
 */
public class UiPathConnector extends AbstractArtifactConnector {

	/**
	 * Passed to the superclass constructor as the connector's kind, and its value matches this
	 * package's name.
	 */
	private static final String KIND = "com.selvovo.connector.uipath";

	public UiPathConnector() {
		super(KIND);
	}

	/**
	 * Binds the connector capabilities, the repository schema with its location, proxy and
	 * throttling fields, and the schema of artifact handles.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {

		// UiPathConnectorCapabilities reports distinct authentication and validation and names the
		// fields that person searches can use.
		binder.bindConnectorCapabilitiesTo(UiPathConnectorCapabilities.class);

		// Repository schema
		binder.bindRepositorySchemaTo(UiPathRepositorySchema.class);

		// Schema of artifact handles
		binder.bindArtifactHandleSchemaTo(UiPathArtifactHandleSchema.class);
	}

	/**
	 * Binds the operations that act on the repository as a whole rather than on single artifacts.
	 */
	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {

		// Validates the repository connection
		binder.bindValidationTo(UiPathValidateRepositoryOperation.class);

		// Retrieve metadata about the repository.
		binder.bindMetadataRetrievalTo(UiPathRepositoryMetadataOperation.class);

	}

	/**
	 * Binds service capabilities, repository state, field options, search types and search itself.
	 * It then hands the same binder to the helpers for schemas, CRUD, attachments, persons and
	 * containment.
	 */
	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {

		// The answers are given per artifact type; for example, updates are reported unsupported
		// for test executions and attachment changes for defects.
		binder.bindArtifactServiceCapabilitiesTo(UiPathArtifactServiceCapabilities.class);

		// Retrieval of the repository state
		binder.bindRepositoryStateRetrievalTo(UiPathRepositoryStateOperation.class);

		// Options for dropdown fields
		binder.bindListFieldOptionsTo(UiPathListFieldOptionsBinder.class);

		// List of available search types used for querying
		binder.bindListSearchTypesTo(UiPathListSearchTypesOperation.class);

		// bind search operations
		binder.bindSearchArtifactTo(UiPathSearchArtifactBinder.class);

		// The helpers only group related bindings, and all of them write to the binder this method
		// received.
		bindSchemaOperations(binder);
		bindCrudOperations(binder);
		bindAttachmentOperations(binder);
		bindPersonOperations(binder);
		bindContainmentOperations(binder);
	}

	/**
	 * Binds the schema scope, then one creation schema and one artifact schema for each of the six
	 * types: requirement, test case, test execution, test set, test case log and defect.
	 */
	private void bindSchemaOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactSchemaScopeTo(UiPathArtifactSchemaScope.class);

		// Used to determine what fields are allowed on an artifact creation
		binder.bindCreationSchemaTo(UiPathRequirementCreationSchema.class);
		// Each type gets a creation schema here, an artifact schema below, and create, retrieve
		// and update operations in bindCrudOperations, so another type would follow the same
		// pattern.
		binder.bindCreationSchemaTo(UiPathTestCaseCreationSchema.class);
		binder.bindCreationSchemaTo(UiPathTestExecutionCreationSchema.class);
		binder.bindCreationSchemaTo(UiPathTestSetCreationSchema.class);
		binder.bindCreationSchemaTo(UiPathTestCaseLogCreationSchema.class);
		binder.bindCreationSchemaTo(UiPathDefectCreationSchema.class);

		// Schema for an Artifact
		binder.bindArtifactSchemaRetrievalTo(UiPathRequirementSchema.class);
		binder.bindArtifactSchemaRetrievalTo(UiPathTestCaseSchema.class);
		binder.bindArtifactSchemaRetrievalTo(UiPathTestExecutionSchema.class);
		binder.bindArtifactSchemaRetrievalTo(UiPathTestSetSchema.class);
		binder.bindArtifactSchemaRetrievalTo(UiPathTestCaseLogSchema.class);
		binder.bindArtifactSchemaRetrievalTo(UiPathDefectSchema.class);

		// Schema for creating test steps
		binder.bindTestStepCreationSchemaTo(UiPathTestStepCreationSchema.class);

		// Schema for a Test Step
		binder.bindTestStepSchemaTo(UiPathTestStepSchema.class);
		// Two test step schemas are bound, but only one test step creation schema.
		binder.bindTestStepSchemaTo(UiPathTestStepLogSchema.class);
	}

	/**
	 * Binds six create, six retrieve and six update operations in the same type order as the
	 * schemas, and one deletion operation.
	 */
	private void bindCrudOperations(ArtifactServiceOperationBinder binder) {
		// CRUD support for all artifact types
		binder.bindArtifactCreationTo(UiPathCreateRequirementArtifactOperation.class);
		binder.bindArtifactCreationTo(UiPathCreateTestCaseArtifactOperation.class);
		binder.bindArtifactCreationTo(UiPathCreateTestExecutionArtifactOperation.class);
		binder.bindArtifactCreationTo(UiPathCreateTestSetArtifactOperation.class);
		binder.bindArtifactCreationTo(UiPathCreateTestCaseLogArtifactOperation.class);
		binder.bindArtifactCreationTo(UiPathCreateDefectArtifactOperation.class);

		binder.bindArtifactRetrievalTo(UiPathRetrieveRequirementArtifactOperation.class);
		binder.bindArtifactRetrievalTo(UiPathRetrieveTestCaseArtifactOperation.class);
		binder.bindArtifactRetrievalTo(UiPathRetrieveTestExecutionArtifactOperation.class);
		binder.bindArtifactRetrievalTo(UiPathRetrieveTestSetArtifactOperation.class);
		binder.bindArtifactRetrievalTo(UiPathRetrieveTestCaseLogArtifactOperation.class);
		binder.bindArtifactRetrievalTo(UiPathRetrieveDefectArtifactOperation.class);

		binder.bindArtifactUpdateTo(UiPathUpdateRequirementArtifactOperation.class);
		binder.bindArtifactUpdateTo(UiPathUpdateTestCaseArtifactOperation.class);
		binder.bindArtifactUpdateTo(UiPathUpdateTestExecutionArtifactOperation.class);
		binder.bindArtifactUpdateTo(UiPathUpdateTestSetArtifactOperation.class);
		binder.bindArtifactUpdateTo(UiPathUpdateTestCaseLogOperation.class);
		binder.bindArtifactUpdateTo(UiPathUpdateDefectArtifactOperation.class);

		// A single deletion operation serves every artifact type, unlike create, retrieve and
		// update, which are bound per type.
		binder.bindArtifactDeletionTo(UiPathDeleteArtifactOperation.class);
	}

	/**
	 * Binds a single creation schema and single creation and deletion operations. Defects get
	 * their own attachment schema and retrieval operation next to the general ones; creation and
	 * deletion on defects are reported unsupported by UiPathArtifactServiceCapabilities.
	 */
	private void bindAttachmentOperations(ArtifactServiceOperationBinder binder) {
		// Attachment schemas
		binder.bindAttachmentCreationSchemaTo(UiPathAttachmentCreationSchema.class);
		binder.bindAttachmentSchemaTo(UiPathAttachmentSchema.class);
		binder.bindAttachmentSchemaTo(UiPathDefectAttachmentSchema.class);

		// Manages artifact attachment creation on the UiPath Test Manager instance
		binder.bindAttachmentCreationTo(UiPathCreateAttachmentOperation.class);

		binder.bindAttachmentRetrievalTo(UiPathRetrieveAttachmentOperation.class);
		// retrieval of attachments of a defect
		binder.bindAttachmentRetrievalTo(UiPathRetrieveDefectAttachmentOperation.class);

		// Attachment deletion
		binder.bindAttachmentDeletionTo(UiPathDeleteAttachmentOperation.class);

	}

	/**
	 * Binds the person handle and person schemas and the listing of persons; the fields that
	 * person searches can use are declared in UiPathConnectorCapabilities.
	 */
	private void bindPersonOperations(ArtifactServiceOperationBinder binder) {
		binder.bindPersonHandleSchemaTo(UiPathPersonHandleSchema.class);
		binder.bindPersonSchemaTo(UiPathPersonSchema.class);

		// list Persons operation
		binder.bindListPersonsTo(UiPathListPersonsOperation.class);
	}

	/**
	 * Binds two containment schemas, the regular one and a no-op variant, along with one operation
	 * that lists containers.
	 */
	private void bindContainmentOperations(ArtifactServiceOperationBinder binder) {
		// Containment of artifacts
		binder.bindContainmentSchemaTo(UiPathContainmentSchema.class);
		binder.bindContainmentSchemaTo(UiPathNoOpContainmentSchema.class);

		// bind support for UiPathListContainerBinderOperation
		binder.bindListContainersTo(UiPathListContainerBinderOperation.class);
	}

	/**
	 * ImmutableSet.of keeps the listed order when iterated, so REST client setup comes before
	 * value conversion.
	 */
	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		return ImmutableSet.of(
				// Set up REST client
				UiPathRestClientConfigurator.class,
				// Value conversion
				UiPathValueConversionConfigurator.class);
	}

	@Override
	public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
		// Client credentials is the only authenticator offered, and the default returned below is
		// the same class.
		return ImmutableSet.of(UiPathClientCredentialsAuthenticator.class);
	}

	@Override
	protected Class<? extends Authenticator> getDefaultAuthenticatorClass() {
		return UiPathClientCredentialsAuthenticator.class;
	}

	@Override
	public String getLabel() {
		// Human-readable name, kept separate from the KIND identifier passed to the constructor.
		return "UiPath Test Manager";
	}
}
