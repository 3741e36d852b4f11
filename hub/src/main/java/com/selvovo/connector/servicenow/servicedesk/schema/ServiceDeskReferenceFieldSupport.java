package com.selvovo.connector.servicenow.servicedesk.schema;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.servicenow.servicedesk.convert.fields.ReferenceFieldDescriptor;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskFieldMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A class to determine supported options for reference fields on a
 * table/artifact type. A reference field is either fully supported or
 * supported as lightweight, based on the comma separated column name lists
 * configured on the repository and on a default set of referenced tables.
 * A column in the lightweight list overrides the same column in the full
 * support list.
 */
public class ServiceDeskReferenceFieldSupport {

	/**
	 * Columns that reference these tables are treated as lightweight unless they are listed for
	 * full support.
	 */
	private static final Set<String> DEFAULT_LIGHTWEIGHT_REFERENCE_SUPPORT = ImmutableSet.of("cmdb_ci", "sys_user",
			"sc_cat_item", "sys_user_group");

	private final ArtifactRepository repository;

	public ServiceDeskReferenceFieldSupport(ArtifactRepository repository) {
		this.repository = repository;
	}

	public boolean isSupported(ServiceDeskFieldMetadata metadata) {
		// A field name listed for full support is enough, whatever its type. Otherwise the
		// lightweight rules decide.
		return getFullySupportedReferenceFields().contains(metadata.getName())
				|| isSupportedAsLightweight(metadata);
	}

	public boolean isSupportedAsLightweight(ServiceDeskFieldMetadata metadata) {
		// Throws IllegalStateException unless the metadata describes a reference column.
		Preconditions.checkState("reference".equals(metadata.getType()));
		return isSupportedAsLightweight(metadata.getReference(), metadata.getName());
	}

	public boolean isSupportedAsLightweight(Field<?> field) {
		ReferenceFieldDescriptor descriptor = new ReferenceFieldDescriptor(field);
		if (descriptor.isReferenceField()) {
			return isSupportedAsLightweight(descriptor.getReferenceTable(), descriptor.getReferenceFieldName());
		} else {
			// If not a reference field, then not lightweight
			return false;
		}
	}

	private boolean isSupportedAsLightweight(@Nullable String referenceTable, @Nullable String referenceField) {
		// Precedence is A || (B && C). A column listed as lightweight always wins. A default table
		// counts only when the column is not listed for full support. For example, with "company"
		// in both lists, company is lightweight, because the full list drops it first.
		return getLightweightReferenceFields().contains(referenceField) || (DEFAULT_LIGHTWEIGHT_REFERENCE_SUPPORT.contains(
				referenceTable)) && (!getFullySupportedReferenceFields().contains(referenceField));
	}

	private List<String> getLightweightReferenceFields() {
		String referenceNames = repository.getAttribute(ServiceDeskRepositorySchema.LIGHTWEIGHT_SUPPORTED_REFERENCE_NAMES);
		return parseToList(referenceNames);
	}

	/**
	 * The full-support list minus any names also in the lightweight list. This is how the
	 * lightweight list overrides the full list.
	 */
	private List<String> getFullySupportedReferenceFields() {
		// Currently, the full reference field support does not include the
		// simple field support
		String fullySupportedReferenceNames = repository.getAttribute(
				ServiceDeskRepositorySchema.FULLY_SUPPORTED_REFERENCE_NAMES);
		List<String> fields = parseToList(fullySupportedReferenceNames);
		fields.removeAll(getLightweightReferenceFields());
		return fields;
	}

	/**
	 * A null attribute gives an empty list. For example, "a,,b ,c" gives [a, b, c]. A new
	 * ArrayList is returned so that callers may remove entries.
	 */
	private List<String> parseToList(@Nullable String referenceNames) {
		return new ArrayList<>(Splitter.on(",")
				.omitEmptyStrings()
				.trimResults()
				.splitToList(Strings.nullToEmpty(referenceNames)));
	}

}
