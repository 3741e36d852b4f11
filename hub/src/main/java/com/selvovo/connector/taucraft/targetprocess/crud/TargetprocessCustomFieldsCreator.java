/*
 * Reads the custom-field definitions of one entity type in one process from the Targetprocess REST
 * API and turns each into a field builder from `ManagedFields`. The constructor takes the process
 * id and type label from the schema scope and builds a map from entity type ids to type labels out
 * of the TYPE field's options. `createCustomFields` then pages through the `CustomFields` resource
 * and skips entries without an id. It picks a builder by the entry's `FieldType`, then sets
 * identity, label, custom-field flag and required flag. Link-typed fields use the type map to
 * limit their allowed targets, and entries whose type or targets cannot be mapped are dropped.
 */
package com.selvovo.connector.taucraft.targetprocess.crud;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessConstants;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessMarkupLanguageProvider;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessCustomFieldSchema;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessCustomFields;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactSchemaScope;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFieldBuilders;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessPaginationStrategy;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class TargetprocessCustomFieldsCreator {
    private final RestClient client;
    private final long processId;
    private final String typeName;
    private final ManagedFields managedFields;
    /**
     * Keys are each TYPE option's `ENTITY_TYPE_ID` property and values are the option labels; link
     * fields use it to turn target entity type ids into type names.
     */
    private final Map<String, String> entityTypesMap;

    private TargetprocessCustomFieldsCreator(RestClient client, ManagedFields managedFields, ArtifactSchemaScope scope,
            ArtifactService service) {
        // `Long.parseLong` throws `NumberFormatException` for a non-numeric process id, so
        // construction fails before any request is sent.
        this.processId = Long
                .parseLong(scope.getAttributeChecked(TargetprocessArtifactSchemaScope.PROCESS).getId());
        this.typeName = scope.getAttributeChecked(TargetprocessArtifactSchemaScope.TYPE).getLabel();
        this.client = client;
        this.managedFields = managedFields;
        this.entityTypesMap = buildTypeOptionsMap(service, scope);
    }

    /**
     * Builds a creator and runs it in one call; the list produced by the instance method is not
     * handed back to the caller.
     */
    public static void createCustomFields(RestClient client, ManagedFields managedFields, ArtifactSchemaScope scope,
            ArtifactService service) {
        new TargetprocessCustomFieldsCreator(client, managedFields, scope, service).createCustomFields();
    }

    private Map<String, String> buildTypeOptionsMap(ArtifactService service, ArtifactSchemaScope scope) {
        // Lists the options of the schema's TYPE field for this scope; their labels become the
        // type names used in link target restrictions.
        Options typeOptions = service.listOptions(scope, scope.getSchema().getFieldChecked(ArtifactFields.TYPE));
        // `Collectors.toMap` throws `IllegalStateException` when two options share an
        // `ENTITY_TYPE_ID`, and `NullPointerException` when a label is null.
        return typeOptions.stream().collect(Collectors.toMap(
                x -> x.getProperty("ENTITY_TYPE_ID"), ValueWithLabel::getLabel));
    }

    private List<Field<?>> createCustomFields() {
        // Entries without an id are skipped first, and any entry for which `createField` yields
        // null is filtered out afterwards.
        return getCustomFields().stream().filter(field -> field.getId() != null).map(field -> createField(field))
                .filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Nullable
    private Field<?> createField(TargetprocessCustomFieldSchema field) {
        FieldBuilder<?, ?> builder = getFieldBuilder(field);
        if (builder != null) {
            // The Targetprocess custom field id becomes the field identity, e.g. id 42 gives "42";
            // the `CUSTOM_FIELD` property marks the field as a custom one.
            builder.identity(String.valueOf(field.getId()))
                    .label(field.getName())
                    .property(TargetprocessConstants.CUSTOM_FIELD, Boolean.TRUE);
            if (field.isRequired()) {
                builder.required();
            }

            return builder.create();
        } else {
            return null;
        }
    }

    @Nullable
    private FieldBuilder<?, ?> getFieldBuilder(TargetprocessCustomFieldSchema field) {
        String fieldType = field.getFieldType();
        // A switch on a null `fieldType` throws `NullPointerException`; an unrecognised type falls
        // to the default, returns null and leads `createField` to skip the entry.
        switch (fieldType) {
            case "CheckBox":
                return managedFields.newBooleanField();
            case "DropDown": {
                ValueWithLabelFieldBuilder vwlBuilder = managedFields.newValueWithLabelField();
                // Single and multi selection fields both register a dependency on the TYPE field
                // through `managedFields`.
                managedFields.addDependency(vwlBuilder, ArtifactFields.TYPE);
                return vwlBuilder;
            }
            case "Number":
            case "Money":
                // Number and Money share one double builder taken over from
                // `TargetprocessFieldBuilders`.
                return managedFields.newFromExisting(TargetprocessFieldBuilders.newCustomDouble());
            case "MultipleSelectionList": {
                ValueWithLabelCollectionFieldBuilder multiVwlBuilder = managedFields.newMultiValueWithLabelField();
                managedFields.addDependency(multiVwlBuilder, ArtifactFields.TYPE);
                return multiVwlBuilder;
            }
            case "TemplatedURL":
            case "Text":
                // `TemplatedURL` is handled as plain text, capped at 4000 characters like Text.
                return managedFields.newStringField().maxLength(4000);
            case "URL":
                return managedFields.newUriField();
            case "MultipleEntities":
                return createMultiArtifactLinkFieldBuilder(field);
            case "Entity":
                return createSingleArtifactLinkFieldBuilder(field);
            case "RichText":
                return managedFields.newRichTextField().mediaType(TargetprocessMarkupLanguageProvider.TARGETPROCESS_HTML)
                        .maxLength(4000);
            case "Date":
                // The field accepts no date earlier than 1900-01-01.
                return managedFields.newDateField().minValue(DateFieldBuilder.newIso8601Date("1900-01-01"));
            default:
                return null;
        }
    }

    private List<TargetprocessCustomFieldSchema> getCustomFields() {
        // For type "Bug" and process 7 the filter reads `(EntityType.Name eq 'Bug')and(Process.Id
        // eq '7')`.
        String where = "(EntityType.Name eq '" + typeName + "')and(Process.Id eq '" + processId + "')";
        // The filter is substituted for `{where}`, and the include list restricts each returned
        // item to the properties read by this class.
        String url = UriUtil.replaceUriVariables(
                "CustomFields?format=json&include=[Id,Name,Value,FieldType,Required,EntityType]&where={where}", where);

        // `doGetPaged` follows pages using the Targetprocess pagination strategy and joins the
        // items of every page into one list.
        return client.doGetPaged(url, TargetprocessCustomFields.class, new TargetprocessPaginationStrategy(),
                TargetprocessCustomFields::getItems);
    }

    @Nullable
    private FieldBuilder<?, ?> createMultiArtifactLinkFieldBuilder(TargetprocessCustomFieldSchema field) {
        // A null Value puts no restriction on link targets; otherwise it holds the allowed target
        // entity type ids.
        String targetIds = field.getValue();
        if (targetIds == null) {
            return managedFields.newMultiValueArtifactLinkField();
        }

        // If none of the listed ids is known to the type map, null is returned and the field is
        // not created.
        List<String> entityTypeNames = getEntityTypeNamesByIds(targetIds);
        if (!entityTypeNames.isEmpty()) {
            return managedFields.newMultiValueArtifactLinkField()
                    .requiresTargetAttributeValue(ArtifactFields.TYPE, entityTypeNames);
        }

        return null;
    }

    @Nullable
    private FieldBuilder<?, ?> createSingleArtifactLinkFieldBuilder(TargetprocessCustomFieldSchema field) {
        String targetIds = field.getValue();
        if (targetIds == null) {
            return managedFields.newArtifactLinkField();
        }

        List<String> entityTypeNames = getEntityTypeNamesByIds(targetIds);
        if (!entityTypeNames.isEmpty()) {
            return managedFields.newArtifactLinkField()
                    .requiresTargetAttributeValue(ArtifactFields.TYPE, entityTypeNames);
        }

        return null;
    }

    private List<String> getEntityTypeNamesByIds(String targetIds) {
        // Ids are split on CRLF and unknown ids are dropped; with the value "4\r\n8" and a map
        // holding only 4 -> "Bug", the result is ["Bug"].
        return Arrays.stream(targetIds.split("\\r\\n")).filter(id -> entityTypesMap.containsKey(id)).map(
                id -> entityTypesMap.get(id)).collect(Collectors.toList());
    }
}
