/*
 * Converts between a collection map of linked entities, with its data list and total_count, and a
 * list of artifact links whose targets are built by the injected handle builder. For each entry
 * the builder receives the source entity's shared space and workspace, then the id and an ENTITY
 * option for the type, before it is asked to create the target. For fields named link_to_test or
 * link_to_test_suite, each id is first resolved to its corresponding test entity through
 * HpNgaTestSuiteLinkToTestUtil, and entries that do not resolve are left out.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.hp.nga.HpNgaTestSuiteLinkToTestUtil;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaMultiArtifactLinkConverter
		implements ToEntityValueConverter<Map<String, Object>, List<ArtifactLink>>,
		ToModelValueConverter<List<ArtifactLink>, Map<String, Object>> {
	@Inject
	private RestClient restClient;

	@VisibleForTesting
	@Inject
	protected ArtifactOptionsProvider options;

	@VisibleForTesting
	@Inject
	protected ArtifactHandleBuilder handleBuilder;

	/**
	 * Field identities whose link ids must be resolved to a test entity before a handle is built.
	 */
	private static final Set<String> LINK_TO_TEST_AND_TEST_SUITE_TYPES = ImmutableSet.of("link_to_test",
			"link_to_test_suite");

	/**
	 * @param values
	 *            In the format 'data': [{'id': 'ID_OF_FIRST_LINKED_ENTITY', 'type':
	 *            'ENTITY_TYPE_OF_FIRST_LINKED_ENTITY'},...], 'total_count': 'NUM_LINKED_ENTITIES'
	 */
	@Override
	@Nullable
	public List<ArtifactLink> toEntityValue(Entity entity, Field<List<ArtifactLink>> field,
			Map<String, Object> values) {

		@SuppressWarnings("unchecked")
		List<Map<String, String>> links = (List<Map<String, String>>) values.get("data");

		List<ArtifactLink> artifactLinks = new ArrayList<>();
		for (Map<String, String> link : links) {
			handleBuilder.setAttribute(HpNgaFields.SHARED_SPACE,
					entity.getAttributeChecked(HpNgaFields.SHARED_SPACE));
			handleBuilder.setAttribute(HpNgaFieldTemplates.ORIGINAL_WORKSPACE,
					entity.getAttributeChecked(HpNgaFields.WORKSPACE));

			String entityId = link.get("id");
			String entityType = link.get("type");

			if (LINK_TO_TEST_AND_TEST_SUITE_TYPES.contains(field.getIdentity())) {
				HpNgaTestSuiteLinkToTestUtil testSuiteLinkToTestUtil = new HpNgaTestSuiteLinkToTestUtil(restClient);
				HpNgaEntity targetTestEntity = testSuiteLinkToTestUtil.getCorrespondingTestTypeEntity(entityId,
						field.getIdentity());
				// A skipped entry leaves shared space and workspace on the builder, but the next
				// entry sets all four attributes again before create.
				if (targetTestEntity == null || targetTestEntity.getId() == null || targetTestEntity.getType() == null) {
					// An unresolved test link is skipped; the other links are still
					// converted.
					continue;
				} else {
					entityId = targetTestEntity.getId();
					entityType = targetTestEntity.getType();
				}
			}

			handleBuilder.setAttribute(HpNgaFields.ID, entityId);
			// A type missing from the map fails here with the message Type not found. Resolved
			// test entities always carry a type, since entries with a null type were skipped
			// above.
			handleBuilder.setAttribute(ArtifactFields.TYPE, options.getOptions(entity, HpNgaFields.ENTITY)
					.getOrCreateById(Preconditions.checkNotNull(entityType, "Type not found")));

			artifactLinks.add(ArtifactLink.create(handleBuilder.create()));
		}
		return artifactLinks;
	}

	@Override
	@Nullable
	public Map<String, Object> toModelValue(Entity entity, Field<List<ArtifactLink>> field,
			List<ArtifactLink> values) {
		Map<String, Object> entityCollection = new HashMap<>();
		List<Map<String, Object>> links = new ArrayList<>();
		for (ArtifactLink link : values) {
			links.add(HpNgaTestSuiteLinkToTestUtil.setEntryAttributes(link.getTarget()));
		}
		entityCollection.put("data", links);
		// total_count equals the number of data entries, one per input link.
		entityCollection.put("total_count", links.size());
		return entityCollection;
	}
}
