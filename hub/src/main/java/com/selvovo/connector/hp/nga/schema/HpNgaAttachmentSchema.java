/*
 * Describes stored attachments. It starts from the base schema of the superclass and adds a
 * read-only size field only when the repository state reports that attachments have a size. Every
 * static field here is read-only except the version stamp. Shared space, workspace, creation time,
 * ID, last modified, location and name are required.
 */
package com.selvovo.connector.hp.nga.schema;

import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getSharedSpaceBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getWorkspaceBuilder;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositoryStateRetriever;

import java.net.URI;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class HpNgaAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

	@Inject
	private RepositoryStateProvider provider;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		List<Field<?>> fields = super.defineSchema(scope);

		// The check runs on every call, so whether size appears follows the repository state at
		// that moment rather than an earlier result.
		if (HpNgaRepositoryStateRetriever.attachmentSizeFieldExists(provider)) {
			fields.add(size());
		}

		return fields;
	}

	/**
	 * Built on each call instead of being held as a constant, because it belongs to the schema
	 * only when the check above passes.
	 */
	private static Field<Long> size() {
		return Fields.newLongField().mapsTo(AttachmentFields.SIZE).identity("size").readOnly().create();
	}

	public static final Field<ValueWithLabel> SHARED_SPACE = getSharedSpaceBuilder()
			.required()
			.readOnly()
			.create();

	/**
	 * Depends on SHARED_SPACE, which is declared above it, so the two declarations must keep this
	 * order.
	 */
	public static final Field<ValueWithLabel> WORKSPACE = getWorkspaceBuilder()
			.dependsOn(SHARED_SPACE)
			.required()
			.readOnly()
			.create();

	public static final Field<Date> CREATION_TIME = HpNgaAttachmentFields.creationTime().required().readOnly().create();

	public static final Field<String> DESCRIPTION = HpNgaAttachmentFields.description().readOnly().create();

	public static final Field<String> ID = Fields.newStringField()
			.mapsTo(AttachmentFields.ID)
			.identity("id")
			.required()
			.readOnly()
			.create();

	/**
	 * Sets no mapsTo entry from AttachmentFields, unlike ID, location and name.
	 */
	public static final Field<Date> LAST_MODIFIED = Fields.newDateTimeField()
			.identity("last_modified")
			.label("Last Modified")
			.required()
			.readOnly()
			.create();

	/**
	 * Carries the PROP_IS_SYNTHETIC property and sets no identity, unlike ID, name and last
	 * modified.
	 */
	public static final Field<URI> LOCATION = Fields.newUriField()
			.mapsTo(AttachmentFields.LOCATION)
			.required()
			.readOnly()
			.property(HpNgaFieldProperties.PROP_IS_SYNTHETIC, true)
			.create();

	public static final Field<String> NAME = HpNgaAttachmentFields.name().readOnly().create();

	/**
	 * The only field here that is left both writeable and optional.
	 */
	public static final Field<Revision> VERSION_STAMP = Fields.newRevisionField()
			.identity("version_stamp")
			.label("Version Stamp")
			.create();

	public static final Field<PersonHandle> AUTHOR = HpNgaAttachmentFields.creator().readOnly().create();
}
