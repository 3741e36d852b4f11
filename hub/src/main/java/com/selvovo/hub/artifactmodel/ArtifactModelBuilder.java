package com.selvovo.hub.artifactmodel;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Schema;

import java.util.Optional;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Constructor for {@link ArtifactModel ArtifactModels}.
 * 
 * <p>
 * The builder has two main classes of fields. The first dealing with the details being an {@link ArtifactModel}. These
 * fields are {@link #getId() id}, {@link #getName() name} and {@link #getDescription() description}.
 * <p>
 * The second class of fields are for dealing with the {@link Schema}s and there relative {@link EntityModelOptions}.
 * 
 *
 */
public abstract class ArtifactModelBuilder {
	@Nullable
	private String id;
	@Nullable
	private String name;
	@Nullable
	private String description;
	@Nullable
	private Set<ArtifactModelCapabilities> capabilities;
	@Nullable
	private Schema artifactSchema;
	@Nullable
	private EntityModelOptions artifactOptions;
	@Nullable
	private Schema testStepSchema;
	@Nullable
	private EntityModelOptions testStepOptions;
	@Nullable
	private Schema worklogSchema;
	@Nullable
	private EntityModelOptions worklogOptions;

	/**
	 * Copy every value from an existing model. Absent optional schema models become null schema
	 * and options, so building again reproduces the same presence or absence.
	 */
	protected ArtifactModelBuilder(ArtifactModel artifactModel) {
		Preconditions.checkNotNull(artifactModel, "Must provide an artifactModel");

		id = artifactModel.getId();
		name = artifactModel.getName();
		description = artifactModel.getDescription();
		// The capability set is shared with the source model, not copied.
		capabilities = artifactModel.getCapabilities();

		artifactSchema = artifactModel.getArtifactSchemaModel().getSchema();
		artifactOptions = artifactModel.getArtifactSchemaModel().getOptions();
		testStepSchema = artifactModel.getTestStepSchemaModel().map(EntitySchemaModel::getSchema).orElse(null);
		testStepOptions = artifactModel.getTestStepSchemaModel().map(EntitySchemaModel::getOptions).orElse(null);
		worklogSchema = artifactModel.getWorklogSchemaModel().map(EntitySchemaModel::getSchema).orElse(null);
		worklogOptions = artifactModel.getWorklogSchemaModel().map(EntitySchemaModel::getOptions).orElse(null);
	}

	/**
	 * All values start as null. Unless both artifact schema and options are set later, create()
	 * will fail when the model is built.
	 */
	protected ArtifactModelBuilder() {
	}

	/**
	 * @return the id for the ArtifactModel being built
	 * @see ArtifactModel#getId()
	 */
	@Nullable
	public String getId() {
		return id;
	}

	/**
	 * @return the name for the ArtifactModel being built
	 * @see ArtifactModel#getName()
	 */
	@Nullable
	public String getName() {
		return name;
	}

	/**
	 * @return the description for the ArtifactModel being built
	 * @see ArtifactModel#getDescription()
	 */
	@Nullable
	public String getDescription() {
		return description;
	}

	@Nullable
	public Set<ArtifactModelCapabilities> getCapabilities() {
		return capabilities;
	}

	/**
	 * @return the artifact schema for the ArtifactModel being built
	 * @see ArtifactModel#getArtifactSchemaModel()
	 */
	@Nullable
	public Schema getArtifactSchema() {
		return artifactSchema;
	}

	/**
	 * @return the options for the artifact schema in the ArtifactModel being built
	 * @see ArtifactModel#getArtifactSchemaModel()
	 */
	@Nullable
	public EntityModelOptions getArtifactOptions() {
		return artifactOptions;
	}

	/**
	 * @return the test step schema for the ArtifactModel being built
	 * @see ArtifactModel#getTestStepSchemaModel()
	 */
	@Nullable
	public Schema getTestStepSchema() {
		return testStepSchema;
	}

	/**
	 * @return the options for the test step schema in the ArtifactModel being built
	 * @see ArtifactModel#getTestStepSchemaModel()
	 */
	@Nullable
	public EntityModelOptions getTestStepOptions() {
		return testStepOptions;
	}

	/**
	 * @return the worklog schema for the ArtifactModel being built
	 * @see ArtifactModel#getWorklogSchemaModel()
	 */
	@Nullable
	public Schema getWorklogSchema() {
		return worklogSchema;
	}

	/**
	 * @return the options for the worklog schema in the ArtifactModel being built
	 * @see ArtifactModel#getWorklogSchemaModel()
	 */
	@Nullable
	public EntityModelOptions getWorklogOptions() {
		return worklogOptions;
	}

	/**
	 * Set the ID for the ArtifactModel to build.
	 * 
	 * @param id
	 *  a string that will be used for an ArtifactModel's {@link ArtifactModel#getId()}
	 * @return
	 *  `this`
	 * 
	 * @see ArtifactModel#getId()
	 */
	public ArtifactModelBuilder id(@Nullable String id) {
		this.id = id;
		return this;
	}
	/**
	 * Set the name for the ArtifactModel to build.
	 * 
	 * @param name
	 *  a string that will be used for an ArtifactModel's {@link ArtifactModel#getName()}
	 * @return
	 *  `this`
	 * 
	 * @see ArtifactModel#getName()
	 */
	public ArtifactModelBuilder name(@Nullable String name) {
		this.name = name;
		return this;
	}
	/**
	 * Set the description for the ArtifactModel to build.
	 * 
	 * @param description
	 *  a string that will be used for an ArtifactModel's {@link ArtifactModel#getDescription()}
	 * @return
	 *  `this`
	 * 
	 * @see ArtifactModel#getDescription()
	 */
	public ArtifactModelBuilder description(@Nullable String description) {
		this.description = description;
		return this;
	}

	/**
	 * The model constructor rejects null, so a capability set must be given before create().
	 */
	public ArtifactModelBuilder capabilities(@Nullable Set<ArtifactModelCapabilities> capabilities) {
		this.capabilities = capabilities;
		return this;
	}
	
	/**
	 * Set the Artifact schema for the ArtifactModel to build.
	 * 
	 * @param schema
	 *  a {@link Schema} that will be used for an ArtifactModel's {@link ArtifactModel#getArtifactSchemaModel()}
	 * @return
	 *  `this`
	 * 
	 * @see ArtifactModel#getArtifactSchemaModel()
	 */
	public ArtifactModelBuilder artifactSchema(@Nullable Schema schema) {
		// The artifact schema model is built only if artifact options are also set; a schema with
		// no options leaves the model with no artifact schema.
		this.artifactSchema = schema;
		return this;
	}

	/**
	 * Set the Artifact schema options for the ArtifactModel to build.
	 * 
	 * @param options
	 *  a {@link EntityModelOptions} that will be used for an ArtifactModel's {@link ArtifactModel#getArtifactSchemaModel()}
	 * @return
	 *  `this`
	 * 
	 * @see ArtifactModel#getArtifactSchemaModel()
	 */
	public ArtifactModelBuilder artifactOptions(@Nullable EntityModelOptions options) {
		// These options are needed along with artifactSchema; EntityModelOptions.create() gives an
		// empty set when no field has options.
		this.artifactOptions = options;
		return this;
	}

	/**
	 * Set the Test Step schema for the ArtifactModel to build.
	 * <p>
	 * The test step schema model is only built if {@link #testStepOptions(EntityModelOptions)} is set as well; `null`
	 * may be given.
	 * 
	 * @param testStepSchema
	 *  a {@link Schema} that will be used for an ArtifactModel's {@link ArtifactModel#getTestStepSchemaModel()}
	 * @return
	 *  `this`
	 * 
	 * @see ArtifactModel#getTestStepSchemaModel()
	 */
	public ArtifactModelBuilder testStepSchema(@Nullable Schema testStepSchema) {
		this.testStepSchema = testStepSchema;
		return this;
	}

	/**
	 * Set the options for this ArtifactModel's test step schema.
	 * 
	 * @param testStepOptions a new testStepOptions
	 * @return
	 *  `this`
	 * @see #getTestStepOptions()
	 */
	public ArtifactModelBuilder testStepOptions(@Nullable EntityModelOptions testStepOptions) {
		// Giving options without a test step schema, or a schema without options, yields no test
		// step model and no error at build time. validate() reports it only if TESTING is among
		// the capabilities.
		this.testStepOptions = testStepOptions;
		return this;
	}
	/**
	 * Set the Worklog schema for the ArtifactModel to build.
	 * <p>
	 * The worklog schema model is only built if {@link #worklogOptions(EntityModelOptions)} is set as well; `null`
	 * may be given.
	 * 
	 * @param worklogSchema
	 *  a {@link Schema} that will be used for an ArtifactModel's {@link ArtifactModel#getWorklogSchemaModel()}
	 * @return
	 *  `this`
	 * 
	 * @see ArtifactModel#getWorklogSchemaModel()
	 */
	public ArtifactModelBuilder worklogSchema(@Nullable Schema worklogSchema) {
		this.worklogSchema = worklogSchema;
		return this;
	}

	/**
	 * Set the options for this ArtifactModel's worklog schema.
	 * 
	 * @param worklogOptions a new worklogOptions
	 * @return
	 *  `this`
	 * @see #getWorklogOptions()
	 */
	public ArtifactModelBuilder worklogOptions(@Nullable EntityModelOptions worklogOptions) {
		// The same pairing rule applies to worklog options and the worklog schema; the WORKLOG
		// capability decides whether validate() flags an incomplete pair.
		this.worklogOptions = worklogOptions;
		return this;
	}
	/**
	 * Create the {@link EntitySchemaModel} for the main artifact.
	 * 
	 * @return the optional Artifact schema model; present if {@link #artifactSchema} AND {@link #artifactOptions} are
	 *         present.
	 */
	Optional<EntitySchemaModel> buildArtifactSchemaModel() {
		// Package-private so the model constructor can call it during construction.
		return buildSchemaModel(getArtifactSchema(), getArtifactOptions());
	}

	/**
	 * Create the {@link EntitySchemaModel} for the test step artifacts.
	 * 
	 * @return the optional Artifact schema model; present if {@link #testStepSchema} AND {@link #testStepOptions} are
	 *         present.
	 */
	Optional<EntitySchemaModel> buildTestStepSchemaModel() {
		return buildSchemaModel(getTestStepSchema(), getTestStepOptions());
	}
	
	/**
	 * Create the {@link EntitySchemaModel} for the worklog artifacts.
	 * 
	 * @return the optional Artifact schema model; present if {@link #worklogSchema} AND {@link #worklogOptions} are
	 *         present.
	 */
	Optional<EntitySchemaModel> buildWorklogSchemaModel() {
		return buildSchemaModel(getWorklogSchema(), getWorklogOptions());
	}
	
	/**
	 * Both halves must be non-null to build the model; if either one is missing, the other is
	 * dropped without notice.
	 */
	private Optional<EntitySchemaModel> buildSchemaModel(@Nullable Schema schema,
			@Nullable EntityModelOptions options) {
		if (schema != null && options != null) {
			return Optional.of(new EntitySchemaModel(schema, options));
		}

		return Optional.empty();
	}

	/**
	 * Create the {@link ArtifactModel} from this builder.
	 * 
	 * @return the newly created ArtifactModel
	 */
	public abstract ArtifactModel create();
}
