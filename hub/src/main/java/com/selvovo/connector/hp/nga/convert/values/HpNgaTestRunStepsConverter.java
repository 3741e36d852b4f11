/*
 * Builds the test steps of a run entity from a server query instead of from the passed map:
 * toEntityValue hands off to fetchAndConvertTestRunSteps, which fetches the run's run_step records
 * and turns each into a TestStep. Each record gets its own builder from newEmptyBuilder, seeded
 * with the entity's shared space and workspace, and is filled through the shared Conversions. The
 * injected builder, conversions and REST client are shared by all calls.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.google.inject.Inject;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;
import com.selvovo.connector.hp.nga.convert.HpNgaToEntityConverter;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;
import com.selvovo.connector.hp.nga.url.HpNgaOrderByDirection;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaTestRunStepsConverter implements
		ToEntityValueConverter<Map<String, Object>, List<TestStep>> {

	@Inject
	private TestStepBuilder builder;
	@Inject
	private Conversions conversions;
	@Inject
	private RestClient client;

	@Override
	@Nullable
	public List<TestStep> toEntityValue(Entity entity, Field<List<TestStep>> field, Map<String, Object> value) {
		return fetchAndConvertTestRunSteps(entity);
	}

	private List<TestStep> fetchAndConvertTestRunSteps(Entity entity) {
		// If the query returns no run steps, the result is an empty list.
		List<TestStep> testRunSteps = new ArrayList<>();
	
		// get models
		ValueWithLabel currentWorkspace = entity.getAttributeChecked(ArtifactFields.PROJECT);
		// The workspace is read once and used only to build the collection URL; each step's
		// workspace is read from the entity again in convertModelToTestStep.
		for (HpNgaEntity testRunStepModel : fetchTestRunStepModels(entity, currentWorkspace)  ) {
			testRunSteps.add(convertModelToTestStep(entity, testRunStepModel));
		}
		return testRunSteps;
	}

	/**
	 * Run steps of this run are queried in the entity's workspace, sorted by ascending id, so the
	 * returned list keeps the server's step order.
	 */
	private List<HpNgaEntity> fetchTestRunStepModels(Entity entity, ValueWithLabel currentWorkspace) {
		// The nested query keeps only run steps whose run id equals this entity's id, so for a run
		// with id 5 only steps of run 5 are returned.
		HpNgaQueryUrlBuilder urlBuilder = new HpNgaQueryUrlBuilder(HpNgaUrlBuilder.buildEntityCollectionUrl(currentWorkspace.getId(), "run_step"))
				.addNestedQuery("run", "id", entity.getAttributeChecked(HpNgaFieldTemplates.ID))
				.orderBy("id", HpNgaOrderByDirection.ASCENDING);
		// All run steps come from one GET request; no further pages are requested here.
		return client.doGet(urlBuilder.toUrl(), HpNgaEntityCollection.class).getEntities();
	}

	/**
	 * Shared space and workspace are set before conversion so that the nested converter can use
	 * them on the fresh builder.
	 */
	private TestStep convertModelToTestStep(Entity entity, HpNgaEntity model) {
		TestStepBuilder testStepBuilder = builder.newEmptyBuilder();
		testStepBuilder.setAttribute(HpNgaFields.SHARED_SPACE, entity.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE));
		testStepBuilder.setAttribute(HpNgaFields.WORKSPACE, entity.getAttributeChecked(ArtifactFields.PROJECT));

		// The conversion is bound to this step's own builder, so values written from the model
		// land on it and not on the shared injected builder.
		ToEntityValueConversion conversion = conversions.forEntity(testStepBuilder);
		HpNgaToEntityConverter<TestStepBuilder> converter = new HpNgaToEntityConverter<>(conversion, model, testStepBuilder);

		// The converter copies the model's fields into testStepBuilder; create() then builds the
		// TestStep from it.
		return converter.convert().create();
	}
}
