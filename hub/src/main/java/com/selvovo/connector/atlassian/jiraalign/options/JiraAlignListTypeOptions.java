/*
 * Builds the type options from every JiraAlignTypes constant and drops CAPABILITY unless the
 * injected artifact repository reports capability support. The remaining options are ordered by
 * label. The repository is consulted on each call, so the list can differ between calls.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignTypes;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignListTypeOptions extends ListFieldOptionsOperation {

	@Inject
	private ArtifactRepository artifactRepository;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return Stream.of(JiraAlignTypes.values())
			.filter(type -> isTypeSupported(type))
			.map(JiraAlignTypes::toValueWithLabel)
			.collect(Collectors.toList());
	}

	/**
	 * Every type other than CAPABILITY is accepted without any check. Because the method is
	 * protected, a subclass can override it to narrow the list further.
	 */
	protected boolean isTypeSupported(JiraAlignTypes type) {
		return JiraAlignTypes.CAPABILITY.equals(type) ? JiraAlignTypes.isCapabilitySupported(artifactRepository) : true;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
