/*
 * Loads one Innovator item for an artifact handle and turns it into an Artifact. The handle's type
 * selects a schema, and from that schema the code builds an OData query that filters by config_id,
 * expands link, person, attachment and affected-item fields, and adds a $select of field names
 * when it is short enough. The first returned item is converted into a working copy, which then
 * gets a location URI and, for affected items, the type of the item it points at.
 */
package com.selvovo.connector.aras.innovator.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.InnovatorTypes;
import com.selvovo.connector.aras.innovator.convert.InnovatorToEntityConverter;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.model.InnovatorResponse;
import com.selvovo.connector.aras.innovator.options.InnovatorListAffectedItemTypeOptionsOperation;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;
import com.selvovo.connector.aras.innovator.schema.InnovatorFieldProperties;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class InnovatorRetrieveArtifactOperation extends RetrieveArtifactOperation {

    private static final String AFFECTED_ITEM_TYPE_KEY = "@odata.type";

    @Inject
    private RestClient restClient;

    @Inject
    private Conversions conversions;

    @Inject
    private ArtifactRepository repository;

    @Inject
    private ArtifactFieldProfile profile;

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
        // Both the fetch and the conversion use the handle's type; an item absent from the
        // response ends here as the ArtifactNotFoundException thrown by fetchItem.
        InnovatorItem item = fetchItem(handle, getConfigId(handle));
        return convert(getType(handle), item);
    }

    private String getConfigId(ArtifactHandle handle) {
        return handle.getAttributeChecked(InnovatorArtifactHandleSchema.CONFIG_ID);
    }

    private InnovatorItem fetchItem(ArtifactHandle handle, String configId) {
        // The config id goes to createGet along with the URL template, which still holds its
        // placeholders; only the first value of the payload is used.
        InnovatorItem item = restClient.createGet(buildRetrieveUrl(handle), configId)
                .execute(InnovatorResponse.class).getPayload().getFirstValue();
        if (item == null) {
            throw new ArtifactNotFoundException();
        }
        return item;
    }

    private String buildRetrieveUrl(ArtifactHandle handle) {
        // The expand part is built first because selectionQuery measures it when deciding whether
        // a $select clause still fits.
        String expandUrl = "/{#type}?$filter=config_id+eq+'{configId}'" + expandQuery(handle);
        String url = expandUrl + selectionQuery(handle, expandUrl);
        // Any spaces in field or relationship names become '+', the same encoding the filter uses
        // around eq.
        return url.replace(" ", "+");
    }

    private String expandQuery(ArtifactHandle handle) {
        ArtifactWorkingCopy workingCopy = getWorkingCopy(handle);
        // Only fields that need related data are kept; with none, no $expand parameter is added at
        // all.
        List<Field<?>> fields = workingCopy.getSchema().getFields().stream()
                .filter(this::shouldExpandField).collect(Collectors.toList());
        if (fields.isEmpty()) {
            return "";
        }
        return "&$expand=" + fields.stream().map(this::createExpandQueryForField).collect(Collectors.joining(","));
    }

    private boolean shouldExpandField(Field<?> field) {
        return isSingleArtifactLinkType(field) || isMultiArtifactLinkType(field) || isSinglePersonType(field)
                || isMultiPersonType(field) || isAttachmentType(field) || isAffectedItemType(field);
    }

    private boolean isSingleArtifactLinkType(Field<?> field) {
        return field.getType().equals(ArtifactLink.class);
    }

    private boolean isMultiArtifactLinkType(Field<?> field) {
        return ArtifactLink.class.equals(field.getComponentType());
    }

    private boolean isSinglePersonType(Field<?> field) {
        return field.getType().equals(PersonHandle.class);
    }

    private boolean isMultiPersonType(Field<?> field) {
        return PersonHandle.class.equals(field.getComponentType());
    }

    private String createExpandQueryForField(Field<?> field) {
        // Branch order matters: attachments and the affected-item field are matched before the
        // multi-value test, so they get their own expansions. Multi-value links and persons expand
        // related_id and its config_id through the relationship, while single-valued ones expand
        // their own property. For example, a single link named owner yields owner, and a multi
        // link over relationship R yields R($expand=related_id($expand=config_id)).
        if (isAttachmentType(field)) {
            return MessageFormat.format("{0}($expand=related_id,created_by_id)",
                    field.getPropertyChecked(InnovatorFieldProperties.RELATIONSHIP_NAME));
        } else if (isAffectedItemType(field)) {
            // convertAffectedItemType later reads the @odata.type entry of these two expanded
            // objects.
            return "affected_id($select=itemtype),new_item_id($select=itemtype)";
        } else if (field.isMultiValue()) {
            return MessageFormat.format("{0}($expand=related_id($expand=config_id))",
                    field.getPropertyChecked(InnovatorFieldProperties.RELATIONSHIP_NAME));
        } else {
            return field.getPropertyChecked(InnovatorFieldProperties.FIELD_NAME);
        }
    }

    private boolean isAttachmentType(Field<?> field) {
        return Attachment.class.equals(field.getComponentType());
    }

    private boolean isAffectedItemType(Field<?> field) {
        return InnovatorListAffectedItemTypeOptionsOperation.AFFECTED_ITEM_TYPE_FIELD.equals(field);
    }

    private String selectionQuery(ArtifactHandle handle, String url) {
        String fieldNames = getFieldNamesToRetrieve(handle);
        if (canUseFieldSelection(fieldNames, url)) {
            return "&$select=" + fieldNames;
        } else {
            return "";
        }
    }

    private String getFieldNamesToRetrieve(ArtifactHandle handle) {
        ArrayList<String> fieldNames = new ArrayList<>();
        // id is always listed first, so the item keeps the id that convertLocation reads with
        // getIdChecked even when $select applies.
        fieldNames.add("id");
        // Fields the profile does not retrieve, or that have no Innovator field name, are left
        // out; the collector appends to the existing list.
        getWorkingCopy(handle).getSchema().getFields().stream()
                .filter(profile::shouldRetrieve)
                .filter(f -> f.hasProperty(InnovatorFieldProperties.FIELD_NAME))
                .map(f -> f.getProperty(InnovatorFieldProperties.FIELD_NAME))
                .collect(Collectors.toCollection(() -> fieldNames));
        return String.join(",", fieldNames);
    }

    private ArtifactWorkingCopy getWorkingCopy(ArtifactHandle handle) {
        // A fresh working copy is made only to reach the schema for the handle's type, and
        // expandQuery and getFieldNamesToRetrieve each build their own.
        return newArtifactWorkingCopy(newArtifactSchemaScope().setAttribute(ArtifactFields.TYPE, getType(handle)));
    }

    private ValueWithLabel getType(ArtifactHandle handle) {
        return handle.getAttributeChecked(ArtifactFields.TYPE);
    }

    private boolean canUseFieldSelection(String fieldNames, String url) {
        // The size is counted in UTF-8 bytes; at 2000 or more no $select is sent, so the server
        // returns its default set of properties.
        return (fieldNames + url).getBytes(StandardCharsets.UTF_8).length < 2000;
    }

    private Artifact convert(ValueWithLabel type, InnovatorItem item) {
        // The generic converter fills the working copy first, and the location and affected-item
        // type are set on top of it afterwards.
        ArtifactWorkingCopy workingCopy = convertToWorkingCopy(item, type);
        convertLocation(workingCopy, type.getId(), item);
        convertAffectedItemType(workingCopy, type, item);
        return workingCopy.toArtifact();
    }

    private ArtifactWorkingCopy convertToWorkingCopy(InnovatorItem item, ValueWithLabel type) {
        ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(newArtifactSchemaScope()
                .setAttribute(ArtifactFields.TYPE, type));
        new InnovatorToEntityConverter(conversions.forEntity(workingCopy), item, workingCopy).convert();
        return workingCopy;
    }

    private void convertLocation(ArtifactWorkingCopy workingCopy, String type, InnovatorItem item) {
        String location = InnovatorArtifactLocationBuilder.buildLocation(
                repository.getNormalizedLocation(), type, item.getIdChecked());
        workingCopy.setAttribute(ArtifactFields.LOCATION, URI.create(location));
    }

    private void convertAffectedItemType(ArtifactWorkingCopy workingCopy, ValueWithLabel type, InnovatorItem item) {
        // Only items of the affected-item type get this field. affected_id wins over new_item_id,
        // and when neither map has an @odata.type entry the field is left as the converter set it.
        if (InnovatorTypes.AFFECTED_ITEM.getType().equals(type)) {
            Map<String, String> affectedId = item.getAttributeAsMap("affected_id");
            Map<String, String> newItemId = item.getAttributeAsMap("new_item_id");
            if (affectedId != null && affectedId.get(AFFECTED_ITEM_TYPE_KEY) != null) {
                setAffectedItemType(workingCopy, affectedId);
            } else if (newItemId != null && newItemId.get(AFFECTED_ITEM_TYPE_KEY) != null) {
                setAffectedItemType(workingCopy, newItemId);
            }
        }
    }

    private void setAffectedItemType(ArtifactWorkingCopy workingCopy, Map<String, String> affectedId) {
        workingCopy.setAttribute(InnovatorListAffectedItemTypeOptionsOperation.AFFECTED_ITEM_TYPE_FIELD,
                getTypeOption(affectedId));
    }

    private ValueWithLabel getTypeOption(Map<String, String> id) {
        // The first character is dropped, which strips the '#' that OData puts before type names,
        // so #Part becomes Part.
        return ValueWithLabel.create(id.get(AFFECTED_ITEM_TYPE_KEY).substring(1));
    }
}
