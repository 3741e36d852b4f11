package com.selvovo.connector.hp.nga;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.connector.hp.nga.HpNgaEntityType.HpNgaSupportedEntityType;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.model.HpNgaTestSuiteLinkToTest;
import com.selvovo.connector.hp.nga.model.HpNgaTestSuiteLinkToTestCollection;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaTestSuiteLinkToTestUtil {

	private final RestClient client;

	private static final String TEST_SUITE_LINK_API_NAME = "test_suite";
	private static final String TEST_LINK_API_NAME = "test";

	/**
	 * Maps a link field to the entity type on the other end: link_to_test_suite resolves to "test"
	 * and link_to_test resolves to "test_suite".
	 */
	private static final Map<String, String> FIELD_TO_TARGET_TYPE = ImmutableMap
			.of(HpNgaFieldIdConstants.LINK_TO_TEST_SUITE, TEST_LINK_API_NAME,
					HpNgaFieldIdConstants.LINK_TO_TEST,
					TEST_SUITE_LINK_API_NAME);

	public HpNgaTestSuiteLinkToTestUtil(RestClient client) {
		this.client = client;
	}

	/**
	 * Existing links are fetched once, before any change, and both the create and delete steps
	 * work from that snapshot. Targets already linked are skipped, and links whose target is
	 * absent from targets are deleted. An empty target list removes every link that has an
	 * end of the target type.
	 */
	public void updateLinks(Entity entity, List<ArtifactHandle> targets) {
		List<HpNgaTestSuiteLinkToTest> existingTestLinks = getExistingTestLinks(entity);

		createTestSuiteLinkToTestEntities(entity, targets, existingTestLinks);

		deleteRemovedTestSuiteLinkToTestEntities(targets, existingTestLinks, getTargetEntryType(entity));
	}

	/**
	 * retrieve existing links with test suite id or test id same as in the
	 * passed entity
	 */
	private List<HpNgaTestSuiteLinkToTest> getExistingTestLinks(Entity entity) {

		// Selects both ends of each link and filters on the side matching the entity's own type,
		// by the entity's id.
		String url = new HpNgaQueryUrlBuilder(
				HpNgaUrlBuilder.buildTestSuiteLinkToTestCollectionUrl())
				.select(HpNgaSupportedEntityType.TEST_SUITE.getId(),
						TEST_LINK_API_NAME)
				.addNestedQuery(getQueryTypeKey(entity),
						entity.getAttributeChecked(HpNgaFields.ID)).toUrl();
		return client.doGet(url, HpNgaTestSuiteLinkToTestCollection.class)
				.getEntities();
	}

	private String getQueryTypeKey(Entity entity) {
		// Only a TEST_SUITE entity queries by the "test_suite" key; every other type queries by
		// "test".
		return getEntityType(entity).equals(HpNgaSupportedEntityType.TEST_SUITE) ? TEST_SUITE_LINK_API_NAME
				: TEST_LINK_API_NAME;

	}

	private void createTestSuiteLinkToTestEntities(Entity entity,
			List<ArtifactHandle> targets,
			List<HpNgaTestSuiteLinkToTest> existingTestLinks) {
		List<HpNgaEntity> newTestLinks = createNewTestLinks(entity, targets,
				existingTestLinks);

		// Skips the POST when there is nothing new, so an unchanged target list sends no create
		// request.
		if (!newTestLinks.isEmpty()) {
			HpNgaEntityCollection testSuiteLinkToTestCollection = new HpNgaEntityCollection();
			testSuiteLinkToTestCollection.setEntities(newTestLinks);
			client.doPost(
					HpNgaUrlBuilder.buildTestSuiteLinkToTestCollectionUrl(),
					HpNgaEntityCollection.class,
					testSuiteLinkToTestCollection);
		}

	}

	private List<HpNgaEntity> createNewTestLinks(Entity entity,
			List<ArtifactHandle> targets,
			List<HpNgaTestSuiteLinkToTest> existingTestLinks) {
		// The existing ids list is rebuilt for every target, so the cost grows with targets times
		// existing links.
		return targets
				.stream()
				.filter(target -> shouldUpdateLink(
						getExistingTestLinkIds(existingTestLinks, getTargetEntryType(entity)), target))
				.map(target -> createLinkToAdd(entity, target))
				.collect(Collectors.toList());
	}

	private List<String> getExistingTestLinkIds(
			List<HpNgaTestSuiteLinkToTest> existingTestLinks, String targetType) {
		// Reads the end of each link that matches targetType. Links with no such end, or with an
		// end that has no id, are dropped.
		return existingTestLinks
				.stream()
				.map(link -> getTargetEntity(link, targetType))
				.filter(Objects::nonNull).map(HpNgaEntity::getId)
				.filter(Objects::nonNull).collect(Collectors.toList());
	}

	private boolean shouldUpdateLink(List<String> existingTestLinkIds,
			ArtifactHandle target) {
		return !existingTestLinkIds.contains(getTargetId(target));
	}

	private HpNgaEntity createLinkToAdd(Entity entity, ArtifactHandle target) {
		HpNgaEntity linkToAdd = new HpNgaEntity();
		linkToAdd.setAttributes(createLinkEntry(entity, target));
		return linkToAdd;
	}

	private Map<String, Object> createLinkEntry(Entity entity,
			ArtifactHandle target) {
		Map<String, Object> linkEntry = new HashMap<String, Object>();
		// A link entry has two keys, one per end. The entity goes under its own side's key and the
		// target under the opposite one; for example, a test suite source gives {test_suite:
		// source, test: target}.
		linkEntry.put(getSourceEntryType(entity), setEntryAttributes(entity));
		linkEntry.put(getTargetEntryType(entity),
				setEntryAttributes(Preconditions.checkNotNull(target)));
		return linkEntry;
	}

	private String getSourceEntryType(Entity entity) {
		if (getEntityType(entity).equals(HpNgaSupportedEntityType.TEST_SUITE)) {
			return TEST_SUITE_LINK_API_NAME;
		}
		return TEST_LINK_API_NAME;
	}

	private String getTargetEntryType(Entity entity) {
		if (getEntityType(entity).equals(HpNgaSupportedEntityType.TEST_SUITE)) {
			return TEST_LINK_API_NAME;
		}
		return TEST_SUITE_LINK_API_NAME;
	}

	private HpNgaSupportedEntityType getEntityType(Entity entity) {
		return HpNgaSupportedEntityType
				.fromValueWithLabel(entity
						.getAttributeChecked(ArtifactFields.TYPE));
	}

	/**
	 * Builds the reference for one link end. "type" is the base type stored on the ENTITY option
	 * and "subtype" is its id; for example, a manual test gives type "test" and subtype
	 * "test_manual".
	 */
	public static Map<String, Object> setEntryAttributes(Entity entity) {
		Map<String, Object> entryAttributes = new HashMap<String, Object>();
		entryAttributes.put(
				HpNgaFieldIdConstants.TYPE,
				entity
						.getAttributeChecked(HpNgaFields.ENTITY)
						.getProperty("prop.option.base-entity"));
		entryAttributes.put(
				HpNgaFieldIdConstants.SUBTYPE,
				entity
						.getAttributeChecked(HpNgaFields.ENTITY).getId());
		entryAttributes.put(HpNgaFieldIdConstants.ID,
				entity.getAttributeChecked(HpNgaFields.ID));
		return entryAttributes;
	}

	private void deleteRemovedTestSuiteLinkToTestEntities(
			List<ArtifactHandle> targets,
			List<HpNgaTestSuiteLinkToTest> existingTestLinks, String targetType) {

		List<String> removedTestLinkIds = getRemovedTestLinkIds(targets,
				existingTestLinks, targetType);

		// The DELETE is only issued when there is something to remove, and it targets link ids,
		// not test or suite ids.
		if (!removedTestLinkIds.isEmpty()) {
			String path = new HpNgaQueryUrlBuilder(
					HpNgaUrlBuilder.buildTestSuiteLinkToTestCollectionUrl())
					.addQueryIn(HpNgaFieldIdConstants.ID, removedTestLinkIds)
					.toUrl();
			client.createDelete(path).execute(Void.class);
		}
	}

	private List<String> getRemovedTestLinkIds(List<ArtifactHandle> targets,
			List<HpNgaTestSuiteLinkToTest> existingTestLinks, String targetType) {
		return existingTestLinks
				.stream()
				.filter(link -> shouldRemoveLink(getTargetIds(targets), link, targetType))
				.map(HpNgaTestSuiteLinkToTest::getId)
				.collect(Collectors.toList());
	}

	private List<String> getTargetIds(List<ArtifactHandle> targets) {
		return targets
				.stream()
				.map(this::getTargetId)
				.collect(Collectors.toList());
	}

	private String getTargetId(ArtifactHandle target) {
		return target.getAttributeChecked(HpNgaFields.ID);
	}

	private boolean shouldRemoveLink(List<String> targetIds,
			HpNgaTestSuiteLinkToTest existingTestLink, String targetType) {
		// As when collecting ids, only the end matching targetType is compared. A link without
		// that end is never removed.
		HpNgaEntity idOfLinkTarget = getTargetEntity(existingTestLink, targetType);
		return idOfLinkTarget != null
				&& !targetIds.contains(idOfLinkTarget.getId());
	}

	/**
	 * Retrieve the HpNgaEntity of type matching fieldId: if the field is of
	 * type link_to_test_suite, the corresponding entity type will be test
	 * otherwise it will be test_suite
	 * 
	 * @param testSuiteLinkToTestId
	 *            id of the test suite link to test entity
	 * @param fieldId
	 *            id of the link field
	 * @return the corresponding HpNgaEntity of the id and type corresponding to
	 *         the fieldId
	 */
	public @Nullable HpNgaEntity getCorrespondingTestTypeEntity(
			String testSuiteLinkToTestId, String fieldId) {
		String baseUrl = HpNgaUrlBuilder
				.buildTestSuiteLinkToTestEntityUrl(Preconditions
						.checkNotNull(testSuiteLinkToTestId));
		HpNgaTestSuiteLinkToTest testSuiteLinkToTestEntity = client.doGet(
				new HpNgaQueryUrlBuilder(baseUrl).select(
						TEST_SUITE_LINK_API_NAME, TEST_LINK_API_NAME).toUrl(),
				HpNgaTestSuiteLinkToTest.class);

		// An unrecognised fieldId maps to null, which falls through to the test suite end.
		String targetType = FIELD_TO_TARGET_TYPE.get(fieldId);
		return getTargetEntity(testSuiteLinkToTestEntity, targetType);
	}

	private @Nullable HpNgaEntity getTargetEntity(
			HpNgaTestSuiteLinkToTest testSuiteLinkToTestEntity, String targetType) {
		// Only "test" picks the test end; any other value, null included, returns the test suite.
		return TEST_LINK_API_NAME.equals(targetType)? testSuiteLinkToTestEntity.getTest()
				: testSuiteLinkToTestEntity.getTestSuite();
	}

}
