package com.selvovo.internal.hub.sync.services;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.SmartFields;
import com.selvovo.internal.connector.tasktop.sql.SqlConnector;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactHandleSchema;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * When the sync engine (029) takes a change it sees as the echo of one it made itself: deltas changing the same fields
 * to the same values, with links compared by the targets each delta adds and removes.
 */
class LogicalDeltaEquivalenceTest {

	/**
	 * Summary and status map to smart fields; the field deltas below change only these two and
	 * keep RELATED empty.
	 */
	private static final Field<String> SUMMARY = Fields.newStringField().mapsTo(SmartFields.SUMMARY).create();
	private static final Field<String> STATUS = Fields.newStringField().mapsTo(SmartFields.STATUS).create();
	/**
	 * Multi-value link field; its deltas are compared by the targets each one adds and removes,
	 * not by the whole list.
	 */
	private static final Field<List<ArtifactLink>> RELATED = Fields.newMultiValueArtifactLinkField().identity("related")
			.label("Related").create();
	private static final ArtifactModel MODEL = ArtifactModel.builder().id("task").name("Task")
			.artifactSchema(Schemas.schemaWithFields(ImmutableList.of(SUMMARY, STATUS, RELATED))).create();

	/**
	 * A connector and repository are needed only to build artifact handles as link targets.
	 */
	private static final ArtifactConnector CONNECTOR = ConnectorRegistry.builder().create().getConnector(SqlConnector.KIND);
	private static final ArtifactRepository REPOSITORY = ArtifactRepository.builder(CONNECTOR)
			.location("jdbc:derby:memory:links").create();

	private final LogicalArtifactDeltaEquivalencyComparator comparator = new LogicalArtifactDeltaEquivalencyComparator();

	@Test
	void deltasAreEquivalentWhenTheyChangeTheSameFieldsToTheSameValuesWhateverTheOriginals() {
		LogicalArtifactDelta renamed = delta(artifact("Old", "open"), artifact("New", "open"));

		// Only the changed values are compared: the originals Old and Older both end as New, so
		// the deltas match.
		assertThat(comparator.deltasAreEquivalent(renamed, delta(artifact("Older", "open"), artifact("New", "open"))))
				.isTrue();
		assertThat(comparator.deltasAreEquivalent(renamed, delta(artifact("Old", "open"), artifact("Newer", "open"))))
				.isFalse();
		// the same value, but another field changed too
		assertThat(comparator.deltasAreEquivalent(renamed, delta(artifact("Old", "open"), artifact("New", "done"))))
				.isFalse();
		// a field emptied on both sides counts as the same value
		assertThat(comparator.deltasAreEquivalent(delta(artifact("Old", "open"), artifact("Old", null)),
				delta(artifact("Old", "done"), artifact("Old", "")))).isTrue();
	}

	@Test
	void linkChangesAreEquivalentWhenTheyAddAndRemoveTheSameTargets() {
		// {1, 2} -> {2, 3} and {1} -> {3} both drop 1 and add 3
		LogicalArtifactDelta swap = delta(linked(1, 2), linked(2, 3));

		assertThat(comparator.deltasAreEquivalent(swap, delta(linked(1), linked(3)))).isTrue();
		// {} -> {3} adds 3 but drops nothing, unlike the swap, which also drops 1.
		assertThat(comparator.deltasAreEquivalent(swap, delta(linked(), linked(3)))).isFalse();
		// {1, 2} -> {2, 4} drops 1 but adds 4 instead of 3.
		assertThat(comparator.deltasAreEquivalent(swap, delta(linked(1, 2), linked(2, 4)))).isFalse();
		// Added and removed values come back as handles, not links; 2 is on both sides, so it is
		// in neither.
		assertThat(comparator.addedValues(swap, RELATED)).containsExactly(handle(3));
		assertThat(comparator.removedValues(swap, RELATED)).containsExactly(handle(1));
	}

	/**
	 * Takes the original first so calls read in order; LogicalArtifactDelta.create takes the
	 * changed artifact first.
	 */
	private static LogicalArtifactDelta delta(LogicalArtifact original, LogicalArtifact changed) {
		return LogicalArtifactDelta.create(changed, original);
	}

	/**
	 * RELATED is set empty so that only summary and status can differ between two such artifacts;
	 * a null status is used as an emptied field.
	 */
	private static LogicalArtifact artifact(String summary, String status) {
		return MODEL.createWorkingCopy().setAttribute(SUMMARY, summary).setAttribute(STATUS, status)
				.setAttribute(RELATED, ImmutableList.of()).toLogicalArtifact();
	}

	/**
	 * Summary is fixed and status left unset, so only RELATED differs. With no ids the link list
	 * is empty. Stream.of on the long array gives one element, which is flattened to its ids.
	 */
	private static LogicalArtifact linked(long... ids) {
		List<ArtifactLink> links = Stream.of(ids).flatMapToLong(java.util.Arrays::stream)
				.mapToObj(id -> ArtifactLink.create(handle(id))).collect(Collectors.toList());
		return MODEL.createWorkingCopy().setAttribute(SUMMARY, "Linked").setAttribute(RELATED, links)
				.toLogicalArtifact();
	}

	/**
	 * The assertions rely on handles built from the same id being equal; catalog, schema and table
	 * are the same for all.
	 */
	private static ArtifactHandle handle(long id) {
		return ArtifactHandle.builder(CONNECTOR, REPOSITORY)
				.setAttribute(SqlArtifactHandleSchema.CATALOG, SqlConnectorConstants.VALUE_NONE)
				.setAttribute(SqlArtifactHandleSchema.SCHEMA, ValueWithLabel.create("APP"))
				.setAttribute(SqlArtifactHandleSchema.TABLE, ValueWithLabel.create("TICKET"))
				.setAttribute(SqlArtifactHandleSchema.ID, id).create();
	}
}
