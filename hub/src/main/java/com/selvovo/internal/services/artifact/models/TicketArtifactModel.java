/*
 * Builds the ticket artifact model: the common fields with impact and urgency picklist fields and
 * hierarchy links, plus an options map for severity, priority, status and urgency. Severity,
 * priority and status take the shared defaults, while urgency takes its own three-value list. All
 * of it goes to createStandardModel under the ID constant.
 */
package com.selvovo.internal.services.artifact.models;

import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.*;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;

import java.util.Map;

public class TicketArtifactModel {

	public static final String ID = "com.selvovo.artifacts.model.sli.ticket";

	/**
	 * Left out of options(), so unlike URGENCY this field has no option list in this model.
	 */
	private static final Field<ValueWithLabel> IMPACT = newValueWithLabelField("Impact").create();

	private static final Field<ValueWithLabel> URGENCY = newValueWithLabelField("Urgency").create();

	private static final Field<ValueWithLabel> SEVERITY = newSeverityField().create();

	private static final Field<ValueWithLabel> PRIORITY = newPriorityField().create();

	private static final Field<ValueWithLabel> STATUS = newStatusField().create();

	/**
	 * Three levels, High, Medium and Low, attached only to URGENCY.
	 */
	private static final Options URGENCY_OPTIONS = createOptions("High", "Medium", "Low");

	public static ArtifactModel create() {
		return createStandardModel(ID, "Ticket", schema(), options());
	}

	private static Schema schema() {

		return Schemas.schemaWithFields(
		newFormattedIdField().create(), newSummaryField().create(), newDescriptionField().create(),

		SEVERITY,

		PRIORITY,

		STATUS,

		IMPACT,

		URGENCY,

		newCreatedByField().create(),

		newModifiedByField().create(),

		newOwnerField().create(),

		newCreatedField().create(),

		newModifiedField().create(),

		newUrlField().create(),

		newBlockedByField().create(),

		newParentField().create(),

		newChildrenField().create(),

		newRelatedField().create()

		);
	}

	/**
	 * Four entries; the order of the puts becomes the iteration order of the built map, and a
	 * repeated key makes build() throw.
	 */
	private static Map<Field<?>, Options> options() {
		ImmutableMap.Builder<Field<?>, Options> builder = ImmutableMap.builder();

		builder.put(SEVERITY, Options.create(defaultSeverityOptions()));
		builder.put(PRIORITY, Options.create(defaultPriorityOptions()));
		builder.put(STATUS, Options.create(defaultStatusOptions()));
		builder.put(URGENCY, URGENCY_OPTIONS);

		return builder.build();
	}

	private TicketArtifactModel() {
	}

}
