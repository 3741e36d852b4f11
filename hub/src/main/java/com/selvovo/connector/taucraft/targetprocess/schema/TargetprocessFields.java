/*
 * Fixed Field instances that are built once at class load from Fields and the
 * TargetprocessFieldBuilders presets, then created immediately. PROCESS is declared above PROJECT
 * because static fields initialize in textual order and PROJECT passes PROCESS to dependsOn.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

/**
 * Collection of standard Targetprocess fields.
 */
public final class TargetprocessFields {

	/**
	 * Same 0 to Integer.MAX_VALUE range as Int32 fields from the builder creator, but also
	 * required and read-only.
	 */
	public static final Field<Long> ID = Fields.newLongField().required().readOnly().minValue(0L)
			.maxValue(TargetprocessFieldBuilderCreator.LONG_MAX_VALUE).mapsTo(TargetprocessFieldTemplates.ID).create();

	public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
			.required().readOnly().create();

	public static final Field<String> NAME = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).identity("Name")
			.label("Name").maxLength(255).required().create();

	public static final Field<ValueWithLabel> PROCESS = TargetprocessFieldBuilders.newProcess().create();

	/**
	 * The newType preset is made read-only here, while the legacy schema scope leaves its copy
	 * writable.
	 */
	public static final Field<ValueWithLabel> TYPE = TargetprocessFieldBuilders.newType().readOnly().create();

	public static final Field<ValueWithLabel> PROJECT = TargetprocessFieldBuilders.newProject().readOnly()
			.dependsOn(PROCESS).create();

	public static final Field<Revision> REVISION = Fields.newRevisionField().create();

	public static final Field<List<Comment>> COMMENTS = Fields.newCommentsField().mapsTo(ArtifactFields.COMMENTS)
			.label("Comments").identity("Comments").create();

	/**
	 * Has no mapsTo, so it is identified only by "SourceType" and labelled "Source".
	 */
	public static final Field<ValueWithLabel> SOURCE_TYPE = Fields.newValueWithLabelField().label("Source")
			.identity("SourceType").requiredIfNonEmpty().create();

	/**
	 * hide default constructor as this type provides a collection of constants
	 */
	private TargetprocessFields() {
	}

}
