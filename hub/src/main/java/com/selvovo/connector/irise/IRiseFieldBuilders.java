package com.selvovo.connector.irise;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.connector.irise.schema.IRiseListTypeOptionsOperation;

/**
 * Static factories for iRise-specific field builders; not instantiable.
 */
public class IRiseFieldBuilders {

	public static ArtifactLinkFieldBuilder createChapter() {
		// TODO i18n
		return Fields.newArtifactLinkField().mapsTo(IRiseFieldTemplates.CHAPTER)
				.requiresTargetAttributeValue(ArtifactFields.TYPE, IRiseListTypeOptionsOperation.CHAPTER.getId());
	}

	public static ValueWithLabelFieldBuilder createProject() {
		// TODO see if we want to change
		return Fields.newValueWithLabelField().mapsTo(IRiseFieldTemplates.PROJECT).required();
	}

	public static ValueWithLabelFieldBuilder createType() {
		// TODO see if we want to change
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).identity("$Type").required();
	}

	public static StringFieldBuilder createAttachmentName() {
		// TODO see if we want to change
		return Fields.newStringField().mapsTo(AttachmentFields.FILENAME).required().illegalCharacters("\"/\\");
	}

	public static ValueWithLabelFieldBuilder createChapterType() {
		// TODO see if we want to change
		return Fields.newValueWithLabelField().identity("chapterType").label("Chapter Type").required();
	}

	public static LongFieldBuilder createWidth() {
		// TODO see if we want to change
		return Fields.newLongField().identity("width").label("Width").minValue(0).maxValue(9999);
	}

	public static LongFieldBuilder createHeight() {
		// TODO see if we want to change
		return Fields.newLongField().identity("height").label("Height").minValue(0).maxValue(9999);
	}

	public static ValueWithLabelFieldBuilder createTemplate() {
		// TODO see if we want to change
		return Fields.newValueWithLabelField().identity("template").label("Template")
				.description("Template can only be applied to chapter of type Page").dependsOn(IRiseFields.PROJECT);
	}

	private IRiseFieldBuilders() {
		super();
	}
}
