/*
 * Lists the modules of the current project as container links for a module field, one level at a
 * time. With no parent link it requests the project's module list; with a parent link it requests
 * that module's children by the parent's id. Each returned module becomes a link summarised by the
 * module name. The link's target handle carries the context's project, the module type, the module
 * id and a not-applicable parent test run id.
 */
package com.selvovo.connector.qasymphony.qtestmanager.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactHandleSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyListContainerOperation
		extends
			ListContainerOperation {
	@Inject
	private QaSymphonyClientProvider clientProvider;

	@Inject
	private Conversions conversions;

	@Override
	protected @Nullable List<ContainerLink> listContainers(Field<?> field,
			@Nullable ContainerLink link) {
		QaSymphonyObject[] modules = getModules(link);
		return Arrays.stream(modules).map(this::toContainerLink)
				.collect(Collectors.toList());
	}

	private QaSymphonyObject[] getModules(@Nullable ContainerLink parentLink) {
		// The {#base} and {#project} placeholders are not replaced here; only the parentId query
		// added below is substituted.
		String urlTemplate = "{#base}/projects/{#project}/modules";

		if (parentLink != null) {
			// A parent link must have a target; a link without one fails fast with a
			// NullPointerException.
			ArtifactHandle parentModuleHandle = Preconditions
					.checkNotNull(parentLink.getTarget());
			// Example: a parent handle with id 42 turns the template into
			// {#base}/projects/{#project}/modules?parentId=42.
			urlTemplate += UriUtil.replaceUriVariables("?parentId={id}",
					parentModuleHandle
							.getAttributeChecked(QaSymphonyFieldTemplates.ID));
		}

		return clientProvider.getTokenAuthenticatedClient()
				.doGet(urlTemplate, QaSymphonyObject[].class);
	}

	private ContainerLink toContainerLink(QaSymphonyObject artifact) {

		// The project is copied from the operation context rather than from the module response.
		ArtifactHandleBuilder handleBuilder = newHandleBuilder()
				.setAttribute(ArtifactFields.PROJECT,
						getContext()
								.getAttributeChecked(ArtifactFields.PROJECT));
		ToEntityValueConversion toEntityConversion = conversions
				.forEntity(handleBuilder);
		toEntityConversion.convert(QaSymphonyTypeIds.MODULE.toString())
				.applyTo(ArtifactFields.TYPE);
		toEntityConversion.convert(artifact.getId())
				.applyTo(QaSymphonyFieldTemplates.ID);
		// The parent test run id is filled with the schema's not-applicable marker rather than
		// left unset.
		handleBuilder.setAttribute(QaSymphonyFieldTemplates.PARENT_TEST_RUN_ID,
				QaSymphonyArtifactHandleSchema.HANDLE_PARENT_ID_NOT_APPLICABLE);

		// A module without a name fails here with a NullPointerException instead of producing a
		// link with no summary.
		return newContainerLinkBuilder()
				.summary(Preconditions.checkNotNull(artifact.getName()))
				.target(handleBuilder.create()).create();
	}

}
