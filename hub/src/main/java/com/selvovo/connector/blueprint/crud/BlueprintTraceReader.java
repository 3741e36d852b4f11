/*
 * Maps a list of Blueprint traces onto link attributes of an artifact working copy. read sends
 * each trace by its type: "Other" and "Child" traces append a link to a fixed field, "Parent" sets
 * the parent container, and "Manual" and "Reuse" traces go to a from-field, a to-field or both,
 * according to their direction. Each link target is a handle holding the trace's numeric artifact
 * id and a project value resolved through the options provider. Fields the profile says not to
 * retrieve are left as they are.
 */
package com.selvovo.connector.blueprint.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.model.BlueprintTrace;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;
import com.selvovo.connector.blueprint.schema.BlueprintFields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BlueprintTraceReader {

	private final ArtifactWorkingCopy workingCopy;
	private final ArtifactOptionsProvider optionsProvider;
	private final ArtifactHandleBuilder handleBuilder;
	private final ArtifactFieldProfile profile;

	public BlueprintTraceReader(ArtifactWorkingCopy workingCopy, ArtifactOptionsProvider optionsProvider,
			ArtifactHandleBuilder handleBuilder, ArtifactFieldProfile profile) {
		this.workingCopy = workingCopy;
		this.optionsProvider = optionsProvider;
		this.handleBuilder = handleBuilder;
		this.profile = profile;
	}

	/**
	 * Traces are handled in list order. A null trace type fails checkNotNull with a
	 * NullPointerException. A type that matches no case is skipped without any error.
	 */
	public void read(List<BlueprintTrace> traces) {
		for (BlueprintTrace trace : traces) {
			switch (Preconditions.checkNotNull(trace.getTraceType())) {
			case "Other":
				addTraceToField(BlueprintFields.DOCUMENT_REF, trace);
				break;
			case "Child":
				addTraceToField(BlueprintFields.CHILDREN, trace);
				break;
			case "Parent":
				setParent(trace);
				break;
			case "Manual":
				addTraceBasedOnDirection(trace, BlueprintFields.MANUAL_TRACES_FROM, BlueprintFields.MANUAL_TRACES_TO);
				break;
			case "Reuse":
				addTraceBasedOnDirection(trace, BlueprintFields.REUSE_TRACES_FROM, BlueprintFields.REUSE_TRACES_TO);
				break;
			}
		}
	}

	/**
	 * The link stays null, which clears the parent, when the trace has no summary or when its
	 * artifact id equals the current project id. For example, project id "7" and a trace artifact
	 * id "7" store a null parent container.
	 */
	private void setParent(BlueprintTrace trace) {
		if (profile.shouldRetrieve(BlueprintFieldTemplates.PARENT_CONTAINER)) {
			ValueWithLabel project = workingCopy.getAttributeChecked(ArtifactFields.PROJECT);
			String artifactId = trace.getArtifactId();

			ContainerLink link = null;
			String traceArtifactSummary = trace.getArtifactSummary();
			if (traceArtifactSummary != null && !project.getId().equals(artifactId)) {
				ArtifactHandle handle = convertToArtifactHandle(trace);
				link = ContainerLink.newBuilder().summary(traceArtifactSummary).target(handle).create();
			}
			workingCopy.setAttribute(BlueprintFieldTemplates.PARENT_CONTAINER, link);
		}
	}

	/**
	 * "TwoWay" takes both branches, so one trace adds a link to fromField and to toField. Any
	 * other direction, including null, adds nothing, because the equals calls are made on the
	 * literals.
	 */
	private void addTraceBasedOnDirection(BlueprintTrace trace, Field<List<ArtifactLink>> fromField,
			Field<List<ArtifactLink>> toField) {
		String direction = trace.getDirection();
		if ("From".equals(direction)
				|| "TwoWay".equals(direction)) {
			addTraceToField(fromField, trace);
		}
		if ("To".equals(direction)
				|| "TwoWay".equals(direction)) {
			addTraceToField(toField, trace);
		}
	}

	/**
	 * The existing links are copied into a new list and the attribute is replaced with it. A
	 * second trace to the same target is appended again, because no duplicate check is made.
	 */
	private void addTraceToField(Field<List<ArtifactLink>> field, BlueprintTrace trace) {
		if (profile.shouldRetrieve(field)) {
			ArtifactLink link = ArtifactLink.create(convertToArtifactHandle(trace));

			List<ArtifactLink> links = new ArrayList<>();
			links.addAll(workingCopy.getAttributeChecked(field));
			links.add(link);
			workingCopy.setAttribute(field, links);
		}
	}

	/**
	 * Long.valueOf throws NumberFormatException when the trace's artifact id is not a decimal
	 * number.
	 */
	private ArtifactHandle convertToArtifactHandle(BlueprintTrace trace) {
		ValueWithLabel project = getProjectFromTrace(trace);
		return handleBuilder.newEmptyBuilder() //
				.setAttribute(BlueprintFieldTemplates.ID, Long.valueOf(trace.getArtifactId())) //
				.setAttribute(ArtifactFields.PROJECT, project) //
				.create();
	}

	/**
	 * A trace with a null project id fails fast. Otherwise the value is looked up, or created, by
	 * id among the options of the PROJECT field for this working copy.
	 */
	private ValueWithLabel getProjectFromTrace(BlueprintTrace trace) {
		String projectId = Preconditions.checkNotNull(trace.getProjectId());
		ArtifactOptions options = optionsProvider.getOptions(workingCopy, BlueprintFields.PROJECT);
		return options.getOrCreateById(projectId);
	}
}
