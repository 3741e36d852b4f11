/*
 * Defines a single built-in card model, "leankit.oem.card". It reuses the common built-in fields
 * and adds three fields built locally with the Fields builders: a multi-value tags field and two
 * date fields. PRIORITY is the only field given fixed options.
 */
package com.selvovo.internal.hub.product.built.in.models;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.BuiltInArtifactModels;
import com.selvovo.hub.artifactmodel.EntityModelOptions;

import java.util.Date;
import java.util.List;

public class PlanviewBuiltInArtifactModels {
	private static final Field<String> FORMATTED_ID = BuiltInModels.formattedId().create();
	private static final Field<String> SUMMARY = BuiltInModels.summary()//
			.label("Title/Summary") //
			.create();
	private static final Field<RichText> DESCRIPTION = BuiltInModels.description().create();
	/**
	 * No Options entry is registered for TAGS in CARD_MODEL. Only PRIORITY has one.
	 */
	private static final Field<List<ValueWithLabel>> TAGS = Fields.newMultiValueWithLabelField()//
			.identity("tags")//
			.label("Tags")//
			.acceptsNewValues()//
			.create();
	private static final Field<ValueWithLabel> PRIORITY = BuiltInModels.priority().create();
	private static final Options PRIORITY_OPTIONS = BuiltInModels.createOptions("Critical", "High", "Normal", "Low");
	private static final Field<Date> PLANNED_START = Fields.newDateField()//
			.identity("planned-start")//
			.label("Planned Start")//
			.create();
	private static final Field<Date> PLANNED_FINISH = Fields.newDateField()//
			.identity("planned-finish")//
			.label("Planned Finish")//
			.create();

	/**
	 * The arguments after the options form the model's schema, in the order given. PRIORITY has to
	 * be in this list as well as in the options map for its option list to belong to a field of
	 * the model.
	 */
	private static final ArtifactModel CARD_MODEL = BuiltInModels.createArtifactModel(//
			"leankit.oem.card",//
			"Leankit Card", //
			EntityModelOptions.create(
					ImmutableMap.of((Field) PRIORITY, PRIORITY_OPTIONS)),//
			FORMATTED_ID, //
			SUMMARY, //
			DESCRIPTION, //
			TAGS,//
			PRIORITY, //
			PLANNED_START,//
			PLANNED_FINISH//
	);

	/**
	 * Each call wraps the same CARD_MODEL instance, which is built once at class initialization.
	 */
	public static BuiltInArtifactModels create() {
		return BuiltInModels.createModel(CARD_MODEL);
	}

	private PlanviewBuiltInArtifactModels() {
	}

}
