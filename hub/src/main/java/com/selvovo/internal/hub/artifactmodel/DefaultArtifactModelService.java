/*
 * Spring component that stores artifact models and reports which standard fields, field types and
 * option lists a model may use. Keying by model id and validation are handed to the configuration
 * base class through getId and validate. Standard-field lists come from SmartFields templates
 * filtered by SupportedStandardFieldsPredicate. Artifact field types are derived from those fields
 * plus a fixed set of extras, and test-step and worklog types are that same list with link and
 * worklog types removed.
 */
package com.selvovo.internal.hub.artifactmodel;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.EntityModelOptions;
import com.selvovo.hub.artifactmodel.ModeledEntity;
import com.selvovo.hub.artifactmodel.SmartFields;
import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactModelService extends AbstractConfigurationService<String, ArtifactModel>
	implements ArtifactModelService {

    /**
     * Container links are dropped from the types derived from standard fields, and the fixed
     * extras added later do not bring them back.
     */
    private final List<ValueType<?>> UNSUPPORTED_MODEL_FIELD_TYPES = ImmutableList.of(ValueType
	    .create(ContainerLink.class));

    /**
     * Single and multi-value artifact links and worklog lists are allowed on artifacts but are
     * removed for test-step and worklog models.
     */
    private final List<ValueType<?>> TEST_STEP_AND_WORKLOG_MODEL_UNSUPPORTED_MODEL_FIELD_TYPES = ImmutableList.of(
	    ValueType.create(ArtifactLink.class), ValueType.createMultiValueType(ArtifactLink.class),
	    ValueType.createMultiValueType(Worklog.class));

    @Inject
    public DefaultArtifactModelService(ConfigurationManagementService configurationManagementService) {
	super(configurationManagementService, ArtifactModel.class);
    }

    @Override
    protected String getId(ArtifactModel configuration) {
	return configuration.getId();
    }

    @Override
    protected ValidationStatus validate(ArtifactModel configuration) {
	return configuration.validate();
    }

    @Blocking
    public Options listOptions(Entity entity, Field<?> field) {
	Preconditions.checkNotNull(entity, "Must provide an entity");
	Preconditions.checkNotNull(field, "Must provide a field");
	Preconditions.checkArgument(entity.getSchema().getFields().contains(field),
		"Field %s does not belong to entity.", field.logIdentity());
	Preconditions.checkArgument(field.hasOptions(), "Field %s does not have options.", field.logIdentity());
	return getModelOptions(entity).getOptions(field);
    }

    /**
     * Only ModeledEntity instances carry model options; any other entity class raises
     * IllegalArgumentException with that class in the message.
     */
    private EntityModelOptions getModelOptions(Entity entity) {
	if (entity instanceof ModeledEntity) {
	    return ((ModeledEntity) entity).getSchemaModel().getOptions();
	} else {
	    throw new IllegalArgumentException(MessageFormat.format(
		    "Entity must be based on an ArtifactModel.  Entity class was {0}", entity.getClass()));
	}
    }

    @Override
    public List<StandardField> listArtifactStandardFields() {
	return getStandardFieldsFromSmartFieldTemplates(SmartFields.ALL_ARTIFACT_SCHEMA_MODEL_TEMPLATES);
    }

    @Override
    public List<StandardField> listTestStepStandardFields() {
	return getStandardFieldsFromSmartFieldTemplates(SmartFields.ALL_TEST_STEP_SCHEMA_MODEL_TEMPLATES);
    }

    @Override
    public List<StandardField> listWorklogStandardFields() {
	return getStandardFieldsFromSmartFieldTemplates(SmartFields.ALL_WORKLOG_SCHEMA_MODEL_TEMPLATES);
    }

    /**
     * Several templates can share one standard field, so distinct removes the repeats before the
     * predicate drops fields whose types are all unsupported; the returned list is immutable.
     */
    private List<StandardField> getStandardFieldsFromSmartFieldTemplates(List<FieldTemplate<?>> fieldTemplates) {
	return fieldTemplates.stream().map(FieldTemplate<?>::getStandardField).distinct()
		.filter(new SupportedStandardFieldsPredicate()).collect(ImmutableList.toImmutableList());
    }

    @Override
    public List<ValueType<?>> listSupportedArtifactModelFieldTypes() {
	// A set keeps each type once even when several fields allow it or an extra repeats a derived
	// type, so the returned list follows HashSet order, not insertion order.
	Set<ValueType<?>> supportedClasses = new HashSet<>();
	listArtifactStandardFields().stream()
		.flatMap(field -> field.validFieldTypes().stream())
		.map(ValueType::create)
		.filter(t -> !UNSUPPORTED_MODEL_FIELD_TYPES.contains(t))
		.forEach(supportedClasses::add);

	// additional types supported beyond those of the standard fields
	supportedClasses.add(ValueType.create(Long.class));
	supportedClasses.add(ValueType.create(Double.class));
	supportedClasses.add(ValueType.create(ArtifactLink.class));
	supportedClasses.add(ValueType.createMultiValueType(ValueWithLabel.class));
	supportedClasses.add(ValueType.createMultiValueType(ArtifactLink.class));
	supportedClasses.add(ValueType.create(Duration.class));
	supportedClasses.add(ValueType.createMultiValueType(PersonHandle.class));
	supportedClasses.add(ValueType.createMultiValueType(WebLink.class));
	supportedClasses.add(ValueType.createMultiValueType(Worklog.class));
	return ImmutableList.copyOf(supportedClasses);
    }

    @Override
    public List<ValueType<?>> listSupportedTestStepModelFieldTypes() {
	return listSupportedModelFieldTypesForOtherModels();
    }

    @Override
    public List<ValueType<?>> listSupportedWorklogModelFieldTypes() {
	return listSupportedModelFieldTypesForOtherModels();
    }

    /**
     * Starts from the full artifact list, so a type added there also appears here unless it is in
     * the test-step and worklog exclusion list. For example, both multi-value ArtifactLink and
     * multi-value WebLink are on the artifact list, but only the WebLink list survives here.
     */
    private List<ValueType<?>> listSupportedModelFieldTypesForOtherModels() {
	return listSupportedArtifactModelFieldTypes().stream()
		.filter(t -> !TEST_STEP_AND_WORKLOG_MODEL_UNSUPPORTED_MODEL_FIELD_TYPES.contains(t))
		.collect(ImmutableList.toImmutableList());
    }
}
