/*
 * Turns one fetched Tosca object into an artifact by filling a working copy and then snapshotting
 * it with toArtifact. Attribute and association values pass through the supplied conversion, which
 * picks the registered converter for each target field, while the formatted id, location and issue
 * type are set directly on the working copy. Each instance binds one object to one working copy.
 * The working copy must already hold the workspace, because the location is built from it.
 */
package com.selvovo.connector.tricentis.tosca.convert.values;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.model.ToscaObjectAssociation;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ToscaArtifactConverter {

    private final ArtifactRepository repository;
    private final ArtifactWorkingCopy workingCopy;
    private final ToscaObject toscaObject;
    private final ToEntityValueConversion conversion;


    public ToscaArtifactConverter(ArtifactRepository repository, ArtifactWorkingCopy workingCopy, ToscaObject toscaObject, ToEntityValueConversion conversion) {
        this.repository = repository;
        this.workingCopy = workingCopy;
        this.toscaObject = toscaObject;
        this.conversion = conversion;
    }

    public Artifact convert() {
        // Attributes are applied before associations, so when a name matches a field in both, the
        // association's value is applied last.
        setDynamicAttributes();
        setAssociations();
        workingCopy.setAttribute(ToscaFields.FORMATTED_ID, toscaObject.getUniqueId());
        workingCopy.setAttribute(ToscaFields.LOCATION, URI.create(UriUtil.replaceUriVariables("{location:unencoded}/{workspace}/object/{id}",
                repository.getNormalizedLocation(), workingCopy.getAttributeChecked(ToscaFieldTemplates.WORKSPACE).getId(), toscaObject.getUniqueId())));

        ToscaTypeEnum type = toscaObject.getType();
        // Only issues get an issue type, taken from their own Type attribute.
        if (type == ToscaTypeEnum.ISSUE) {
            workingCopy.setAttribute(ToscaFieldTemplates.ISSUE_TYPE, ValueWithLabel.create(retrieveTypePropertyName(toscaObject)));
        }

        if (attachmentsApplicable(type)) {
            conversion.convert(toscaObject.getAttachments()).applyTo(ArtifactFields.ATTACHMENTS);
        }

        // The same raw revision string feeds both revision fields.
        String revision = toscaObject.getAttributeRevision();
        conversion.convert(revision).applyTo(ToscaFields.ATTRIBUTE_REVISION);
        conversion.convert(revision).applyTo(ToscaFields.CONNECTOR_REVISION);

        return workingCopy.toArtifact();
    }

    private void setDynamicAttributes() {
        // Each attribute name is matched against schema field identities; names without a matching
        // field are skipped.
        for (Map.Entry<String, String> entry : toscaObject.getAttributesAsMap().entrySet()) {
            Field<?> field = workingCopy.getSchema().getFieldByIdentity(entry.getKey());
            if (field != null) {
                conversion.convert(entry.getValue()).applyTo(field);
            }
        }
    }

    private void setAssociations() {
        for (ToscaObjectAssociation association : toscaObject.getAssociations()) {
            // Items may mix kinds of objects, so only test step types are kept, and only when the
            // schema has a test-steps field.
            if (association.getName().equals("Items")) {
                if (workingCopy.getSchema().hasField(ToscaFields.TEST_STEPS)) {
                    List<ToscaObject> testSteps = association.getValue().stream()
                            .filter(item -> ToscaTypeEnum.TEST_STEP_TYPES.contains(item.getType()))
                            .collect(Collectors.toList());
                    conversion.convert(testSteps).applyTo(ToscaFields.TEST_STEPS);
                }
            } else if (association.getName().equals("TestStepLogsInRightOrder")) {
                if (workingCopy.getSchema().hasField(ToscaFields.TEST_STEP_LOGS)) {
                    conversion.convert(association.getValue()).applyTo(ToscaFields.TEST_STEP_LOGS);
                }
            } else {
                // Any other association is mapped by its name, the same way as a plain attribute.
                Field<?> field = workingCopy.getSchema().getFieldByIdentity(association.getName());
                if (field != null) {
                    conversion.convert(association.getValue()).applyTo(field);
                }
            }
        }
    }

    /**
     * Returns false for the seven folder, set, log and execution entry types listed, and true for
     * all others.
     */
    private boolean attachmentsApplicable(ToscaTypeEnum type) {
        if (type == ToscaTypeEnum.EXECUTION_TEST_CASE_LOG || type == ToscaTypeEnum.EXECUTION_ENTRY ||
                type == ToscaTypeEnum.TEST_CASE_FOLDER || type == ToscaTypeEnum.EXECUTION_LIST_FOLDER ||
                type == ToscaTypeEnum.COMPONENT_FOLDER ||
                type == ToscaTypeEnum.REQUIREMENT_SET || type == ToscaTypeEnum.TC_FOLDER) {
            return false;
        }
        return true;
    }


    private String retrieveTypePropertyName(ToscaObject object) {
        return object.getAttributesAsMap().get("Type");
    }

}
