/*
 * Supplies the project choices as id/label pairs, sorted by label. Projects are fetched through a
 * new project retriever using the injected client provider. Each project becomes an option whose
 * id is its numeric id as text and whose label is its name.
 */
package com.selvovo.connector.qasymphony.qtestmanager.options;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyProject;
import com.selvovo.connector.qasymphony.qtestmanager.repository.QaSymphonyProjectRetriever;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyListProjectOperation
		extends
			ListFieldOptionsOperation {

	@Inject
	private QaSymphonyClientProvider clientProvider;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(
			@Nullable Field<?> field) {
		QaSymphonyProjectRetriever projectRetriever = new QaSymphonyProjectRetriever();
		QaSymphonyProject[] response = projectRetriever
				.retrieveProjects(clientProvider);
		return Arrays.stream(response).map(this::toValueWithLabel)
				.collect(Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(
			@Nullable Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	private ValueWithLabel toValueWithLabel(QaSymphonyProject projectResponse) {
		ValueWithLabelBuilder builder = createBuilder(projectResponse);
		return builder.create();
	}

	@VisibleForTesting
	ValueWithLabelBuilder createBuilder(QaSymphonyProject projectResponse) {
		String projectName = projectResponse.getName();
		Long id = projectResponse.getId();
		// String.valueOf on a null Long yields the text "null", so a project without an id gets
		// that id instead of failing.
		String projectIdString = String.valueOf(id);
		ValueWithLabelBuilder builder;
		// Falls back to the id as the label so label sorting always has a value. For example, a
		// nameless project with id 12 becomes option 12, labelled 12.
		if (projectName != null) {
			builder = ValueWithLabel.builder().id(projectIdString).label(projectName);
		} else {
			builder = ValueWithLabel.builder().id(projectIdString).label(projectIdString);
		}
		return builder;
	}
}
