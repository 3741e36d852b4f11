/*
 * Builds the JamaItem that is sent to Jama to create or update an item, based on an ArtifactDelta.
 * For a create, every schema field of the delta's artifact goes through addProperty. For an
 * update, the builder starts from a copy of the stored item: its identity, type, location and
 * name, plus its writable field values. Only the delta's changed fields are then added on top.
 * Both paths then set the parent id when the hierarchy helper reports a parent change. They also
 * set the child item type, taken from the artifact itself when its type label is "Set", or from
 * the linked set item fetched over REST.
 */
package com.selvovo.connector.jama.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.EntityDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.jama.containment.JamaContainmentHierarchyHelper;
import com.selvovo.connector.jama.crud.rest.JamaRestRetrieveItemOperation;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.model.rest.JamaRestTestStep;
import com.selvovo.connector.jama.schema.JamaArtifactSchemaScope;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;
import com.selvovo.connector.jama.schema.JamaFields;
import com.selvovo.connector.jama.schema.JamaSchemaRetriever;
import com.selvovo.connector.jama.schema.JamaTestStepFields;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JamaItemBuilder {
    /**
     * Taken once from the delta in the constructor; schema, attribute and set lookups all read
     * from it.
     */
    private final Artifact artifact;

    private final ArtifactDelta delta;

    /**
     * Asked for the value to write one field at a time; the builder never passes it an artifact or
     * delta.
     */
    private final ToModelValueConversion conversion;

    /**
     * Used only to fetch the linked set item when the child item type comes from the set field.
     */
    private final RestClient restClient;

    private final JamaContainmentHierarchyHelper hierarchyHelper;

    public JamaItemBuilder(ArtifactDelta delta, ToModelValueConversion conversion, RestClient restClient) {
        // Uses a default hierarchy helper; the package-private constructor below lets tests inject
        // one.
        this(delta, conversion, restClient, new JamaContainmentHierarchyHelper());
    }

    @VisibleForTesting
    JamaItemBuilder(ArtifactDelta delta, ToModelValueConversion conversion, RestClient restClient,
            JamaContainmentHierarchyHelper hierarchyHelper) {
        this.artifact = delta.toArtifact();
        this.delta = delta;
        this.conversion = conversion;
        this.restClient = restClient;
        this.hierarchyHelper = hierarchyHelper;
    }

    /**
     * Passes the whole schema rather than only the changed fields, so every non-excluded field is
     * written; excluded fields are dropped inside addProperty.
     */
    public JamaItem buildForCreate() {
        JamaItem item = new JamaItem();
        for (Field<?> field : artifact.getSchema().getFields()) {
            addProperty(item, field);
        }
        setParentIfChanged(item);
        setChildItemType(item);
        return item;
    }

    /**
     * Starts from the stored item so that unchanged writable values are sent back with the update,
     * then adds each changed field through addProperty.
     */
    public JamaItem buildForUpdate(JamaItem preExistingItem, ArtifactService service) {
        JamaItem item = copyJamaItemForUpdate(preExistingItem, service);
        for (Field<?> field : delta.getChangedFields()) {
            addProperty(item, field);
        }
        setParentIfChanged(item);
        setChildItemType(item);
        return item;
    }

    /**
     * The stored item with its own writable values only, for a PUT of an item other than the
     * delta's (a child that moves): none of the delta's changes apply to it.
     */
    public JamaItem buildCopyForUpdate(JamaItem preExistingItem, ArtifactService service) {
        return copyJamaItemForUpdate(preExistingItem, service);
    }

    private JamaItem copyJamaItemForUpdate(JamaItem preExistingItem, ArtifactService service) {
        JamaItem newItem = new JamaItem();
        populateNonPropertyValues(preExistingItem, newItem);
        addOriginalValuesForUpdatableFields(preExistingItem, newItem, service);
        return newItem;
    }

    /**
     * Only these six properties are copied; the item id, description and parent id are left unset
     * here.
     */
    private void populateNonPropertyValues(JamaItem preExistingItem, JamaItem item) {
        item.setGlobalId(preExistingItem.getGlobalId());
        item.setProjectId(preExistingItem.getProjectId());
        item.setItemTypeId(preExistingItem.getItemTypeId());
        item.setChildItemTypeId(preExistingItem.getChildItemTypeId());
        item.setLocation(preExistingItem.getLocation());
        item.setName(preExistingItem.getName());
    }

    private void addOriginalValuesForUpdatableFields(JamaItem preExistingItem, JamaItem item, ArtifactService service) {
        Map<String, Object> updatableFieldsMap = getValuesForUpdatableFields(preExistingItem, service);
        // The filtered map becomes the item's field values before any changed field is added.
        item.setFields(updatableFieldsMap);
    }

    private Map<String, Object> getValuesForUpdatableFields(JamaItem preExistingItem, ArtifactService service) {
        // The schema is resolved for the stored item's type, not the delta's. The project comes
        // from the artifact, and the TYPE option is looked up by the stored type id as a string:
        // type id 57 picks the option whose id is "57". Each stored key is kept only when
        // excludedField says no. checkNotNull throws a NullPointerException if the stored item has
        // no type id, and the result is a new HashMap of the kept keys and their stored values.
        Schema schema = service.getArtifactSchema(service.getArtifactSchemaScope()
                .setAttribute(JamaArtifactSchemaScope.PROJECT,
                        artifact.getAttribute(JamaArtifactSchemaScope.PROJECT))
                .setAttribute(JamaArtifactSchemaScope.TYPE, service.listOptions(artifact, JamaArtifactSchemaScope.TYPE)
                        .getValueByIdChecked(String.valueOf(preExistingItem.getItemTypeId()))));

        // remove non-writeable fields
        return preExistingItem.getFields().keySet().stream().filter(
                field -> !excludedField(field, Preconditions.checkNotNull(preExistingItem.getItemTypeId()), schema))
                .collect(HashMap::new, (map, writeableField) -> map.put(writeableField,
                        preExistingItem.getFields().get(writeableField)), HashMap::putAll);
    }

    /**
     * Strips the type suffix to find the schema field. Names that are not in the schema are
     * excluded only if they are in the standard read-only list; known fields follow the same rule
     * as addProperty.
     */
    private boolean excludedField(String jamaFieldName, long typeID, Schema schema) {
        String fieldName = getFieldName(jamaFieldName, typeID);
        Field<?> field = schema.getFieldByIdentity(fieldName);
        if (field == null) {
            return JamaSchemaRetriever.STANDARD_READONLY_FIELDS.contains(jamaFieldName);
        } else {
            return isExcludedField(field);
        }
    }

    private String getFieldName(String jamaFieldName, long typeID) {
        // The type id is passed as a String so that MessageFormat applies no number grouping. For
        // "priority$57" with type 57, "$57" is found at index 8, giving "priority". A name without
        // the suffix is returned unchanged.
        int index = jamaFieldName.indexOf(MessageFormat.format("${0}", String.valueOf(typeID)));
        return index == -1 ? jamaFieldName : jamaFieldName.substring(0, index);
    }

    @VisibleForTesting
    final void setParentIfChanged(JamaItem item) {
        // The cast throws ClassCastException if the delta is not an EntityDelta. When the parent
        // is unchanged or no parent field is found, parentId is left as it is.
        if (hierarchyHelper.hasParentChanged((EntityDelta) delta)) {
            Field<?> parentField = hierarchyHelper.getActualParentField(artifact);
            if (parentField != null) {
                item.setParentId(conversion.convertValueOf(parentField).to(Long.class));
            }
        }
    }

    /**
     * Excluded fields are skipped before anything is converted. Five standard fields map to item
     * properties, test steps become a typed list, and every other field becomes a JamaField.
     */
    private void addProperty(JamaItem item, Field<?> field) {
        if (isExcludedField(field)) {
            return;
        }

        // handle special fields
        if (JamaFields.NAME.equals(field)) {
            item.setName(conversion.convertValueOf(JamaFields.NAME).to(String.class));
        } else if (JamaFields.PROJECT.equals(field)) {
            item.setProjectId(conversion.convertValueOf(JamaFields.PROJECT).to(Long.class));
        } else if (JamaFields.TYPE.equals(field)) {
            item.setItemTypeId(conversion.convertValueOf(JamaFields.TYPE).to(Long.class));
        } else if (JamaFields.ID.equals(field)) {
            item.setId(conversion.convertValueOf(JamaFields.ID).to(Long.class));
        } else if (JamaFields.DESCRIPTION.equals(field)) {
            item.setDescription(conversion.convertValueOf(JamaFields.DESCRIPTION).to(String.class));
        } else if (JamaTestStepFields.TEST_STEP.equals(field)) {
            addPropertyTestStepToField(field, item);
        } else {
            addPropertyToField(field, item);
        }
    }

    /**
     * Test steps are converted as a list of JamaRestTestStep objects rather than strings.
     */
    private void addPropertyTestStepToField(Field<?> field, JamaItem item) {
        List<JamaRestTestStep> value = conversion.convertValueOf(field).toListOf(JamaRestTestStep.class);
        item.addTestStepField(value);
    }

    /**
     * A multi-valued field is converted to a string list and flagged multi-value. A single value
     * is wrapped in a one-element list, and because singletonList accepts null, an empty value is
     * sent as [null]. The field identity becomes the Jama field name.
     */
    protected void addPropertyToField(Field<?> field, JamaItem item) {
        JamaField jamaField = new JamaField();
        List<String> value;
        if (field.isMultiValue()) {
            value = conversion.convertValueOf(field).toListOf(String.class);
            jamaField.setMultiValue();
        } else {
           value = Collections.singletonList(conversion.convertValueOf(field).to(String.class));
        }
        // Guards against a null list from toListOf; a null single value already passes because it
        // sits inside a list.
        jamaField.setValues(Preconditions.checkNotNull(value));
        jamaField.setName(field.getIdentity());
        item.addField(jamaField);
    }

    /**
     * When neither source gives a value, the item's child type is left untouched, so an update
     * keeps the one copied from the stored item.
     */
    private void setChildItemType(JamaItem item) {
        Long childItemType = null;

        if (isSet()) {
            childItemType = getChildItemTypeFromArtifact();
        } else {
            // For items that are not sets, the child type comes from the set the artifact is
            // contained in, if that set field exists and has a value.
            Field<ContainerLink> setField = artifact.getSchema().getField(JamaFieldTemplates.SET);
            if (setField != null && !artifact.isAttributeEmpty(setField)) {
                childItemType = getChildItemTypeFromSetField(artifact.getAttributeChecked(setField), setField);
            }
        }

        if (childItemType != null) {
            item.setChildItemTypeId(childItemType);
        }
    }

    /**
     * Exact, case-sensitive match on the label of the artifact's type option.
     */
    private boolean isSet() {
        return "Set".equals(artifact.getAttributeChecked(ArtifactFields.TYPE).getLabel());
    }

    /**
     * Long.parseLong throws NumberFormatException if the option id is not numeric.
     */
    private Long getChildItemTypeFromArtifact() {
        return Long.parseLong(
                artifact.getAttributeChecked(JamaFieldTemplates.CHILD_ITEM_TYPE).getId());
    }

    /**
     * Fetches the set item by the target's Jama ID and uses its child item type. A missing target
     * or child type throws NullPointerException, and a set that is not found becomes a
     * ValidationException on the set field.
     */
    private Long getChildItemTypeFromSetField(ContainerLink set, Field<?> field) {
        try {
            ArtifactHandle target = Preconditions.checkNotNull(set.getTarget());
            JamaItem item = new JamaRestRetrieveItemOperation(restClient)
                    .getItemByIdWithoutVersion(target.getAttributeChecked(JamaFields.ID));
            return Preconditions.checkNotNull(item.getChildItemTypeId());
        } catch (ArtifactNotFoundException e) {
            throw asValidationException(set, field, e);
        }
    }

    /**
     * The error names the set by its summary and keeps the cause, attached to the given field.
     */
    private ValidationException asValidationException(ContainerLink set, Field<?> field, ArtifactNotFoundException e) {
        ValidationStatus status = new ValidationStatus();
        status.addError(MessageFormat.format("Set {0} not found.", set.getSummary()), e, field);
        return new ValidationException(status);
    }

    /**
     * Applies to both create and update. It excludes item URL, revision, link, comment and
     * attachment fields, ancestor fields, LINKS-template fields, and read-only fields that are not
     * required. A read-only required field is still written.
     */
    public static boolean isExcludedField(Field<?> field) {
        return JamaFields.ITEM_URL.equals(field) || JamaFields.REVISION.equals(field)
                || field.getComponentType() == ArtifactLink.class || field.getComponentType() == Comment.class
                || field.getComponentType() == Attachment.class
                || new JamaContainmentHierarchyHelper().isAncestorField(field)
                || JamaFieldTemplates.LINKS.equals(field.getFieldTemplate())
                || isReadOnlyNonRequiredField(field);
    }

    private static boolean isReadOnlyNonRequiredField(Field<?> field) {
        return field.isReadOnly() && !field.isRequired();
    }
}
