/*
 * Builds one lowercase string per scheduled process for substring search. createSearchText
 * concatenates, in order, the process type label, the display label from
 * ScheduledProcessDisplayDataProvider, and the labels of context elements that
 * ConfigurationElementReferenceConverter can still resolve. When the process data is a partition
 * replacement model, it also appends the original and replacement partition labels of each change,
 * then lowercases the whole string.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessDisplayDataProvider;
import com.selvovo.hub.repository.artifact.change.CollectionPartitionReplacementChangeModel;
import com.selvovo.hub.repository.artifact.change.CollectionPartitionReplacementChangeProcessModel;
import com.selvovo.internal.services.rest.converters.ConfigurationElementReferenceConverter;

import java.util.Locale;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Constructs text suitable for substring-based searching on scheduled process data.
 */
@Component
class ScheduledProcessSearchTextProvider {

	private final ConfigurationElementReferenceConverter configurationElementReferenceConverter;
	private final LabelProvider labelProvider;
	private final ScheduledProcessDisplayDataProvider scheduledProcessDisplayDataProvider;

	@Inject
	ScheduledProcessSearchTextProvider(ConfigurationElementReferenceConverter configurationElementReferenceConverter,
			LabelProvider labelProvider, ScheduledProcessDisplayDataProvider scheduledProcessDisplayDataProvider) {
		// Each dependency is null-checked at construction, so a missing one fails when the bean is
		// created and not on the first search.
		this.configurationElementReferenceConverter = Preconditions.checkNotNull(configurationElementReferenceConverter);
		this.labelProvider = Preconditions.checkNotNull(labelProvider);
		this.scheduledProcessDisplayDataProvider = Preconditions.checkNotNull(scheduledProcessDisplayDataProvider);
	}

	String createSearchText(ScheduledProcess process) {
		StringBuilder searchTextBuilder = new StringBuilder();

		// Labels are appended with no separator between them, so the result suits contains-style
		// matching only and cannot be split back into its labels.
		searchTextBuilder.append(process.getType().getLabel());
		searchTextBuilder.append(scheduledProcessDisplayDataProvider.getDisplayData(process).getLabel());

		appendConfigurationLabelsFromContext(searchTextBuilder, process);
		if (process.getProcessData() instanceof CollectionPartitionReplacementChangeProcessModel) {
			appendPartitionLabelsFromData(searchTextBuilder,
					(CollectionPartitionReplacementChangeProcessModel) process.getProcessData());
		}
		// Lowercasing with a fixed English locale makes the result independent of the server's
		// default locale, such as the Turkish dotless i, so a query matches only if it is
		// lowercased too.
		return searchTextBuilder.toString().toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Append searchable text from context elements if still found in the domain model.
	 */
	private void appendConfigurationLabelsFromContext(StringBuilder builder, ScheduledProcess process) {
		// Each handle maps to at most one label, and Optional::stream turns a missing label into
		// zero elements rather than a null.
		process.getContext().getElementHandles().stream()
				.map(configurationElementReferenceConverter::getLabel)
				.flatMap(Optional::stream)
				.forEach(builder::append);
	}

	private void appendPartitionLabelsFromData(StringBuilder builder,
			CollectionPartitionReplacementChangeProcessModel<CollectionPartitionReplacementChangeModel> data) {
		// Each change adds two labels, original then replacement, so a change list of two entries
		// appends four labels.
		data.getChanges().stream()
				.flatMap(model -> ImmutableList.of(model.getOriginalPartition(), model.getReplacementPartition())
						.stream())
				.map(labelProvider::getLabel)
				.forEach(builder::append);
	}
}
