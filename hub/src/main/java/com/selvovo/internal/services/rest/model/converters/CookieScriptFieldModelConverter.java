/*
 * Converts cookie-script fields between the service model and the REST model. Inbound, a REST
 * field becomes a "File" typed service field built from its id, label and description and its
 * optional required, read-only and secret flags. Outbound, a service field is presented as a
 * "Single Select" that rejects new values and offers each filename the script retriever lists as
 * an option, so the choice is limited to existing scripts.
 */
package com.selvovo.internal.services.rest.model.converters;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.hub.repository.AuthenticationScriptFileRetriever;
import com.selvovo.hub.type.ValueTypeService;
import com.selvovo.services.rest.model.RestField;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestValueConstraints;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CookieScriptFieldModelConverter {

    private final ValueTypeService valueTypeService;
    private final AuthenticationScriptFileRetriever cookieScriptLocator;
    private final ConstraintConverter constraintConverter = new ConstraintConverter();

    @Inject
    CookieScriptFieldModelConverter(ValueTypeService valueTypeService,
            AuthenticationScriptFileRetriever cookieScriptLocator) {
        this.valueTypeService = valueTypeService;
        this.cookieScriptLocator = cookieScriptLocator;
    }

    @SuppressWarnings("rawtypes")
    public <T> Field<?> toServiceField(RestField modelField) {
        String type = "File";

        // The raw cast lets the builder from the type service be used with this method's type
        // variable. checkNotNull throws when the REST field lacks an id or label, while the
        // description is passed as is.
        FieldBuilder<T, ?> fieldBuilder = (FieldBuilder) valueTypeService.newFieldBuilder(type)
                .identity(Preconditions.checkNotNull(modelField.getId()))
                .label(Preconditions.checkNotNull(modelField.getLabel())).description(modelField.getDescription());
        Boolean required = modelField.isRequired();
        // The flags are boxed, so null counts as not set, the same as false.
        if (required != null && required) {
            fieldBuilder.required();
        }

        // With the type fixed to "File", the constraint converter's select-only rule does not
        // apply and the builder is left as it was.
        constraintConverter.convertConstraintsToServiceField(modelField.getValueConstraints(), type, fieldBuilder);

        Boolean readOnly = modelField.isReadOnly();
        if (readOnly != null && readOnly) {
            fieldBuilder.readOnly();
        }
        Boolean secret = modelField.isSecret();
        if (secret != null && secret) {
            fieldBuilder.secret();
        }

        return fieldBuilder.create();
    }

    /**
     * @return a field definition where every use of this field can specify which cookie script to use
     */
    public RestField toRestField(Field<?> field) {
        RestField restField = new RestField();
        restField.setType("Single Select");
        restField.setSecret(field.isSecret());
        restField.setId(field.getIdentity());
        restField.setLabel(field.getLabel());
        restField.setDescription(field.getDescription());
        restField.setRequired(field.isRequired());
        restField.setReadOnly(field.isReadOnly());
        restField.setValueConstraints(rejectsNewValues());
        restField.setOptions(listOptions());
        return restField;
    }

    public List<RestOption> listOptions() {
        // Each filename serves as both arguments of the option, e.g. a file named login.js yields
        // an option whose two values are both login.js. The list is rebuilt on every call.
        return cookieScriptLocator.listFilenames().stream().map(p -> new RestOption(p, p)).collect(Collectors.toList());
    }

    private RestValueConstraints rejectsNewValues() {
        RestValueConstraints valueConstraints = new RestValueConstraints();
        valueConstraints.setAcceptsNewValues(false);
        return valueConstraints;
    }
}
