/*
 * Builds the container-link field that places an artifact in a category, selected by the attribute
 * name IN_CATEGORY rather than by type. The link depends on the project field, is volatile while
 * empty, and carries the class name as a property.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.serena.dimensionsrm.SdrmConstants;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDef;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmCategoryAttributeToFieldConverter extends
        SdrmAbstractAttributeToFieldConverter<ContainerLink, ContainerLinkFieldBuilder> {
    public static final String CATEGORY_FIELD_NAME = "IN_CATEGORY";

    private final String className;

    public SdrmCategoryAttributeToFieldConverter(String className) {
        super();
        this.className = className;
    }

    @Override
    public boolean canConvert(@Nullable AttributeDef attr) {
        // This converter matches on name only and passes no type names to the base, so the base
        // type check is never used here. A null attribute throws NullPointerException.
        return CATEGORY_FIELD_NAME.equals(Preconditions.checkNotNull(attr).getName());
    }

    @Override
    public ContainerLinkFieldBuilder createBaseFieldBuilder(AttributeDef attr) {
        return createContainerLinkField(Preconditions.checkNotNull(attr));
    }

    private ContainerLinkFieldBuilder createContainerLinkField(AttributeDef attr) {
        // Constraints are applied here on the base builder, and createField applies them again
        // later.
        return applyAttributeConstraints(
                attr,
                Fields.newContainerLinkField().mapsTo(ArtifactFields.CONTAINER_COMPONENT).dependsOn(SdrmFields.PROJECT)
                        .volatility(Volatility.VOLATILE_WHEN_EMPTY).requiredIfNonEmpty()
                        .property(SdrmConstants.ATTRIBUTE_CLASS_NAME, className));
    }

}
