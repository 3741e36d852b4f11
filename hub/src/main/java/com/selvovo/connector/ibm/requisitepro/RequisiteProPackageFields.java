/*
 * Declares the fields of a RequisitePro package artifact on top of the inherited project, type,
 * key and formatted-id fields.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Revision;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class RequisiteProPackageFields extends RequisiteProFields {

    public static final Field<String> DESCRIPTION = Fields.newStringField().mapsTo(ArtifactFields.DESCRIPTION).identity("Description")
            .label("Description").withLineBreaks().maxLength(RequisiteProConstants.DESCRIPTION_MAX_LENGTH).create();

    /**
     * The limit counts UTF-8 bytes, so a name of 64 two-byte characters already reaches 128. The
     * illegal set includes '/', which is the PACKAGE_SEPARATOR, plus comma, backslash, colon,
     * semicolon, angle brackets, equals sign, period and tab.
     */
    public static final Field<String> NAME = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).identity("Name").label("Name")
            .maxLengthInBytes(RequisiteProConstants.NAME_MAX_LENGTH, StandardCharsets.UTF_8).illegalCharacters(",\\/:;<>=.\t").required()
            .create();

    public static final Field<ArtifactLink> PARENT_PACKAGE = RequisiteProFieldBuilders.createParentPackageLink()
            .readOnly().create();

    /**
     * Built from the same builder as PARENT_PACKAGE but without readOnly(), so it can be written.
     */
    public static final Field<ArtifactLink> PARENT_PACKAGE_CREATION = RequisiteProFieldBuilders.createParentPackageLink()
            .create();

    public static final Field<Revision> REVISION = Fields.newRevisionField().identity("Revision").label("Revision")
            .required().readOnly().create();

    /**
     * Multi-valued and read-only, and tagged with the child-artifacts semantics rather than mapped
     * to a standard field.
     */
    public static final Field<List<ArtifactLink>> CHILD_PACKAGES = Fields.newMultiValueArtifactLinkField()
            .semantics(StandardFieldSemantics.CHILD_ARTIFACTS).identity("Packages").label("Packages").readOnly()
            .create();

    private RequisiteProPackageFields() {
        // Prevent instantiation
    }

}
