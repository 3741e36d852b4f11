/*
 * Holds the fixed field definitions that the Remedy schemas share: string templates used as
 * mapping keys, and ready-built Field constants. Many fields carry SYNTHETIC through
 * RemedyFieldProperties. Several name the source attribute they come from through DERIVED_FROM,
 * such as FORMATTED_ID from "ID" and REVISION from "Last_Modified_Date". The customer and
 * task-parent variants are finished from shared builders in RemedyFieldBuilders. The private
 * constructor blocks instances, so every member is used statically.
 */
package com.selvovo.connector.bmc.remedy.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;
import java.util.Collection;
import java.util.List;

public class RemedyArtifactFields {
    private RemedyArtifactFields() {}

    /**
     * Each template passes the same text as both arguments; ID and INSTANCE_ID below map through
     * two of them.
     */
    public static final FieldTemplate<String> ID_TEMPLATE = FieldTemplate.newFieldTemplate("ID", "ID");
    public static final FieldTemplate<String> REQUEST_ID_TEMPLATE = FieldTemplate.newFieldTemplate("Request ID", "Request ID");
    public static final FieldTemplate<String> INSTANCE_ID_TEMPLATE = FieldTemplate.newFieldTemplate("InstanceId", "InstanceId");
    public static final FieldTemplate<String> OWNER_ORGANIZATION_TEMPLATE = FieldTemplate.newFieldTemplate("OwnerOrganization", "OwnerOrganization");
    public static final FieldTemplate<String> OWNER_COMPANY_TEMPLATE = FieldTemplate.newFieldTemplate("OwnerCompany", "OwnerCompany");
    public static final FieldTemplate<String> SUPPORT_ORGANIZATION_TEMPLATE = FieldTemplate.newFieldTemplate("SupportOrganization", "SupportOrganization");
    public static final FieldTemplate<String> SUPPORT_COMPANY_TEMPLATE = FieldTemplate.newFieldTemplate("SupportCompany", "SupportCompany");
    
    /**
     * Read-only and synthetic, and it also requires attachment content to be non-empty, which no
     * other field here does.
     */
    public static final Field<List<Attachment>> ATTACHMENTS = Fields.newAttachmentsField().identity("attachments")
            .readOnly()
            .property(RemedyFieldProperties.SYNTHETIC, Boolean.TRUE)
            .nonEmptyContent()
            .create();
    /**
     * Synthetic like ATTACHMENTS but not marked readOnly, so comments stay writable.
     */
    public static final Field<List<Comment>> COMMENTS = Fields.newCommentsField().identity("comments")
            .property(RemedyFieldProperties.SYNTHETIC, Boolean.TRUE)
            .create();
    /**
     * Required and read-only, with its value derived from the "ID" attribute rather than read
     * under its own name.
     */
    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .identity("Formatted_Id")
            .required()
            .readOnly()
            .property(RemedyFieldProperties.DERIVED_FROM, "ID")
            .property(RemedyFieldProperties.SYNTHETIC, Boolean.TRUE)
            .create();
    /**
     * Unlike FORMATTED_ID, it maps through the local ID_TEMPLATE and is not marked synthetic.
     */
    public static final Field<String> ID = Fields.newStringField().mapsTo(ID_TEMPLATE).identity("ID").required()
            .readOnly()
            .withLineBreaks().create();
    /**
     * Synthetic, with its revision derived from "Last_Modified_Date".
     */
    public static final Field<Revision> REVISION = Fields.newRevisionField().identity("Revision")
            .property(RemedyFieldProperties.DERIVED_FROM, "Last_Modified_Date")
            .property(RemedyFieldProperties.SYNTHETIC, Boolean.TRUE).create();

    public static final Field<String> SUMMARY = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).identity("Summary").required().withLineBreaks()
            .create();
    /**
     * Read-only here, whereas the TYPE in RemedyArtifactSchemaScope has the same identity and
     * mapping but can be set.
     */
    public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).identity("type")
            .required()
            .readOnly()
            .property(RemedyFieldProperties.SYNTHETIC, Boolean.TRUE)
            .create();
    /**
     * Accepts only http or https URIs, with no fragment part.
     */
    public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(ArtifactFields.LOCATION).urlWithSchemes("http", "https")
            .required()
            .readOnly()
            .withoutFragment()
            .property(RemedyFieldProperties.SYNTHETIC, Boolean.TRUE)
            .create();
    
    public static final Field<String> PERSON_ID = Fields.newStringField().identity("Person_ID").label("Person_ID")
            .readOnly()
            .withLineBreaks().create();
    
    public static final Field<String> INSTANCE_ID = Fields.newStringField().mapsTo(INSTANCE_ID_TEMPLATE).create();

    /**
     * Both customer variants start from the shared builder through copy(); one adds required and
     * the other adds readOnly.
     */
    public static final Field<PersonHandle> CUSTOMER = RemedyFieldBuilders.CUSTOMER_BUILDER.copy().required().create();
    public static final Field<PersonHandle> CUSTOMER_READONLY = RemedyFieldBuilders.CUSTOMER_BUILDER.copy().readOnly().create();
    
    public static final Field<ArtifactLink> TASK_PARENT = RemedyFieldBuilders.TASK_PARENT_BUILDER.copy().required().create();
    /**
     * The read-only variant is still required, so a parent link must exist even though it cannot
     * be edited.
     */
    public static final Field<ArtifactLink> TASK_PARENT_READONLY = RemedyFieldBuilders.TASK_PARENT_BUILDER.copy().required().readOnly().create();

    /**
     * Lists six fields, and each of them carries SYNTHETIC=TRUE. It has to stay below those
     * declarations, because static initializers run in order, and an earlier position would hand
     * nulls to ImmutableList.of, which rejects null.
     */
    public static final Collection<Field<?>> SPECIAL_FIELDS = ImmutableList.of(RemedyArtifactFields.FORMATTED_ID,
            RemedyArtifactFields.REVISION, RemedyArtifactFields.TYPE, RemedyArtifactFields.COMMENTS,
            RemedyArtifactFields.ATTACHMENTS, RemedyArtifactFields.LOCATION);

}
