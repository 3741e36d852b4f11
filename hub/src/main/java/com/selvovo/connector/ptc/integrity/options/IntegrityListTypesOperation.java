/*
 * Lists the Integrity item types usable for the type field. listOptions sends a 'types' command
 * and then fetches each returned type's details through IntegrityTypeInfoRetriever, one request
 * per type. Only types whose typeClass is set and is not shareditem, and whose testRole is none,
 * are kept. Each kept type becomes an option with its name as both id and label, a role property,
 * and a container tag for segment types. Names containing 'mks solution' are then removed, and the
 * options are sorted by label.
 */
package com.selvovo.connector.ptc.integrity.options;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.connector.ptc.integrity.crud.IntegrityTypeInfoRetriever;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityRoleType;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;
import com.selvovo.connector.ptc.integrity.soap.IntegritySoapFaultException;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides possible values for the type field.
 */
public class IntegrityListTypesOperation extends ListFieldOptionsOperation {

	@Inject
	private SoapClient client;

	@Inject
	private ArtifactRepository repository;

	private static final Logger LOGGER = LoggerFactory.getLogger(IntegrityListTypesOperation.class);

	/**
	 * Created with the operation and reused for every per-type lookup in listOptions.
	 */
	private final IntegrityTypeInfoRetriever typeRetriever = new IntegrityTypeInfoRetriever();
	
	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		IntegrityCommandRequest request = IntegrityCommandBuilder.newIntegrityCommandBuilder(repository, "types")
				.create();
		IntegrityWorkItemsResponse response = client.doCall("/2009/Generic/",
				IntegrityWorkItemsResponse.class, request);
		// Order matters here. toValueWithLabel returns null for unnamed, unreadable or excluded
		// types, so nulls are removed before isSupportedType reads the id.
		return response.getWorkItems().stream()
				.map(this::toValueWithLabel)
				.filter(Objects::nonNull)
				.filter(this::isSupportedType)
				.collect(Collectors.toList());
	}

	@VisibleForTesting
	@Nullable
	ValueWithLabel toValueWithLabel(IntegrityWorkItem workItem) {
		// A work item without a name cannot be looked up, so it yields no option.
		String name = workItem.getName();
		if (name == null) {
			return null;
		}
		return createValueWithLabelFromRetrievedType(name);
	}

	private @Nullable ValueWithLabel createValueWithLabelFromRetrievedType(String name) {
		IntegrityWorkItem type = null;
		try {
			type = retrieveTypeInfo(name);
		} catch (IntegritySoapFaultException e) {
			LOGGER.debug("Could not retrieve type data for " + name
					+ ". Ensure user has sufficient permissions for type. Error message: " + e.getMessage(), e);
			return null;
		}
		return buildValueWithLabel(name, type);
	}

	@Nullable
	IntegrityWorkItem retrieveTypeInfo(String name) {
		return typeRetriever.getTypeInfo(client, repository, name);
	}

	private @Nullable ValueWithLabel buildValueWithLabel(String name, @Nullable IntegrityWorkItem type) {
		if (type != null) {
			String documentRole = type.getStringValue("typeClass");
			String testManagementRole = type.getStringValue("testRole");
			// All three conditions must hold: typeClass is present, it is not 'shareditem', and
			// testRole is exactly 'none'; a missing testRole fails the check. For example,
			// typeClass 'segment' with testRole 'none' passes, while the same type with testRole
			// 'test' is dropped.
			if (documentRole != null && !"shareditem".equals(documentRole) &&
					"none".equals(testManagementRole)) {
				ValueWithLabelBuilder typeBuilder = ValueWithLabel.builder()
						.label(name)
						.id(name)
						.property("role", documentRole);
				Optional<IntegrityRoleType> roleType = IntegrityRoleType.fromString(documentRole);
				// Only a typeClass that parses to SEGMENT adds the container tag. Other or unknown
				// role strings still produce an option, just without the tag.
				if (roleType.isPresent() && IntegrityRoleType.SEGMENT.equals(roleType.get())) {
					typeBuilder.tag(StandardOptionTags.CONTAINER_TYPE);
				}
				return typeBuilder.create();
			}
		}
		return null;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// Types are sorted by label, unlike the other option operations in this package.
		return OptionsOrdering.byLabel();
	}

	private boolean isSupportedType(ValueWithLabel type) {
		// Lowercases the id with a fixed English locale so the check does not depend on
		// locale-specific case rules. An id such as 'MKS Solution Item' is therefore excluded.
		return !type.getId().toLowerCase(Locale.ENGLISH).contains("mks solution");
	}
}
