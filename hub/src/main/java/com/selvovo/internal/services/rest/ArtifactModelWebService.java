/*
 * Serves artifact models over REST: listing, reading, creating, updating and deleting them,
 * previewing what an update or delete would affect, and listing standard fields, field types and
 * capability names. Writes marshal the REST body onto an ArtifactModelBuilder with
 * ArtifactModelConverter and pass the built model to ArtifactModelService. Each endpoint that
 * returns models converts them back with three OptionsStrategy values: one for the main working
 * copy, and one each for the optional test-step and worklog schemas from the two helpers at the
 * end. Id and body checks run before the service is called.
 */
package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelBuilder;
import com.selvovo.hub.artifactmodel.ArtifactModelCapabilities;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.configuration.change.ConfigurationConsequenceService;
import com.selvovo.hub.type.ValueTypeService;
import com.selvovo.internal.services.rest.converters.ArtifactModelConverter;
import com.selvovo.internal.services.rest.converters.StandardFieldConverter;
import com.selvovo.services.rest.model.RestArtifactModel;
import com.selvovo.services.rest.model.RestEditConsequence;
import com.selvovo.services.rest.model.RestStandardField;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.converters.DuplicateRemovingConsequenceConverter;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ArtifactModelWebService.BASE_PATH)
public class ArtifactModelWebService {

	/**
	 * Root path of every mapping here; the other constants are suffixes appended to it.
	 */
	static final String BASE_PATH = "/api/artifact-models";
	static final String STANDARD_FIELDS = "/standard-fields";
	static final String FIELD_TYPES = "/field-types";
	static final String MODEL_CAPABILITIES = "/artifact-model-capabilities";

	private final ArtifactModelService artifactModelService;
	private final ArtifactModelConverter artifactModelConverter;
	private final ConfigurationConsequenceService consequenceService;
	private final ValueTypeService typeService;
	private final StandardFieldConverter fieldTemplateConverter;
	private final SchemaTypeAwareSchemaService schemaTypeAwareSchemaService;

	@Inject
	ArtifactModelWebService(ConfigurationConsequenceService consequenceService,
			ArtifactModelService artifactModelService, ArtifactModelConverter artifactModelConverter,
			ValueTypeService typeService, StandardFieldConverter fieldTemplateConverter,
			SchemaTypeAwareSchemaService schemaTypeAwareSchemaService) {
		this.consequenceService = consequenceService;
		this.artifactModelService = artifactModelService;
		this.artifactModelConverter = artifactModelConverter;
		this.typeService = typeService;
		this.fieldTemplateConverter = fieldTemplateConverter;
		this.schemaTypeAwareSchemaService = schemaTypeAwareSchemaService;
	}

	@GetMapping
	public List<RestArtifactModel> listArtifactModels() {
		// Each listed model gets its own strategies, because which of the test-step and worklog
		// schemas exist can differ from model to model.
		return artifactModelService.list().stream().map((am) -> artifactModelConverter.toRestArtifactModel(am,
				OptionsStrategy.withOptions(am.createWorkingCopy(), artifactModelService),
				getTestStepOptionsStrategy(am), getWorklogOptionsStrategy(am)))
				.collect(Collectors.toList());
	}

	@GetMapping(STANDARD_FIELDS + "/{schemaType}")
	public List<RestStandardField> listStandardFields(@PathVariable String schemaType) {
		// Turns the path string into a SchemaType before the schema service is asked, so the
		// service only ever gets a resolved enum value.
		SchemaType schemaTypeEnum = SchemaType.validateAndResolve(schemaType);
		return schemaTypeAwareSchemaService.listModelStandardFields(schemaTypeEnum).stream()
				.map(fieldTemplateConverter::toRestStandardField).collect(Collectors.toList());

	}

	@GetMapping(FIELD_TYPES + "/{schemaType}")
	public List<String> listFieldTypes(@PathVariable String schemaType) {
		SchemaType schemaTypeEnum = SchemaType.validateAndResolve(schemaType);
		// One supported type can map to several names, so flatMap merges them into a single flat
		// list; duplicates across types are kept.
		return schemaTypeAwareSchemaService.listSupportedModelFieldTypes(schemaTypeEnum).stream()
				.flatMap(type -> typeService.getTypeNames(type).stream()).collect(Collectors.toList());
	}

	@GetMapping(MODEL_CAPABILITIES)
	public List<String> listArtifactModelCapabilities() {
		// Returns the enum constant names in declaration order, independent of any stored model.
		return Arrays.stream(ArtifactModelCapabilities.values()).map(ArtifactModelCapabilities::name)
				.collect(Collectors.toList());
	}

	@GetMapping("/{artifactModelId}")
	public RestArtifactModel retrieveArtifactModel(@PathVariable String artifactModelId) {
		// The id is checked before retrieve, so a null or empty id never reaches the service.
		validateArtifactModelId(artifactModelId);
		ArtifactModel artifactModel = artifactModelService.retrieve(artifactModelId);
		return artifactModelConverter.toRestArtifactModel(artifactModel,
				OptionsStrategy.withOptions(artifactModel.createWorkingCopy(), artifactModelService),
				getTestStepOptionsStrategy(artifactModel), getWorklogOptionsStrategy(artifactModel));
	}

	@PostMapping("/{artifactModelId}/update-consequences")
	public List<RestEditConsequence> listArtifactModelUpdateConsequences(@PathVariable String artifactModelId,
			@RequestBody RestArtifactModel artifactModel) {
		validateArtifactModelAndId(artifactModelId, artifactModel);
		// Starts from a copy of the stored model rather than a fresh builder, so the preview
		// reflects the stored model with the request applied on top.
		ArtifactModelBuilder artifactModelBuilder = artifactModelService.retrieve(artifactModelId).copy();
		artifactModelConverter.marshalToArtifactModel(artifactModel, artifactModelBuilder);
		// The built model is never saved; it exists only so the consequence service can compare it
		// with what is stored.
		ArtifactModel serviceArtifactModel = artifactModelBuilder.create();

		// A new converter is made per call; as its name says, repeated consequences are collapsed
		// before they are returned.
		return new DuplicateRemovingConsequenceConverter().toRestEditConsequences(
				consequenceService.getUpdateElementConsequences(serviceArtifactModel));
	}

	@GetMapping("/{artifactModelId}/delete-consequences")
	public List<RestEditConsequence> listArtifactModelDeleteConsequences(@PathVariable String artifactModelId) {
		validateArtifactModelId(artifactModelId);
		ArtifactModel artifactModel = artifactModelService.retrieve(artifactModelId);
		return new DuplicateRemovingConsequenceConverter()
				.toRestEditConsequences(consequenceService.getDeleteElementConsequences(artifactModel));
	}

	@PostMapping
	public RestArtifactModel createArtifactModel(@RequestBody RestArtifactModel artifactModel) {
		validateArtifactModel(artifactModel);
		// A create request must leave the id unset; an id value makes the request fail this check.
		WebServicePreconditions.validateEquals(artifactModel.getId(), null, "ArtifactModel Id must not be provided.");

		// Unlike update, a create starts from an empty builder, so only what the request carries
		// goes into the model.
		ArtifactModelBuilder artifactModelBuilder = ArtifactModel.builder();
		artifactModelConverter.marshalToArtifactModel(artifactModel, artifactModelBuilder);
		ArtifactModel serviceArtifactModel = artifactModelBuilder.create();
		artifactModelService.create(serviceArtifactModel);
		// The response is built from the same model instance that was passed to create.
		return artifactModelConverter.toRestArtifactModel(serviceArtifactModel,
				OptionsStrategy.withOptions(serviceArtifactModel.createWorkingCopy(), artifactModelService),
				getTestStepOptionsStrategy(serviceArtifactModel), getWorklogOptionsStrategy(serviceArtifactModel));
	}

	@PostMapping("/{artifactModelId}")
	public RestArtifactModel updateArtifactModel(@PathVariable String artifactModelId,
			@RequestBody RestArtifactModel artifactModel) {
		validateArtifactModelAndId(artifactModelId, artifactModel);

		ArtifactModel currentArtifactModel = artifactModelService.retrieve(artifactModelId);
		// The request is marshalled onto a copy of the current model, which is also kept unchanged
		// for the capability comparison below.
		ArtifactModelBuilder artifactModelBuilder = currentArtifactModel.copy();
		artifactModelConverter.marshalToArtifactModel(artifactModel, artifactModelBuilder);
		ArtifactModel updatedArtifactModel = artifactModelBuilder.create();

		// This check comes before update, so a rejected capability change leaves the stored model
		// untouched.
		validateModelCapabilitiesChange(currentArtifactModel, updatedArtifactModel);

		artifactModelService.update(updatedArtifactModel);
		return artifactModelConverter.toRestArtifactModel(updatedArtifactModel,
				OptionsStrategy.withOptions(updatedArtifactModel.createWorkingCopy(), artifactModelService),
				getTestStepOptionsStrategy(updatedArtifactModel), getWorklogOptionsStrategy(updatedArtifactModel));
	}

	@DeleteMapping("/{artifactModelId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteArtifactModel(@PathVariable String artifactModelId) {
		validateArtifactModelId(artifactModelId);
		artifactModelService.delete(artifactModelId);
	}

	/**
	 * Runs the single-capability check for TESTING and for WORKLOG; the string argument only fills
	 * the error message.
	 */
	private void validateModelCapabilitiesChange(ArtifactModel currentArtifactModel, ArtifactModel updatedArtifactModel) {
		validateModelCapabilitiesChange(currentArtifactModel, updatedArtifactModel, ArtifactModelCapabilities.TESTING,
				"Test Steps");
		validateModelCapabilitiesChange(currentArtifactModel, updatedArtifactModel, ArtifactModelCapabilities.WORKLOG,
				"Time Entries");
	}

	private void validateModelCapabilitiesChange(ArtifactModel currentArtifactModel, ArtifactModel updatedArtifactModel,
			ArtifactModelCapabilities capability, String modelType) {
		// Only models that already have the capability are constrained. Example: current {TESTING}
		// with updated {TESTING} passes; updated {} or {TESTING, WORKLOG} fails; a current model
		// without TESTING is not checked here.
		if (currentArtifactModel.getCapabilities().contains(capability)) {
			// The updated capability set must equal exactly the one-element set, not merely
			// contain the capability.
			WebServicePreconditions.validateEquals(updatedArtifactModel.getCapabilities(), ImmutableSet.of(capability),
					MessageFormat.format("Models with the {0} entity cannot be changed.", modelType));
		}
	}

	/**
	 * Checks, in order, that the body is present, the path id is non-empty, the body id is
	 * non-empty, and both ids are equal.
	 */
	private void validateArtifactModelAndId(String artifactModelId, RestArtifactModel artifactModel) {
		// The body must be checked first, because the later steps read its id.
		validateArtifactModel(artifactModel);
		validateArtifactModelId(artifactModelId);
		validateArtifactModelId(artifactModel);

		WebServicePreconditions.validateEquals(artifactModelId, artifactModel.getId(),
				"ArtifactModel Id and path Id must match.");
	}

	private void validateArtifactModel(RestArtifactModel artifactModel) {
		WebServicePreconditions.validateNotNull(artifactModel, "Must provide an artifactModel.");
	}

	private void validateArtifactModelId(String artifactModelId) {
		WebServicePreconditions.validateNotNullOrEmpty(artifactModelId, "Must provide an artifactModelId.");
	}

	private void validateArtifactModelId(RestArtifactModel artifactModel) {
		WebServicePreconditions.validateNotNullOrEmpty(artifactModel.getId(), "ArtifactModel Id must be provided.");
	}

	/**
	 * With no test-step schema, conversion gets the no-options strategy; otherwise options come
	 * from a test-step working copy.
	 */
	private OptionsStrategy getTestStepOptionsStrategy(ArtifactModel model) {
		OptionsStrategy testStepOptionsStrategy = OptionsStrategy.withoutOptions();
		if (model.getTestStepSchemaModel().isPresent()) {
			testStepOptionsStrategy = OptionsStrategy.withOptions(model.createTestStepWorkingCopy(),
					artifactModelService);
		}
		return testStepOptionsStrategy;
	}

	/**
	 * Same pattern as the test-step helper, keyed on the worklog schema and its working copy.
	 */
	private OptionsStrategy getWorklogOptionsStrategy(ArtifactModel model) {
		OptionsStrategy worklogOptionsStrategy = OptionsStrategy.withoutOptions();
		if (model.getWorklogSchemaModel().isPresent()) {
			worklogOptionsStrategy = OptionsStrategy.withOptions(model.createWorklogWorkingCopy(), artifactModelService);
		}
		return worklogOptionsStrategy;
	}
}
