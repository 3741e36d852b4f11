package com.selvovo.hub.artifactmodel;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.Label;
import com.selvovo.hub.configuration.annotations.Unique;
import com.selvovo.internal.hub.artifactmodel.ArtifactModelFieldTemplateValidator;
import com.selvovo.internal.hub.artifactmodel.DefaultArtifactModelBuilder;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A {@link ArtifactModel} identifies a set of modified fields and mechanisms.
 * 
 * <p>
 * The interface is made up of {@link EntitySchemaModel Entity Schema Models}. One describes the primary Artifact.
 * The others are optional and describe the Test Steps and Worklogs associated with that artifact.
 * <p>
 * Artifact Models are associated with an id, are constructed via the static {@link #builder()} method. Besides being
 * constructed, there are Artifact Models have a few methods which give easy access to helpful constructs.
 * 
 * 
 * @see LogicalArtifactWorkingCopy
 */

public abstract class ArtifactModel {
	private final String id;
	private final String name;

	@Nullable
	private final String description;

	private final Set<ArtifactModelCapabilities> capabilities;
	private final EntitySchemaModel artifactSchema;
	private final Optional<EntitySchemaModel> testStepSchema;
	private final Optional<EntitySchemaModel> worklogSchema;

	/**
	 * Every call returns a new, empty builder.
	 */
	public static ArtifactModelBuilder builder() {
		return new DefaultArtifactModelBuilder();
	}

	/**
	 * @param id
	 *  a string that's used to identify this artifact model
	 * @param builder
	 *  a bulider that's been populated with the data needed to initialize this artifact model 
	 */
	protected ArtifactModel(String id, ArtifactModelBuilder builder) {
		// The constructor fails fast on a missing id, name, capability set or artifact schema;
		// description and the test step and worklog schemas may be absent. A builder that never
		// set artifact options yields no artifact schema model, so it fails here even when an
		// artifact schema was given.
		this.id = Preconditions.checkNotNull(id, "Must provide an id");
		this.name = Preconditions.checkNotNull(builder.getName(), "Must provide a name");
		this.description = builder.getDescription();
		this.capabilities = Preconditions.checkNotNull(builder.getCapabilities(), "Must provide a set of capabilities");
		// Build the artifact schema model from the builder's schema and options; an empty result
		// means one of the two was null.
		this.artifactSchema = builder
				.buildArtifactSchemaModel()
				.orElseThrow(() -> new IllegalStateException("Artifact model must have artifact schema."));
		// Test step and worklog models stay empty unless both their schema and options were set on
		// the builder.
		this.testStepSchema = builder.buildTestStepSchemaModel();
		this.worklogSchema = builder.buildWorklogSchemaModel();
	}

	/**
	 * A string that's used to identify this Artifact Model. It should be something clients can use as a unique key.
	 */

	@Id
	public String getId() {
		return id;
	}

	/**
	 * The name of the ArtifactModel. A user can see and interact with this, so it should be a short but meaningful
	 * identity.
	 */
	@Label
	@Unique("Name")
	public String getName() {
		return name;
	}

	/**
	 * An optional longer description of the ArtifactModel. This can be used to show a user when they're choosing the
	 * different models.
	 */
	@Nullable
	public String getDescription() {
		return description;
	}

	public Set<ArtifactModelCapabilities> getCapabilities() {
		return capabilities;
	}

	/**
	 * @return the information for how the main artifact is structured and the values it can hold
	 */
	public EntitySchemaModel getArtifactSchemaModel() {
		return artifactSchema;
	}

	/**
	 * @return information about how test steps associated with the main artifact are structured and the values they can
	 *         hold. If not present then it means test steps are not a part of this artifact model
	 */
	public Optional<EntitySchemaModel> getTestStepSchemaModel() {
		return testStepSchema;
	}
	
	/**
	 * @return information about how worklogs associated with the main artifact are structured and the values they can
	 *         hold. If not present then it means worklogs are not a part of this artifact model
	 */
	public Optional<EntitySchemaModel> getWorklogSchemaModel() {
		return worklogSchema;
	}

	/**
	 * Create a new {@link ArtifactModelBuilder builder} so that it may fork this model to create a new model.
	 * 
	 * @return a builder that's initialized with the current details of this model.
	 * @see #builder()
	 */
	public ArtifactModelBuilder copy() {
		// The new builder copies this model's values, so changing it does not change this model.
		return new DefaultArtifactModelBuilder(this);
	}

	/**
	 * @return a new {@link LogicalArtifactWorkingCopy} with the same {@link Schema} identity as this model.
	 * @see LogicalArtifactWorkingCopy#getSchema()
	 * @see LogicalArtifactWorkingCopy#equals(Object)
	 */
	public LogicalArtifactWorkingCopy createWorkingCopy() {
		// Every call gives a new, empty working copy on the artifact schema.
		return new LogicalArtifactWorkingCopy(this);
	}

	/**
	 * @return a new {@link LogicalTestStepWorkingCopy} with the same {@link Schema} identity as this model.
	 * @see LogicalTestStepWorkingCopy#getSchema()
	 * @see LogicalTestStepWorkingCopy#equals(Object)
	 */
	public LogicalTestStepWorkingCopy createTestStepWorkingCopy() {
		return new LogicalTestStepWorkingCopy(this);
	}
	/**
	 * @return a new {@link LogicalWorklogWorkingCopy} with the same {@link Schema} identity as this model.
	 * @see LogicalWorklogWorkingCopy#getSchema()
	 * @see LogicalWorklogWorkingCopy#equals(Object)
	 */	
	public LogicalWorklogWorkingCopy createWorklogWorkingCopy() {
		return new LogicalWorklogWorkingCopy(this);
	}

	/**
	 * Validate this model. This does validation against the name, the artifact schema, the optional test step and
	 * worklog schemas, the capabilities, and the field templates used.
	 * 
	 * <p>
	 * A valid model is one that:
	 * <ul>
	 * <li>Has a name</li>
	 * <li>Has a valid artifact schema</li>
	 * <li>Has a valid test step schema (if present)</li>
	 * <li>Has a valid worklog schema (if present)</li>
	 * <li>Has test step and worklog schemas exactly when it has the matching capabilities</li>
	 * <li>Uses valid field templates</li>
	 * </ul>
	 * 
	 * @return the validation status
	 * @see EntitySchemaModel#validate()
	 */
	public ValidationStatus validate() {
		ValidationStatus status = new ValidationStatus();

		// Validation gathers every problem into one status instead of stopping at the first error.
		validateModelName(status);

		status.merge(artifactSchema.validate());
		testStepSchema.ifPresent(schema -> status.merge(schema.validate()));
		worklogSchema.ifPresent(schema -> status.merge(schema.validate()));

		// Capability checks run in both directions: a schema with no matching capability is an
		// error, and so is a capability with no schema.
		validateCapabilitiesAgainstSchemaInformation(status, testStepSchema, ArtifactModelCapabilities.TESTING,
				"test step");
		validateCapabilitiesAgainstSchemaInformation(status, worklogSchema, ArtifactModelCapabilities.WORKLOG, "worklog");

		// Field template checks run last and see every schema, including the optional ones.
		ArtifactModelFieldTemplateValidator fieldTemplateValidator = new ArtifactModelFieldTemplateValidator(status,
				artifactSchema.getSchema(), testStepSchema, worklogSchema);

		fieldTemplateValidator.validateFieldTemplatesUsedInModel();
		return status;
	}

	private void validateModelName(ValidationStatus status) {
		// The constructor already rejects a null name, so this check only catches an empty one.
		if (Strings.isNullOrEmpty(name)) {
			status.addError("Name must be specified.");
		}
	}

	/**
	 * If the schema is present it needs the capability, and if it is absent the capability must
	 * not be present; either mismatch adds exactly one error.
	 */
	private void validateCapabilitiesAgainstSchemaInformation(ValidationStatus status,
			Optional<EntitySchemaModel> schema, ArtifactModelCapabilities capability, String schemaType) {
		if (schema.isPresent()) {
			if (!capabilities.contains(capability)) {
				status.addError(MessageFormat
						.format("Only models with the {0} capability support {1} schema information. This model has the following capabilities: {2}.",
								capability.toString(), schemaType, capabilities));
			}
		} else {
			if (capabilities.contains(capability)) {
				status.addError(
						MessageFormat.format("Models with the {0} capability must have {1} schema information.", capability.toString(), schemaType));
			}
		}
	}

	@Override
	public String toString() {
		// Only the schemas appear in the string, not the options; absent optional schemas are left
		// out entirely rather than printed as empty.
		MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(ArtifactModel.class).add("id", id).add("name", name)
				.add("description", description).add("schema", artifactSchema.getSchema());
		testStepSchema.ifPresent(schema -> helper.add("test step schema", schema.getSchema()));
		worklogSchema.ifPresent(schema -> helper.add("worklog schema", schema.getSchema()));

		return helper.toString();
	}
}
