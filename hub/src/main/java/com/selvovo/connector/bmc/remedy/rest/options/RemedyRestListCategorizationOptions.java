/*
 * Builds the choices for tiered categorization fields from a form named by a subclass. The tier
 * comes from the dependency chain: a field whose parent is the company field is tier one, a field
 * whose parent is tier one is tier two, and any other field is treated as tier three. The query
 * joins a status qualification from the subclass, a company filter that also admits "- Global -"
 * rows, and LIKE filters on the parent tier values already chosen in the context. Each entry
 * becomes an option labelled with this tier's value and identified by the lowercased chain of tier
 * values.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.RemedyQualificationEncoder;
import com.selvovo.connector.bmc.remedy.rest.RemedyRestPaginationStrategy;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;
import com.selvovo.connector.bmc.remedy.schema.options.RemedyListFieldOptionsOperationBinderOperation;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public abstract class RemedyRestListCategorizationOptions extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// A new distinctById predicate is built for each call, so its seen-map lasts one listing
		// only. Because ids are lowercased, "Hardware" and "HARDWARE" at tier one both become
		// "hardware", and only the first one is kept.
		return getCategories(field).stream()
				// first map to our option model
				.map(category -> createOption(field, category))
				// filter out duplicate ids
				.filter(distinctById(ValueWithLabel::getId))
				// then remove actual duplicates
				.distinct().collect(Collectors.toList());
	}

	private List<RemedyRestEntry> getCategories(Field<?> field) {
		// The field list is inserted with the unencoded flag, so its comma-separated names stay
		// raw. At most 2000 entries are requested per page.
		String path = UriUtil.replaceFormParameters(
				"/{form}?q={qualification}&fields=values({fieldFilter:unencoded})&limit=2000", getFormName(),
				getQualification(field), getFieldNames());

		// restore plus signs correctly
		path = RemedyQualificationEncoder.replacePlusWithEncoding(path);

		// The paged entries from all pages come back as one list.
		return restClient.doGetPaged(path, RemedyRestPaginatedResponse.class, new RemedyRestPaginationStrategy(),
				RemedyRestResponse::getEntries);
	}

	protected abstract String getFormName();

	@VisibleForTesting
	String getQualification(Field<?> field) {
		// The three parts are joined with no separator, so the company and tier parts each start
		// with " AND ". For a tier one field the result is the status text followed by the company
		// clause.
		return MessageFormat.format("{0}{1}{2}", getStatusQualification(), getCompanyQualification(field),
				getTierFieldsQualification(field));
	}

	protected abstract String getStatusQualification();

	private String getCompanyQualification(Field<?> field) {
		String companyValue = getValueEncoded(getCompanyField(field));
		// In MessageFormat a doubled apostrophe prints a single one. With an encoded company value
		// v the result is: AND ('Company' LIKE "v" OR 'Company'="- Global -").
		return MessageFormat.format(" AND (''Company'' LIKE \"{0}\" OR ''Company''=\"- Global -\")", companyValue);
	}

	private Field<ValueWithLabel> getCompanyField(Field<?> field) {
		// The search starts at the immediate parent, not at the field itself.
		Field<?> dependency = field.dependsOn();

		while (dependency != null) {
			// A company field whose type is not ValueWithLabel is skipped, and the walk continues
			// upward.
			if (RemedyListFieldOptionsOperationBinderOperation.isCompanyField(dependency)
					&& dependency.getType().equals(ValueWithLabel.class)) {
				// The cast is backed by the getType check just above.
				@SuppressWarnings("unchecked")
				final Field<ValueWithLabel> typedField = (Field<ValueWithLabel>) dependency;
				return typedField;
			}

			dependency = dependency.dependsOn();
		}

		// Reached when the chain ends without a suitable company field.
		throw new IllegalStateException("Unable to find company field in dependency chain.");
	}

	@SuppressWarnings("unchecked")
	private String getTierFieldsQualification(Field<?> field) {
		// Tier one adds no filter. Tier two filters on the parent's value. Tier three treats the
		// parent as tier two and the grandparent as tier one, and filters on both. For a tier two
		// field whose parent holds v, this yields: AND 'T1' LIKE "v", where T1 is
		// getTierOneAttributeName.
		if (isTierOneField(field)) {
			return "";
		} else if (isTierTwoField(field)) {
			final Field<ValueWithLabel> tierOneField = (Field<ValueWithLabel>) checkNotNull(field.dependsOn());
			return MessageFormat.format(" AND ''{0}'' LIKE \"{1}\"", getTierOneAttributeName(),
					getValueEncoded(tierOneField));
		} else {
			final Field<ValueWithLabel> tierTwoField = (Field<ValueWithLabel>) checkNotNull(field.dependsOn());
			final Field<ValueWithLabel> tierOneField = (Field<ValueWithLabel>) checkNotNull(tierTwoField.dependsOn());

			return MessageFormat.format(" AND ''{0}'' LIKE \"{1}\" AND ''{2}'' LIKE \"{3}\"", getTierOneAttributeName(),
					getValueEncoded(tierOneField), getTierTwoAttributeName(), getValueEncoded(tierTwoField));
		}
	}

	private @Nullable String getValueEncoded(Field<ValueWithLabel> field) {
		// Reads the value currently selected for that field in the context, then encodes it for
		// the REST qualification.
		final ValueWithLabel attribute = getContext().getAttribute(field);
		return RemedyQualificationEncoder.getEncodedRestOptionValue(attribute);
	}

	/**
	 * By default all three tier attributes are requested, joined by commas. Subclasses may narrow
	 * this list.
	 */
	protected String getFieldNames() {
		return UriUtil.replaceFormParameters("{0},{1},{2}", getTierOneAttributeName(), getTierTwoAttributeName(),
				getTierThreeAttributeName());
	}

	private ValueWithLabel createOption(Field<?> field, RemedyRestEntry category) {
		final String value;
		final String id;
		// Example for a tier three entry with tiers Hardware, Laptop and Battery: the label is
		// "Battery" and the id is "hardware - laptop - battery".
		if (isTierOneField(field)) {
			value = getTierOneValue(category);
			id = value;
		} else if (isTierTwoField(field)) {
			value = getTierTwoValue(category);
			id = MessageFormat.format("{0} - {1}", getTierOneValue(category), value);
		} else {
			value = getTierThreeValue(category);
			id = MessageFormat.format("{0} - {1} - {2}", getTierOneValue(category), getTierTwoValue(category), value);
		}

		// Only the id is lowercased. The label and rest-option-value keep the case returned by the
		// server.
		return ValueWithLabel.builder().label(value).id(id.toLowerCase()).property("rest-option-value", value).create();
	}

	private boolean isTierTwoField(Field<?> field) {
		final Field<?> dependsOnField = field.dependsOn();
		// True only when the grandparent is the company field, because the parent must itself be
		// tier one.
		return dependsOnField != null && isTierOneField(dependsOnField);
	}

	private boolean isTierOneField(Field<?> field) {
		final Field<?> dependsOnField = field.dependsOn();
		return dependsOnField != null
				&& RemedyListFieldOptionsOperationBinderOperation.isCompanyField(dependsOnField);
	}

	private String getTierOneValue(RemedyRestEntry category) {
		// A missing attribute becomes "", so the ids can still be built.
		return Strings.nullToEmpty(category.getAttributeAsString(getTierOneAttributeName()));
	}

	private String getTierTwoValue(RemedyRestEntry category) {
		return Strings.nullToEmpty(category.getAttributeAsString(getTierTwoAttributeName()));
	}

	private String getTierThreeValue(RemedyRestEntry category) {
		return Strings.nullToEmpty(category.getAttributeAsString(getTierThreeAttributeName()));
	}

	protected abstract String getTierOneAttributeName();

	protected abstract String getTierTwoAttributeName();

	protected abstract String getTierThreeAttributeName();

	// keeps only the first element seen for each key
	public static <T> Predicate<T> distinctById(Function<? super T, ?> keyExtractor) {
		// putIfAbsent returns null only the first time a key is seen. ConcurrentHashMap keeps that
		// check-and-insert atomic if the stream runs in parallel.
		Map<Object, Boolean> seen = new ConcurrentHashMap<>();
		return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(final Field<?> field) {
		// The options are ordered by their label.
		return OptionsOrdering.byLabel();
	}

}
