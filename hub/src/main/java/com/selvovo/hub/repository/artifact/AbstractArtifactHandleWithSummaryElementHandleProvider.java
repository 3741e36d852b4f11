/*
 * Turns an element of type T into an ArtifactHandleWithSummary. Subclasses supply the Entity and
 * ArtifactHandle for an element. getId combines that handle with a formatted ID, an optional
 * location URI and an optional label taken from the entity's summary field. Rich-text summaries
 * are first converted to plain text by the injected service, then whitespace is collapsed and the
 * text is capped at 255 characters. createHandle wraps the same summary in an ElementHandle.
 */
package com.selvovo.hub.repository.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.CharMatcher;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleProvider;
import com.selvovo.hub.richtext.RichTextToPlainTextService;
import com.selvovo.internal.hub.repository.artifact.DefaultArtifactHandleWithSummary;

import java.net.URI;

import org.eclipse.jdt.annotation.Nullable;

public abstract class AbstractArtifactHandleWithSummaryElementHandleProvider<T> extends
		ElementHandleProvider<T, ArtifactHandleWithSummary> {

	private static final String ELLIPSES = "...";
	/**
	 * The cap includes the appended ellipsis.
	 */
	private static final int MAX_LABEL_LENGTH = 255;
	private final RichTextToPlainTextService plainTextService;

	protected AbstractArtifactHandleWithSummaryElementHandleProvider(String typeName, Class<T> elementClass,
			RichTextToPlainTextService plainTextService) {
		super(typeName, elementClass, ArtifactHandleWithSummary.class);
		this.plainTextService = checkNotNull(plainTextService);
	}

	public ElementHandle createHandle(T element) {
		checkNotNull(element, "Must provide an element");
		// The ElementHandle's weight comes from the summary's computeWeight, which also backs
		// getWeight.
		return getId(element).toElementHandle();
	}

	@Override
	public ArtifactHandleWithSummary getId(T element) {
		checkNotNull(element);
		return new DefaultArtifactHandleWithSummary(artifactHandle(element), getFormattedId(entity(element)),
				location(entity(element)), label(entity(element)));
	}

	@Override
	protected long getWeight(ArtifactHandleWithSummary id) {
		return id.computeWeight();
	}

	public Class<?> getHandleElementClass() {
		return ArtifactHandleWithSummary.class;
	}

	protected abstract Entity entity(T element);

	protected abstract ArtifactHandle artifactHandle(T element);

	private String getFormattedId(Entity artifact) {
		// An empty formatted ID becomes the shared placeholder, which computeWeight then counts as
		// no ID.
		if (artifact.isAttributeEmpty(StandardFields.FORMATTED_ID)) {
			return ArtifactHandleWithSummary.UNAVAILABLE_FORMATTED_ID;
		}
		return artifact.getAttributeChecked(StandardFields.FORMATTED_ID, String.class);
	}

	@Nullable
	URI location(Entity artifact) {
		// The field is looked up as a URI field; if the schema has no such field, the location is
		// null.
		Field<URI> locationField = artifact.getSchema().getField(StandardFields.LOCATION, URI.class);
		if (locationField != null) {
			return artifact.getAttribute(locationField);
		} else {
			return null;
		}
	}

	@Nullable
	String label(Entity artifact) {
		Field<?> summaryField = artifact.getSchema().getField(StandardFields.SUMMARY);
		// Only RichText and String summaries give a label; a missing field or any other value type
		// gives null.
		Object summary = summaryField == null ? null : artifact.getAttribute(summaryField);
		if (summary instanceof RichText) {
			return toLabel(RichText.class.cast(summary));
		}
		if (summary instanceof String) {
			return toLabel(String.class.cast(summary));
		}
		return null;
	}

	@Nullable
	String toLabel(RichText value) {
		return toLabel(plainTextService.toString(value));
	}

	@Nullable
	String toLabel(String value) {
		// Leading and trailing whitespace is dropped and inner runs become one space, so a summary
		// of only whitespace yields null.
		String valueWithoutWhitespace = CharMatcher.whitespace().trimAndCollapseFrom(value, ' ');
		return valueWithoutWhitespace.isEmpty() ? null : truncateLabel(valueWithoutWhitespace);
	}

	private String truncateLabel(String valueWithoutWhitespace) {
		if (valueWithoutWhitespace.length() > MAX_LABEL_LENGTH) {
			// Example: a 300-character label keeps its first 252 characters plus "...", giving
			// exactly 255.
			return valueWithoutWhitespace.substring(0, MAX_LABEL_LENGTH - ELLIPSES.length()) + ELLIPSES;
		}
		return valueWithoutWhitespace;
	}

}
