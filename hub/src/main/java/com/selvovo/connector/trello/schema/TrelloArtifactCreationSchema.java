/*
 * Lists the fields a new Trello artifact is created with. Most are the same field objects as in
 * TrelloArtifactSchema, so creation and the full schema share one definition for description, due
 * date, labels, list, position, name and members. Board and type are instead built here from
 * TrelloFieldBuilders and marked read-only.
 */
package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;
import java.util.List;

public class TrelloArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	/**
	 * Built here rather than taken from TrelloArtifactSchema, with read-only applied.
	 */
	public static final Field<ValueWithLabel> BOARD = TrelloFieldBuilders.board().readOnly().create();
	public static final Field<RichText> DESCRIPTION = TrelloArtifactSchema.DESCRIPTION;
	public static final Field<Date> DUE_DATE = TrelloArtifactSchema.DUE_DATE;
	public static final Field<List<ValueWithLabel>> LABELS = TrelloArtifactSchema.LABELS;
	public static final Field<ValueWithLabel> LIST = TrelloArtifactSchema.LIST;
	public static final Field<Double> POSITION = TrelloArtifactSchema.POSITION;
	public static final Field<String> NAME = TrelloArtifactSchema.NAME;
	public static final Field<List<PersonHandle>> MEMBERS = TrelloArtifactSchema.MEMBERS;
	/**
	 * Made read-only in the same way as the handle schema's type.
	 */
	public static final Field<ValueWithLabel> TYPE = TrelloFieldBuilders.type().readOnly().create();
}
