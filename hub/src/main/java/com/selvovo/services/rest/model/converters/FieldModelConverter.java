/*
 * Converts fields in both directions between the REST model (RestField) and the service schema
 * model (Field). toServiceField builds a Field through a FieldBuilder from the value type service,
 * applying identity, label, flags, constraints, a standard-field template and semantics.
 * toRestField copies a Field's properties back and adds options when the OptionsStrategy allows
 * it. A field whose identity is "cookie.script" is routed in every direction to
 * CookieScriptFieldModelConverter. Two lookup maps of standard fields and supported semantics are
 * built once per instance.
 */
package com.selvovo.services.rest.model.converters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.authentication.AuthenticationSettingsFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.FieldSemantics;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.constraint.UriAcceptedSchemes;
import com.selvovo.artifacts.schema.constraint.UriFieldConstraints;
import com.selvovo.artifacts.schema.constraint.ValueWithLabelFieldConstraints;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.releasemanagement.ReleaseManagementStandardFields;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.artifacts.versioncontrol.VersionControlStandardFields;
import com.selvovo.hub.artifactmodel.SmartFields;
import com.selvovo.hub.type.ValueTypeService;
import com.selvovo.internal.services.rest.model.converters.ConstraintConverter;
import com.selvovo.internal.services.rest.model.converters.CookieScriptFieldModelConverter;
import com.selvovo.services.rest.model.RestField;
import com.selvovo.services.rest.model.RestFieldSemantics;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestValueConstraints;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class FieldModelConverter {
    private final ValueTypeService valueTypeService;
    /**
     * Field initializers run before the constructor body, so both lookup maps are ready by the
     * time any conversion method can be called.
     */
    private final Map<String, StandardField> standardFieldsById = initializeStandardFieldsById();
    /**
     * Only semantics in this map can be set from REST input; getFieldSemantic rejects any other
     * identifier.
     */
    private final Map<String, FieldSemantics> standardFieldSemantic = initializeStandardFieldsSemantics();

    // Cookie "Pseudo" Field
    private final CookieScriptFieldModelConverter cookieScriptFieldModelConverter;
    private static final String COOKIE_SCRIPT_IDENTITY = "cookie.script";

    private final ConstraintConverter constraintConverter = new ConstraintConverter();

    @Inject
    public FieldModelConverter(ValueTypeService valueTypeService,
            CookieScriptFieldModelConverter cookieScriptFieldModelConverter) {
        this.valueTypeService = checkNotNull(valueTypeService);
        this.cookieScriptFieldModelConverter = checkNotNull(cookieScriptFieldModelConverter);
    }

    // Create a list of the Standard Field Semantics which we manually enforce
    private Map<String, FieldSemantics> initializeStandardFieldsSemantics() {
        // Keyed by identity, which is the id sent by REST clients in RestFieldSemantics.
        Map<String, FieldSemantics> fieldSemantics = new HashMap<>();
        fieldSemantics.put(StandardFieldSemantics.RESTRICTED_VISIBILITY.getIdentity(),
                StandardFieldSemantics.RESTRICTED_VISIBILITY);
        fieldSemantics.put(StandardFieldSemantics.CHILD_ARTIFACTS.getIdentity(),
                StandardFieldSemantics.CHILD_ARTIFACTS);
        return fieldSemantics;
    }

    private Map<String, StandardField> initializeStandardFieldsById() {
        List<StandardField> standardFields = new ArrayList<>();
        standardFields.addAll(StandardFieldProvider.fromStandardFieldClass(StandardFields.class));
        standardFields.addAll(StandardFieldProvider.fromStandardFieldClass(ReleaseManagementStandardFields.class));
        standardFields.addAll(StandardFieldProvider.fromStandardFieldClass(TestManagementStandardFields.class));
        standardFields.addAll(StandardFieldProvider.fromStandardFieldClass(VersionControlStandardFields.class));
        standardFields.addAll(StandardFieldProvider.fromFieldTemplateClass(RepositoryFields.class));
        standardFields.addAll(StandardFieldProvider.fromFieldTemplateClass(AuthenticationSettingsFields.class));
        // distinct removes equal entries that appear in more than one source class; two unequal
        // fields sharing an identity would still make toMap throw IllegalStateException at
        // construction.
        return standardFields.stream().distinct().collect(Collectors.toMap(StandardField::getIdentity, Function.identity()));
    }

    @SuppressWarnings("unchecked")
    public <T> Field<?> toServiceField(RestField modelField) {
        // The cookie script field skips all of the validation and building below.
        if (isCookieScriptField(modelField.getId())) {
            return cookieScriptFieldModelConverter.toServiceField(modelField);
        }

        // The type must be validated first because it selects the builder, and the constraint
        // conversion further down needs it too.
        final String type = WebServicePreconditions.validateNotNullOrEmpty(modelField.getType(),
                "Must provide a type");
        FieldBuilder<T, ?> fieldBuilder = (FieldBuilder<T, ?>) valueTypeService.newFieldBuilder(type);
        String identity = modelField.getId();
        // The identity is optional; without it the builder's own default applies.
        if (identity != null) {
            fieldBuilder.identity(identity);
        }
        String label = WebServicePreconditions.validateNotNullOrEmpty(modelField.getLabel(), "Must provide a label");
        fieldBuilder.label(label);

        Boolean required = modelField.isRequired();
        // A null Boolean counts as false, so required, readOnly and secret are set only on an
        // explicit true.
        if (required != null && required) {
            fieldBuilder.required();
        }
        // Constraints are interpreted according to the field's type name.
        constraintConverter.convertConstraintsToServiceField(modelField.getValueConstraints(), type, fieldBuilder);

        Boolean readOnly = modelField.isReadOnly();
        if (readOnly != null && readOnly) {
            fieldBuilder.readOnly();
        }

        // The description is passed through unchanged, even when it is null.
        fieldBuilder.description(modelField.getDescription());

        String standardFieldId = modelField.getStandardFieldId();
        if (standardFieldId != null) {
            // Links the new field to the standard field's template; an unknown identifier is
            // rejected in generateFieldTemplateFromStandardField.
            generateFieldTemplateFromStandardField(fieldBuilder, standardFieldId);
        }

        convertToServiceFieldSemantics(modelField, fieldBuilder);

        Boolean secret = modelField.isSecret();
        if (secret != null && secret) {
            fieldBuilder.secret();
        }

        // Applying the builder calls in a different order could change the result only if
        // FieldBuilder depends on call order, which this code does not show.
        return fieldBuilder.create();
    }

    /**
     * Looks up the standard field by identifier, then prefers a smart field template built for
     * that standard field over a plain template created from it.
     */
    private <T> void generateFieldTemplateFromStandardField(FieldBuilder<T, ?> fieldBuilder, String standardFieldId) {
        StandardField standardField = standardFieldsById.get(standardFieldId);
        WebServicePreconditions.validateNotNull(standardField, "Invalid standard field identifier: " + standardFieldId);
        // checkNotNull throws if a smart field template examined before the match has no standard
        // field.
        Optional<? extends FieldTemplate<?>> smartFieldtemplate = SmartFields.ALL_TEMPLATES.stream()
                .filter(smartField -> checkNotNull(smartField.getStandardField()).equals(standardField))
                .findFirst();
        if (smartFieldtemplate.isPresent()) {
            fieldBuilder.mapsTo(smartFieldtemplate.get());
        } else {
            FieldTemplate<T> fieldTemplate = FieldTemplate.newFieldTemplate(standardField,
                    checkNotNull(standardField).getIdentity(), standardField.getLabel());
            fieldBuilder.mapsTo(fieldTemplate);
        }
    }

    private <T> void convertToServiceFieldSemantics(RestField modelField, FieldBuilder<T, ?> fieldBuilder) {
        Set<RestFieldSemantics> restFieldSemantics = modelField.getFieldSemantics();

        // A null or empty set leaves semantics unset; because the set is non-empty here, the
        // one-element array given to toArray is either filled exactly or replaced by a larger one,
        // so no trailing null slot remains.
        if (restFieldSemantics != null && restFieldSemantics.size() > 0) {
            fieldBuilder
            .semantics(restFieldSemantics.stream()
                    .map(restFieldSemantic -> getFieldSemantic(restFieldSemantic))
                    .collect(Collectors.toList()).toArray(new FieldSemantics[1]));
        }

    }

    private FieldSemantics getFieldSemantic(RestFieldSemantics restFieldSemantic) {
        // For example, an id other than the two registered in initializeStandardFieldsSemantics
        // gives null here and fails with NullPointerException carrying "Invalid FieldSemantic".
        FieldSemantics fieldsSemantics = standardFieldSemantic.get(restFieldSemantic.getId());
        checkNotNull(fieldsSemantics, "Invalid FieldSemantic");
        return fieldsSemantics;
    }

    /**
     * Adapts toServiceField to a Guava Function so SchemaModelConverter can map over a list of
     * REST fields; a null input is rejected.
     */
    public com.google.common.base.Function<RestField, Field<?>> toServiceFieldFunction() {
        return new com.google.common.base.Function<RestField, Field<?>>() {
            @Override
            public Field<?> apply(@Nullable RestField field) {
                return toServiceField(checkNotNull(field));
            }
        };
    }

    /**
     * The schema is needed to tell whether other fields depend on this one, and the strategy
     * decides whether the option list is included.
     */
    public RestField toRestField(Schema schema, OptionsStrategy optionsStrategy, Field<?> field) {
        if (isCookieScriptField(field.getIdentity())) {
            return cookieScriptFieldModelConverter.toRestField(field);
        }
        final RestField restField = new RestField();
        restField.setType(valueTypeService.getTypeName(field));
        restField.setSecret(field.isSecret());
        restField.setId(field.getIdentity());
        restField.setLabel(field.getLabel());
        restField.setDescription(field.getDescription());
        restField.setRequired(field.isRequired());
        restField.setReadOnly(field.isReadOnly());
        restField.setValueConstraints(createRestValueConstraints(field.getConstraints()));
        // True when the schema reports at least one field depending on this one.
        restField.setHasDependentFields(!schema.findDependentFields(field).isEmpty());
        restField.setStandardFieldId(standardFieldId(field));
        restField.setDependsOnFieldId(dependsOnFieldId(field));
        restField.setFieldSemanticts(fieldSemantics(field.getSemantics()));
        // Options are added last, after the other properties have been set.
        addOptions(restField, optionsStrategy, field);
        return restField;
    }

    /**
     * Collected into a HashSet, so semantics that produce equal RestFieldSemantics appear once.
     */
    private Set<RestFieldSemantics> fieldSemantics(Set<FieldSemantics> semantics) {
        Set<RestFieldSemantics> fieldSemantics = new HashSet<>();
        for (FieldSemantics fieldSemantic : semantics) {
            fieldSemantics.add(new RestFieldSemantics(fieldSemantic.getIdentity(), fieldSemantic.getLabel(),
                    convertTypeToString(fieldSemantic.validFieldTypes()),
                    convertTypeToString(fieldSemantic.validFieldComponentTypes())));
        }
        return fieldSemantics;
    }

    private Set<String> convertTypeToString(Set<Class<?>> types) {
        // Only simple class names are kept, so classes with the same simple name in different
        // packages collapse into one entry.
        return types.stream().map(clazz -> clazz.getSimpleName()).collect(Collectors.toSet());
    }

    private void addOptions(RestField restField, OptionsStrategy optionsStrategy, Field<?> field) {
        // includeOptions is checked before listOptions is called, which keeps the withoutOptions
        // strategy from throwing.
        if (field.hasOptions() && optionsStrategy.includeOptions()) {
            restField.setOptions(listOptions(optionsStrategy, field));
        }
    }

    @Nullable
    private String standardFieldId(Field<?> field) {
        // A missing template or a template without a standard field both give null.
        FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
        if (fieldTemplate != null) {
            StandardField standardField = fieldTemplate.getStandardField();
            if (standardField != null) {
                return standardField.getIdentity();
            }
        }
        return null;
    }

    @Nullable
    private String dependsOnFieldId(Field<?> field) {
        Field<?> dependsOn = field.dependsOn();
        if(dependsOn != null) {
            return dependsOn.getIdentity();
        }
        return null;
    }

    /**
     * acceptsNewValues is always set; URI schemes are set only when the schemes constraint is
     * present and otherwise stay at RestValueConstraints' default.
     */
    private RestValueConstraints createRestValueConstraints(FieldConstraints fieldConstraints) {
        RestValueConstraints valueConstraints = new RestValueConstraints();
        valueConstraints.setAcceptsNewValues(fieldConstraints
                .hasConstraint(ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE));

        if (fieldConstraints.hasConstraint(UriFieldConstraints.SCHEMES)) {
            valueConstraints.setUriShemes(fieldConstraints
                    .getConfiguration(UriFieldConstraints.SCHEMES).getUriSchemes());
        }
        return valueConstraints;

    }

    /**
     * Public so option lists can be fetched without converting the whole field, for example
     * through SchemaModelConverter.listOptions.
     */
    public List<RestOption> listOptions(OptionsStrategy optionsStrategy, Field<?> field) {
        if (isCookieScriptField(field.getIdentity())) {
            // The cookie script field supplies its own options and ignores the strategy.
            return cookieScriptFieldModelConverter.listOptions();
        }
        List<RestOption> options = new ArrayList<>();
        Options entityOptions = optionsStrategy.listOptions(field);
        // Each option keeps its id and label in the order the Options iterate them.
        for (ValueWithLabel valueWithLabel : entityOptions) {
            options.add(new RestOption(valueWithLabel.getId(), valueWithLabel.getLabel()));
        }
        return options;
    }

    private boolean isCookieScriptField(@Nullable String fieldId) {
        // Calling equals on the constant makes a null identity give false instead of throwing.
        return COOKIE_SCRIPT_IDENTITY.equals(fieldId);
    }

}
