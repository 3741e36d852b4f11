/*
 * Declares two built-in models, a requirement and a defect, from fields created once as static
 * constants and shared by both. Both models offer the same three priority options. Only the defect
 * model adds a status field, with four status options. create wraps the same two model instances
 * in a new BuiltInArtifactModels on each call.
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

public class JamaBuiltInArtifactModels {

	private static final Field<String> FORMATTED_ID = BuiltInModels.formattedId().create();

	/**
	 * The summary smart field gets a custom label here, and both models reuse it.
	 */
	private static final Field<String> SUMMARY = BuiltInModels.summary().label("Name/Summary").create();

	private static final Field<RichText> DESCRIPTION = BuiltInModels.description().create();

	private static final Field<ValueWithLabel> PRIORITY = BuiltInModels.priority().create();

	private static final Field<ValueWithLabel> STATUS = BuiltInModels.status().create();

	/**
	 * A single Options instance backs the priority field in both models.
	 */
	private static final Options PRIORITY_OPTIONS = BuiltInModels.createOptions("High", "Medium", "Low");

	private static final ArtifactModel REQUIREMENT_MODEL = BuiltInModels.createArtifactModel("jama.oem.requirement",
			"Jama Requirement",
			EntityModelOptions.create(ImmutableMap.of(PRIORITY, PRIORITY_OPTIONS)),
			FORMATTED_ID,
			SUMMARY,
			DESCRIPTION,
			PRIORITY);

	/**
	 * Argument order sets the schema order: formatted id, summary, description, priority, then
	 * status.
	 */
	private static final ArtifactModel DEFECT_MODEL = BuiltInModels.createArtifactModel("jama.oem.defect",
			"Jama Defect",
			EntityModelOptions.create(ImmutableMap.of(PRIORITY,
					PRIORITY_OPTIONS,
					STATUS,
					BuiltInModels.createOptions("Draft", "Approved", "Completed", "Rejected"))),
			FORMATTED_ID,
			SUMMARY,
			DESCRIPTION,
			PRIORITY,
			STATUS);

	public static BuiltInArtifactModels create() {
		return BuiltInModels.createModel(REQUIREMENT_MODEL, DEFECT_MODEL);
	}

	private JamaBuiltInArtifactModels() {
	}

}
