/*
 * Declares the requirement schema as shared static Field constants, each built once at class
 * initialisation through a Fields builder chain that ends in create(). Each chain sets a
 * `$`-prefixed identity and a display label, and may add constraints such as readOnly, required,
 * maxLength or allowed URL schemes. Several fields are tied through mapsTo to the common
 * ArtifactFields: summary, description, created, modified, creator, parent and location. The
 * subrequirements list is marked with the child-artifacts semantics instead.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class RequisiteProRequirementFields extends RequisiteProFields {

	/**
	 * Private so the class serves only as a holder of constants and is never instantiated.
	 */
	private RequisiteProRequirementFields() {
	}

	public static final Field<Long> NUMBER = Fields.newLongField().identity("$Number").label("Number").readOnly()
			.create();
	public static final Field<String> TAG_PREFIX = Fields.newStringField().identity("$TagPrefix").label("Tag Prefix")
			.readOnly().create();
	public static final Field<String> TAG = Fields.newStringField().identity("$Tag").label("Tag").required().readOnly()
			.create();
	/**
	 * Maps to the common summary field and is capped at 128 characters, so longer summaries must
	 * be shortened before they are written.
	 */
	public static final Field<String> FULL_NAME = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY)
			.identity("$FullName").label("Full Name").maxLength(128).required().create();
	/**
	 * Capped at 4000 characters and may keep line breaks, unlike the single-line string fields.
	 */
	public static final Field<String> FULL_TEXT = Fields.newStringField().mapsTo(ArtifactFields.DESCRIPTION)
			.identity("$FullText").label("Full Text").maxLength(4000).withLineBreaks().create();
	public static final Field<Date> CREATION_DATE_TIME = Fields.newDateTimeField()
			.mapsTo(ArtifactFields.CREATED).identity("$CreationDateTime").label("Creation Date Time").readOnly()
			.create();
	public static final Field<Date> VERSION_DATE_TIME = Fields.newDateTimeField()
			.mapsTo(ArtifactFields.MODIFIED).identity("$VersionDateTime").label("Version Date Time").readOnly()
			.create();
	public static final Field<String> VERSION_LABEL = Fields.newStringField().identity("$VersionLabel")
			.label("Version Label").maxLength(50).readOnly().create();
	public static final Field<Revision> VERSION_NUMBER = Fields.newRevisionField().identity("$VersionNumber")
			.label("Version Number").readOnly().create();
	/**
	 * The version user, not a separate creator value, is what fills the common CREATOR field.
	 */
	public static final Field<PersonHandle> VERSION_USER = Fields.newPersonHandleField()
			.mapsTo(ArtifactFields.CREATOR).identity("$VersionUser").label("Version User").readOnly().create();
	public static final Field<Boolean> HAS_RICH_TEXT = Fields.newBooleanField().identity("$HasRichText")
			.label("Has Rich Text").readOnly().create();
	public static final Field<Boolean> HAS_CHILDREN = Fields.newBooleanField().identity("$HasChildren")
			.label("Has Children").readOnly().create();
	/**
	 * Built from its own createPackageLink() call and made read-only, for use where the package is
	 * only reported.
	 */
	public static final Field<ArtifactLink> PACKAGE = RequisiteProFieldBuilders.createPackageLink().readOnly().create();
	/**
	 * A second createPackageLink() call without readOnly, so this variant stays writable and can
	 * set the package when a requirement is created.
	 */
	public static final Field<ArtifactLink> PACKAGE_CREATION = RequisiteProFieldBuilders.createPackageLink().create();
	public static final Field<List<ArtifactLink>> TRACED_FROM = Fields.newMultiValueArtifactLinkField().identity(
			"$TracedFrom").label("Traced From").readOnly().create();
	public static final Field<List<ArtifactLink>> TRACED_TO = Fields.newMultiValueArtifactLinkField().identity(
			"$TracedTo").label("Traced To").readOnly().create();
	public static final Field<ArtifactLink> PARENT_REQUIREMENT = Fields.newArtifactLinkField()
			.identity("$ParentRequirement").label("Parent Requirement").readOnly().create();

	/**
	 * Unlike PARENT_REQUIREMENT, this link is the one mapped to the common PARENT_ARTIFACT field.
	 */
	public static final Field<ArtifactLink> PARENT = Fields.newArtifactLinkField().identity("$Parent")
			.label("Parent").mapsTo(ArtifactFields.PARENT_ARTIFACT).readOnly().create();
	/**
	 * Required and read-only, and only http or https URIs are accepted as values.
	 */
	public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(ArtifactFields.LOCATION)
			.identity("$Location").label("Location").readOnly().required().urlWithSchemes("http", "https").create();
	
	/**
	 * The identity is "$Subrequirements" even though the constant is named CHILD_REQUIREMENTS, so
	 * server data must use that key.
	 */
	public static final Field<List<ArtifactLink>> CHILD_REQUIREMENTS = Fields.newMultiValueArtifactLinkField()
			.semantics(StandardFieldSemantics.CHILD_ARTIFACTS).identity("$Subrequirements").label("Subrequirements")
			.readOnly().create();
}
