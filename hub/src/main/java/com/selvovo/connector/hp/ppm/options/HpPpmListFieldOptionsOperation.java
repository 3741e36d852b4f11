/*
 * Fetches a field's lookups over REST via HpPpmFieldDetailRetriever and turns them into options,
 * keeping server order. A second request in the legacy format is made when the first lookup has no
 * meaning value. Priority options are reversed before they are returned.
 */
package com.selvovo.connector.hp.ppm.options;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmLookup;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmLookupLegacy;
import com.selvovo.connector.hp.ppm.schema.HpPpmFieldDetailRetriever;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists the options of a field from its lookups, falling back to the legacy lookup format when the lookups carry no
 * meaning value.
 */
public class HpPpmListFieldOptionsOperation extends ListFieldOptionsOperation {
	@Inject
	private RestClient restClient;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		List<ValueWithLabel> results = listOptionsBasedOnVersion(field);
		FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
		// The server order is reversed only for the priority field, e.g. lookups A, B, C become C,
		// B, A; getOptionsOrdering returns none, so this order is what callers get.
		if (fieldTemplate != null && fieldTemplate.equals(ArtifactFields.PRIORITY)) {
			// Reverse for priority
			results = Lists.reverse(results);
		}
		return results;
	}

	private List<ValueWithLabel> listOptionsBasedOnVersion(Field<?> field) {
		List<HpPpmLookup> lookups = new HpPpmFieldDetailRetriever(restClient).getDetail(field).getLookups();
		// Only the first lookup is checked: a null or empty meaning value causes the whole list to
		// be fetched again in legacy form, and an empty lookup list skips the fallback and yields
		// no options.
		if (!lookups.isEmpty() && Strings.isNullOrEmpty(lookups.get(0).getMeaningValue())) {
			return handleLegacyLookups(field);
		}
		return ValueWithLabels.fromObjects(lookups);
	}

	private List<ValueWithLabel> handleLegacyLookups(Field<?> field) {
		// A second detail request is issued, and the first response is discarded.
		List<HpPpmLookupLegacy> legacyLookups = new HpPpmFieldDetailRetriever(restClient).getDetailLegacy(field)
				.getLookups();
		return ValueWithLabels.fromObjects(legacyLookups);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}
}
