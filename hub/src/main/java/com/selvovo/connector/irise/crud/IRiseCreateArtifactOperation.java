/*
 * Creates an iRise requirement or chapter from an incoming artifact delta. The artifact's TYPE
 * picks the path: its fields are read through the injected Conversions into a request model, the
 * request is sent through an IRiseClient built around the injected RestClient, and the id the
 * server returns becomes the key of a new artifact handle. Project and type are read from the
 * input, so the handle carries the same project the request was sent to. Validation failures throw
 * before any request is made.
 */
package com.selvovo.connector.irise.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.IRiseFieldTemplates;
import com.selvovo.connector.irise.IRiseFields;
import com.selvovo.connector.irise.model.IRiseChapter;
import com.selvovo.connector.irise.model.IRiseCreateRequirement;
import com.selvovo.connector.irise.model.IRiseRequirement;
import com.selvovo.connector.irise.model.IRiseRequirementProperties;
import com.selvovo.connector.irise.schema.IRiseArtifactHandleSchema;
import com.selvovo.connector.irise.schema.IRiseChapterTypes;
import com.selvovo.connector.irise.schema.IRiseListTypeOptionsOperation;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IRiseCreateArtifactOperation extends CreateArtifactOperation {

	/**
	 * Not used directly; each create call wraps it in a fresh IRiseClient.
	 */
	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;
	private static final Logger LOGGER = LoggerFactory.getLogger(IRiseCreateArtifactOperation.class);

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta input) {
		Artifact artifact = input.toArtifact();
		// The project is read once and passed down, so the request and the returned handle use the
		// same project value.
		ValueWithLabel project = artifact.getAttributeChecked(IRiseFields.PROJECT);

		ValueWithLabel type = artifact.getAttributeChecked(IRiseFields.TYPE);

		// Only requirements and chapters can be created; any other type is rejected with its label
		// in the message.
		if (type.equals(IRiseListTypeOptionsOperation.REQUIREMENT)) {
			return createRequirementHandle(artifact, project);
		} else if (type.equals(IRiseListTypeOptionsOperation.CHAPTER)) {
			return createChapterHandle(artifact, project);
		} else {
			throw new ConnectorException(MessageFormat.format("Unable to create artifact of type {0}",
					type.getLabel()));
		}
	}

	private IRiseChapter toChapter(Artifact artifact) {
		ToModelValueConversion conversion = conversions.forEntity(artifact);
		// Name and chapter type are required; a null conversion result throws NullPointerException
		// before the request is sent.
		String name = Preconditions.checkNotNull(conversion.convertValueOf(IRiseFields.NAME).to(String.class));
		ValueWithLabel chapterType = Preconditions.checkNotNull(conversion.convertValueOf(IRiseFields.CHAPTER_TYPE).to(ValueWithLabel.class));
		// Template, width and height are optional and may each be null, which decides the branch
		// below.
		ValueWithLabel template = conversion.convertValueOf(IRiseFields.TEMPLATE).to(ValueWithLabel.class);
		Long width = conversion.convertValueOf(IRiseFields.WIDTH).to(Long.class);
		Long height = conversion.convertValueOf(IRiseFields.HEIGHT).to(Long.class);

		// A template is only allowed for PAGE chapters, and it takes precedence over any width or
		// height, which are dropped with a warning.
		if (template != null) {
			if (chapterType.equals(IRiseChapterTypes.PAGE.getValueWithLabel())) {
				if (width != null || height != null) {
					LOGGER.warn("Width and height values will be ignored when template is specified.");
				}
				// Only the name and template are passed to this constructor, so any width or
				// height read above is not used.
				return new IRiseChapter(name, template);
			} else {
				throw new ConnectorException(MessageFormat.format("Unable to use template when chapter type is {0}",
						chapterType.getLabel()));
			}

		} else {
			if (width == null) {
				// A missing size falls back to the chapter type's "default-width" or
				// "default-height" property; if that property is absent or not a number,
				// Long.valueOf throws NumberFormatException.
				width = Long.valueOf(chapterType.getProperty("default-width"));
			}

			// Width and height fall back independently, so a width of 800 with no height gives 800
			// and the type's default-height.
			if (height == null) {
				height = Long.valueOf(chapterType.getProperty("default-height"));
			}

			// This constructor passes the chapter type along with the resolved width and height,
			// none of which is null at this point.
			return new IRiseChapter(name, chapterType, width, height);
		}

	}

	private IRiseCreateRequirement toRequirement(Artifact artifact) {
		ToModelValueConversion conversion = conversions.forEntity(artifact);
		// A missing sync flag stays null and is passed to the properties builder unchanged.
		Boolean syncEnabled = conversion.convertValueOf(IRiseFields.SYNC_ENABLED).to(Boolean.class);
		IRiseRequirementProperties properties = IRiseRequirementProperties.builder().setSyncEnabled(syncEnabled)
				.build();
		IRiseCreateRequirement.IRiseCreateRequirementBuilder builder = IRiseCreateRequirement.builder();
		builder.setProperties(properties);
		// Requirement text is required; a requirement with no text fails here.
		builder.setText(Preconditions.checkNotNull(conversion.convertValueOf(IRiseFields.TEXT).to(String.class)));

		// The chapter id is the KEY attribute of the link target; it is set only when a chapter is
		// linked.
		if (!artifact.isAttributeEmpty(IRiseFields.CHAPTER)) {
			// The attribute is known to be non-empty, but a null conversion result still throws
			// here rather than leaving the chapter id unset.
			builder.setChapterId(Preconditions.checkNotNull(
					conversion.convertValueOf(IRiseFields.CHAPTER).to(ArtifactLink.class)).getTarget()
					.getAttributeChecked(IRiseFieldTemplates.KEY));
		}

		// Custom attributes are applied after the fixed fields, using the same builder and the
		// same conversion over the artifact.
		new IRiseCustomAttributeSetter().setAllAttributes(builder, artifact, conversion);

		return builder.build();
	}

	private ArtifactHandle createRequirementHandle(Artifact artifact, ValueWithLabel project) {
		IRiseCreateRequirement payload = toRequirement(artifact);
		// Sends the create request; the returned requirement is used only for its server-assigned
		// id.
		IRiseRequirement requirement = new IRiseClient(client).createRequirement(project, payload);
		// The type is read again rather than passed in; it is the same value createArtifact
		// already matched as REQUIREMENT.
		ValueWithLabel type = artifact.getAttributeChecked(IRiseFields.TYPE);
		// The handle uses the id assigned by the server, not any value from the input delta.
		return toArtifactHandle(project, type, requirement.getId());
	}

	private ArtifactHandle createChapterHandle(Artifact artifact, ValueWithLabel project) {
		IRiseChapter payload = toChapter(artifact);
		// As for requirements, only the id of the chapter the server returns is used.
		IRiseChapter chapter = new IRiseClient(client).createChapter(project, payload);
		ValueWithLabel type = artifact.getAttributeChecked(IRiseFields.TYPE);
		return toArtifactHandle(project, type, chapter.getId());
	}

	/**
	 * The handle holds exactly three attributes: project, key and type. It comes from the
	 * inherited newHandleBuilder, so no repository details are set here.
	 */
	private ArtifactHandle toArtifactHandle(ValueWithLabel project, ValueWithLabel type, String key) {
		ArtifactHandleBuilder builder = newHandleBuilder();
		builder.setAttribute(IRiseArtifactHandleSchema.PROJECT, project);
		builder.setAttribute(IRiseArtifactHandleSchema.KEY, key);
		builder.setAttribute(ArtifactFields.TYPE, type);

		return builder.create();
	}

}
