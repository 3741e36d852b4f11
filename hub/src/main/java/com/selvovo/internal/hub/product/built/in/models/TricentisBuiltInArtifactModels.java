/*
 * Defines two built-in models, a requirement and a defect. Both are built from the same three
 * field instances and both use empty EntityModelOptions, so neither has fixed option lists.
 * create() returns both together.
 */
package com.selvovo.internal.hub.product.built.in.models;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.BuiltInArtifactModels;
import com.selvovo.hub.artifactmodel.EntityModelOptions;

/**
 * built-in models for Tricentis TOSCA integration
 */
public class TricentisBuiltInArtifactModels {

	private static final Field<String> FORMATTED_ID = BuiltInModels.formattedId().create();
	private static final Field<String> SUMMARY = BuiltInModels.summary()//
			.label("Name/Summary") //
			.create();

	private static final Field<RichText> DESCRIPTION = BuiltInModels.description().create();

	/**
	 * This model and DEFECT_MODEL differ only in their identity and label strings.
	 */
	private static final ArtifactModel REQUIREMENT_MODEL = BuiltInModels.createArtifactModel(
			"tosca.oem.requirement", "Tosca Requirement",
			EntityModelOptions.create(), FORMATTED_ID, SUMMARY, DESCRIPTION);

	private static final ArtifactModel DEFECT_MODEL = BuiltInModels.createArtifactModel(
			"tosca.oem.defect", "Tosca Defect",
			EntityModelOptions.create(), FORMATTED_ID, SUMMARY, DESCRIPTION);

	/**
	 * Both models are passed in one call, so a single BuiltInArtifactModels result carries the
	 * requirement and the defect model.
	 */
	public static BuiltInArtifactModels create() {
		return BuiltInModels.createModel(REQUIREMENT_MODEL, DEFECT_MODEL);
	}

	private TricentisBuiltInArtifactModels() {
	}

}
