/*
 * Defines two built-in vulnerability models, DAST and SAST. Both have the same four fields. RATING
 * is built from the priority builder with a different label, and both models attach the same
 * RATING_OPTIONS instance to it.
 */
package com.selvovo.internal.hub.product.built.in.models;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.BuiltInArtifactModels;
import com.selvovo.hub.artifactmodel.EntityModelOptions;

/**
 * built-in models for WhiteHat DAST and SAST vulnerabilities
 */
public class WhiteHatBuiltinArtifactModels {

	private static final Field<String> FORMATTED_ID = BuiltInModels.formattedId().create();
	private static final Field<String> SUMMARY = BuiltInModels.summary()//
			.label("Name/Summary") //
			.create();

	private static final Field<RichText> DESCRIPTION = BuiltInModels.description().create();
	/**
	 * This field reuses the priority builder, so only its label changes. Its option list is
	 * defined separately in RATING_OPTIONS.
	 */
	private static final Field<ValueWithLabel> RATING = BuiltInModels.priority() //
			.label("Rating/Priority") //
			.create();
	/**
	 * The values run from least to most severe. The Planview priority list runs the other way.
	 */
	private static final Options RATING_OPTIONS = BuiltInModels.createOptions("Low", "Medium", "High", "Critical");

	/**
	 * SAST_MODEL declares the same fields and options; only its identity and label differ.
	 */
	private static final ArtifactModel DAST_MODEL = BuiltInModels.createArtifactModel(
			"whitehat.oem.dast.vulnerability", "DAST Vulnerability",
			EntityModelOptions.create(
					ImmutableMap.of((Field) RATING, RATING_OPTIONS)),
			FORMATTED_ID, SUMMARY, DESCRIPTION, RATING);

	private static final ArtifactModel SAST_MODEL = BuiltInModels.createArtifactModel(
			"whitehat.oem.sast.vulnerability", "SAST Vulnerability",
			EntityModelOptions.create(
					ImmutableMap.of((Field) RATING, RATING_OPTIONS)),
			FORMATTED_ID, SUMMARY, DESCRIPTION, RATING);

	/**
	 * Both models are returned in one BuiltInArtifactModels result, built once at class
	 * initialization.
	 */
	public static BuiltInArtifactModels create() {
		return BuiltInModels.createModel(DAST_MODEL, SAST_MODEL);
	}

	private WhiteHatBuiltinArtifactModels() {
	}

}
