/*
 * Turns a list of linked entities into container links that point at test suites. Each link with
 * an id is resolved to a test suite through HpNgaTestSuiteLinkToTestUtil, using the field's
 * identity. A resolved suite becomes a ContainerLink whose target handle carries the owning
 * entity's shared space and workspace, the test-suite type and the suite id. The injected handle
 * builder is state shared across calls: convertOntoHandle fills its attributes and
 * handleBuilder.create() then consumes them, so those two steps must stay in that order.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.HpNgaTestSuiteLinkToTestUtil;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts test suite link tests list to multi container link with container test suite 
 */
public class HpNgaMultiContainerLinkConverter implements
		ToEntityValueConverter<List<HpNgaEntity>, List<ContainerLink>> {

	@Inject
	private RestClient restClient;
	@Inject
	private ArtifactHandleBuilder handleBuilder;

	@Override
	@Nullable
	public List<ContainerLink> toEntityValue(Entity entity, Field<List<ContainerLink>> field, List<HpNgaEntity> links) {
		// Links without an id are filtered out first, because getTargetTestSuiteId calls
		// getIdChecked on each link. Unresolved links come back as null and are removed, so the
		// result never holds nulls. An empty input list gives an empty list.
		return links.stream()
				.filter(this::isValid)
				.map(link -> toContainerLink(link, entity, field))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	private boolean isValid(HpNgaEntity link) {
		return link.getId() != null;
	}

	@Nullable
	private ContainerLink toContainerLink(HpNgaEntity link, Entity entity, Field<List<ContainerLink>> field) {
		final HpNgaEntity targetTestSuite = getTargetTestSuiteId(field, link);
		// A missing suite and a suite without an id both yield null, so such links drop out of the
		// result.
		if (targetTestSuite != null && targetTestSuite.getId() != null) {
			convertOntoHandle(entity, targetTestSuite.getIdChecked());
			// A suite with no name gets an empty summary rather than null.
			return ContainerLink.newBuilder().summary(Strings.nullToEmpty(targetTestSuite.getName())).target(handleBuilder.create()).create();
		}

		return null;
	}

	private void convertOntoHandle(Entity entity, String targetTestSuiteId) {
		handleBuilder.setAttribute(HpNgaFields.SHARED_SPACE, entity.getAttributeChecked(HpNgaFields.SHARED_SPACE));
		// The entity's current workspace is stored under ORIGINAL_WORKSPACE on the handle, not
		// under the workspace key.
		handleBuilder.setAttribute(HpNgaFieldTemplates.ORIGINAL_WORKSPACE, entity.getAttributeChecked(HpNgaFields.WORKSPACE));
		handleBuilder.setAttribute(ArtifactFields.TYPE, HpNgaEntityType.HpNgaSupportedEntityType.TEST_SUITE.toValueWithLabel());
		handleBuilder.setAttribute(HpNgaFields.ID, targetTestSuiteId);
	}

	@Nullable
	private HpNgaEntity getTargetTestSuiteId(Field<List<ContainerLink>> field, HpNgaEntity link) {
		// A new helper is built on every call with the injected REST client. It returns the whole
		// suite entity, not just its id.
		return new HpNgaTestSuiteLinkToTestUtil(restClient).getCorrespondingTestTypeEntity(link.getIdChecked(), field.getIdentity());
	}

}
