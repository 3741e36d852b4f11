package com.selvovo.connector.blueprint;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.model.BlueprintArtifact;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Helpers shared by the Blueprint operations and converters.
 */
public class BlueprintUtils {

	/**
	 * Base artifact types that are drawn as diagrams, so their artifacts carry an image.
	 */
	private static final Set<String> DIAGRAM_BASE_TYPES = ImmutableSet.of(
			BlueprintConstants.BASE_TYPE_BUSINESS_PROCESS, BlueprintConstants.BASE_TYPE_PROCESS,
			BlueprintConstants.BASE_TYPE_DOMAIN_DIAGRAM, BlueprintConstants.BASE_TYPE_GENERIC_DIAGRAM,
			BlueprintConstants.BASE_TYPE_MODEL, BlueprintConstants.BASE_TYPE_STORYBOARD,
			BlueprintConstants.BASE_TYPE_UI_MOCKUP, BlueprintConstants.BASE_TYPE_USE_CASE,
			BlueprintConstants.BASE_TYPE_USE_CASE_DIAGRAM);

	private BlueprintUtils() {
		// Utility class
	}

	/**
	 * Parses a date in the given pattern, read in UTC.
	 */
	public static Date parseDate(String value, String pattern) {
		// A new format on every call, since SimpleDateFormat is not thread-safe. UTC keeps the
		// result independent of the JVM's default zone.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(value);
		} catch (ParseException e) {
			// The checked ParseException is wrapped, and the unparsable text goes into the
			// message.
			throw new ConnectorException("Unable to parse date \"" + value + "\"", e);
		}
	}

	/**
	 * The revision is the artifact version, which the server raises on every published change.
	 */
	public static Revision generateRevision(BlueprintArtifact artifact) {
		return Revision.numberBased(artifact.getVersion());
	}

	/**
	 * Blueprint takes rich text as an HTML document, so content not already wrapped is put in
	 * html tags.
	 */
	public static String wrapRichTextWithHtmlTags(@Nullable String content) {
		// Null content becomes "<html></html>".
		String text = content == null ? "" : content;
		// Leading whitespace and case are ignored, so "  <HTML lang=x>..." is returned unchanged
		// rather than wrapped twice.
		if (text.trim().toLowerCase().startsWith("<html")) {
			return text;
		}
		return "<html>" + text + "</html>";
	}

	/**
	 * Whether the type's base artifact type is one of the diagram types.
	 */
	public static boolean isDiagramType(ValueWithLabel type) {
		// A type without the base artifact type property is never a diagram type.
		return type.hasProperty(BlueprintConstants.PROPERTY_BASE_ARTIFACT_TYPE)
				&& DIAGRAM_BASE_TYPES.contains(type.getProperty(BlueprintConstants.PROPERTY_BASE_ARTIFACT_TYPE));
	}
}
