/*
 * Builds an ArtifactHandle that carries IID, project and type. Values are gathered through fluent
 * setters, and an optional artifact fills any gaps. build copies the three values into the wrapped
 * ArtifactHandleBuilder and then creates the handle. A value set explicitly always wins over the
 * artifact's attribute. A value found in neither place throws IllegalStateException.
 */
package com.selvovo.connector.gitlab.issues.convert;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.schema.GitLabFieldTemplates;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabArtifactHandleBuilder {

	private final ArtifactHandleBuilder handleBuilder;
	/**
	 * Each of these stays null until its setter runs, and null means build falls back to the
	 * artifact.
	 */
	@Nullable
	private ValueWithLabel project;
	@Nullable
	private Long id;
	@Nullable
	private Artifact artifact;
	@Nullable
	private ValueWithLabel type;

	public GitLabArtifactHandleBuilder(ArtifactHandleBuilder handleBuilder) {
		this.handleBuilder = handleBuilder;
	}

	public GitLabArtifactHandleBuilder withArtifact(Artifact newArtifact) {
		this.artifact = newArtifact;
		return this;
	}

	public GitLabArtifactHandleBuilder withProject(ValueWithLabel newProject) {
		this.project = newProject;
		return this;
	}

	public GitLabArtifactHandleBuilder withId(Long newId) {
		this.id = newId;
		return this;
	}

	public GitLabArtifactHandleBuilder withType(ValueWithLabel newType) {
		this.type = newType;
		return this;
	}

	/**
	 * Attributes are set in IID, project, type order, so a missing project or type throws after
	 * earlier attributes were already set on the wrapped builder.
	 */
	public ArtifactHandle build() {
		handleBuilder.setAttribute(GitLabFieldTemplates.IID, getIdChecked());
		handleBuilder.setAttribute(ArtifactFields.PROJECT, getProjectChecked());
		handleBuilder.setAttribute(ArtifactFields.TYPE, getTypeChecked());
		return handleBuilder.create();
	}

	private ValueWithLabel getTypeChecked() {
		if (type != null) {
			return type;
		}
		// Unlike getAttribute, this also requires a non-null TYPE value before the checked read,
		// so an artifact with no type reaches the exception.
		if ((artifact != null) && artifact.getSchema().hasField(ArtifactFields.TYPE)
				&& (artifact.getAttribute(ArtifactFields.TYPE) != null)) {
			return artifact.getAttributeChecked(ArtifactFields.TYPE);
		}
		throw new IllegalStateException("Missing required field type. Cannot build artifact handle.");
	}

	private ValueWithLabel getProjectChecked() {
		return getAttributeChecked(project, ArtifactFields.PROJECT);
	}

	private Long getIdChecked() {
		return getAttributeChecked(id, GitLabFieldTemplates.IID);
	}

	private <T> T getAttributeChecked(@Nullable T attributeValue, FieldTemplate<T> attributeFieldTemplate) {
		T attribute = getAttribute(attributeValue, attributeFieldTemplate);

		if (attribute != null) {
			return attribute;
		} else {
			throw new IllegalStateException(
					MessageFormat.format("Missing required field {0}. Cannot build artifact handle.",
							attributeFieldTemplate));
		}
	}

	@Nullable
	private <T> T getAttribute(@Nullable T attributeValue, FieldTemplate<T> attributeFieldTemplate) {
		if (attributeValue != null) {
			return attributeValue;
		}
		// The artifact is used only when its schema declares the field; otherwise null is returned
		// so the caller reports the field as missing.
		if ((artifact != null) && artifact.getSchema().hasField(attributeFieldTemplate)) {
			return artifact.getAttributeChecked(attributeFieldTemplate);
		}
		return null;
	}
}
