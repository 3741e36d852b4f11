/*
 * Creates partly configured field builders for RequisitePro fields, so callers can finish them
 * with readOnly() or other settings before create(). The public overloads add a dependsOn link,
 * giving a chain in which type depends on project, view depends on type, and package depends on
 * project.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProTypes;

public class RequisiteProFieldBuilders {

    public static ValueWithLabelFieldBuilder createProject() {
        return Fields.newValueWithLabelField().mapsTo(RequisiteProFieldTemplates.PROJECT).required();
    }

    /**
     * The private no-argument form is reached only through this overload, so every type builder
     * from this class depends on a project field.
     */
    public static ValueWithLabelFieldBuilder createType(Field<ValueWithLabel> project) {
        return createType().dependsOn(project);
    }

    private static ValueWithLabelFieldBuilder createType() {
        return Fields.newValueWithLabelField().mapsTo(RequisiteProFieldTemplates.TYPE).required();
    }

    public static ValueWithLabelFieldBuilder createView(Field<ValueWithLabel> type) {
        return createView().dependsOn(type);
    }

    private static ValueWithLabelFieldBuilder createView() {
        // View and Package have no field template, so their identity and label are set directly
        // instead of through mapsTo.
        return Fields.newValueWithLabelField().identity("View").label("View").required();
    }

    public static ValueWithLabelFieldBuilder createPackage(Field<ValueWithLabel> project) {
        return createPackage().dependsOn(project);
    }

    private static ValueWithLabelFieldBuilder createPackage() {
        return Fields.newValueWithLabelField().identity("Package").label("Package").required();
    }

    public static ValueWithLabelFieldBuilder createRecursive() {
        return Fields.newValueWithLabelField().identity("Recursive").label("Recursive")
                .description("Set to false to search only for requirements from the selected package, set to true to search nested packages as well.").required();
    }

    public static ArtifactLinkFieldBuilder createParentPackageLink() {
        // Maps to the standard parent-artifact field and is marked volatile when empty;
        // RequisiteProPackageFields builds both a read-only and a writable field from it.
        return Fields.newArtifactLinkField().mapsTo(ArtifactFields.PARENT_ARTIFACT).identity("ParentPackage")
                .label("Parent Package").volatility(Volatility.VOLATILE_WHEN_EMPTY);
    }

    public static ArtifactLinkFieldBuilder createPackageLink() {
        // Restricts link targets to artifacts whose Type attribute equals the package type id.
        return Fields.newArtifactLinkField().identity("$Package").label("Package")
                .requiresTargetAttributeValue(
                        RequisiteProFieldTemplates.TYPE, RequisiteProTypes.PACKAGE_TYPE.getId());
    }

    private RequisiteProFieldBuilders() {
        // Prevent instantiation
    }

}
