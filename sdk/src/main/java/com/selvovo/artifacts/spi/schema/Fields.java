package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.testmanagement.TestParameter;
import com.selvovo.artifacts.types.testmanagement.TestStep;

import java.io.File;
import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Creates the builders of fields of each value type.
 */
public final class Fields {

	/**
	 * Only static factories.
	 */
	private Fields() {
	}

	public static StringFieldBuilder newStringField() {
		return new StringFieldBuilder();
	}

	public static ValueWithLabelFieldBuilder newValueWithLabelField() {
		return new ValueWithLabelFieldBuilder();
	}

	public static ValueWithLabelCollectionFieldBuilder newMultiValueWithLabelField() {
		return new ValueWithLabelCollectionFieldBuilder();
	}

	public static DefaultFieldBuilder<Boolean> newBooleanField() {
		return new DefaultFieldBuilder<>(Boolean.class);
	}

	public static LongFieldBuilder newLongField() {
		return new LongFieldBuilder();
	}

	public static DoubleFieldBuilder newDoubleField() {
		return new DoubleFieldBuilder();
	}

	/**
	 * Days, without time.
	 */
	public static DateFieldBuilder newDateField() {
		return new DateFieldBuilder();
	}

	public static DateTimeFieldBuilder newDateTimeField() {
		return new DateTimeFieldBuilder();
	}

	public static DurationFieldBuilder newDurationField() {
		return new DurationFieldBuilder();
	}

	public static RichTextFieldBuilder newRichTextField() {
		return new RichTextFieldBuilder();
	}

	public static UriFieldBuilder newUriField() {
		return new UriFieldBuilder();
	}

	public static FileFieldBuilder newFileField() {
		return new FileFieldBuilder();
	}

	public static DefaultFieldBuilder<PersonHandle> newPersonHandleField() {
		return new DefaultFieldBuilder<>(PersonHandle.class);
	}

	public static PersonHandleCollectionFieldBuilder newMultiPersonHandleField() {
		return new PersonHandleCollectionFieldBuilder();
	}

	public static ArtifactLinkFieldBuilder newArtifactLinkField() {
		return new ArtifactLinkFieldBuilder();
	}

	public static ArtifactLinkCollectionFieldBuilder newMultiValueArtifactLinkField() {
		return new ArtifactLinkCollectionFieldBuilder();
	}

	public static ContainerLinkFieldBuilder newContainerLinkField() {
		return new ContainerLinkFieldBuilder();
	}

	public static ContainerLinkCollectionFieldBuilder newMultiContainerLinkField() {
		return new ContainerLinkCollectionFieldBuilder();
	}

	/**
	 * Maps to {@link ArtifactFields#ATTACHMENTS} unless mapped otherwise.
	 */
	public static AttachmentCollectionFieldBuilder newAttachmentsField() {
		// A later mapsTo replaces this mapping.
		return new AttachmentCollectionFieldBuilder().mapsTo(ArtifactFields.ATTACHMENTS);
	}

	/**
	 * Maps to {@link ArtifactFields#COMMENTS} unless mapped otherwise.
	 */
	public static DefaultFieldBuilder<List<Comment>> newCommentsField() {
		// Built from the unmapped builder, so both have the same list type.
		return newUnmappedCommentsField().mapsTo(ArtifactFields.COMMENTS);
	}

	/**
	 * Comments that map to no template.
	 */
	public static DefaultFieldBuilder<List<Comment>> newUnmappedCommentsField() {
		return newListField(Comment.class);
	}

	public static WebLinksFieldBuilder newWebLinksField() {
		return new WebLinksFieldBuilder();
	}

	public static WorklogsFieldBuilder newWorklogsField() {
		return new WorklogsFieldBuilder();
	}

	public static TestStepsFieldBuilder newTestStepsField() {
		return new TestStepsFieldBuilder();
	}

	public static DefaultFieldBuilder<List<TestParameter>> newTestParametersField() {
		return newListField(TestParameter.class);
	}

	/**
	 * The read-only revision of an artifact, mapped to {@link ArtifactFields#REVISION}.
	 */
	public static DefaultFieldBuilder<Revision> newRevisionField() {
		// Later steps can still change these, for example writable.
		return new DefaultFieldBuilder<>(Revision.class).mapsTo(ArtifactFields.REVISION).readOnly();
	}

	/**
	 * The required http or https address of a repository, mapped to {@link RepositoryFields#LOCATION}.
	 */
	public static UriFieldBuilder newRepositoryLocationField() {
		// Later steps can still change these, for example optional.
		return new UriFieldBuilder().mapsTo(RepositoryFields.LOCATION).urlWithSchemes("http", "https").required();
	}

	public static DefaultFieldBuilder<ProxySettings> newProxySettingsField() {
		// Identity and label are fixed here; later steps can still replace them.
		return new DefaultFieldBuilder<>(ProxySettings.class).identity("proxySettings").label("Proxy Settings");
	}

	public static DefaultFieldBuilder<ThrottlingSettings> newThrottlingSettingsField() {
		return new DefaultFieldBuilder<>(ThrottlingSettings.class).identity("throttlingSettings")
				.label("Throttling Settings");
	}

	/**
	 * A builder in the state the given field was built with, to build a changed copy of it.
	 */
	@SuppressWarnings("unchecked")
	public static <T> FieldBuilder<T, ?> copyOf(Field<T> field) {
		// The builder must match the field's type first, since from keeps the builder's own type.
		FieldBuilder<?, ?> builder = newBuilder(field);
		// The cast holds because newBuilder picks the builder from the field's own type.
		return ((FieldBuilder<T, ?>) builder).from(field);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T> DefaultFieldBuilder<List<T>> newListField(Class<T> componentType) {
		return new DefaultFieldBuilder<>((Class) List.class, componentType, false);
	}

	private static FieldBuilder<?, ?> newBuilder(Field<?> field) {
		Class<?> type = field.getType();
		@Nullable
		Class<?> componentType = field.getComponentType();
		// The component type is checked first because every multi-value field has the type List.
		if (componentType != null) {
			if (componentType == ValueWithLabel.class) {
				return new ValueWithLabelCollectionFieldBuilder();
			} else if (componentType == PersonHandle.class) {
				return new PersonHandleCollectionFieldBuilder();
			} else if (componentType == ArtifactLink.class) {
				return new ArtifactLinkCollectionFieldBuilder();
			} else if (componentType == ContainerLink.class) {
				return new ContainerLinkCollectionFieldBuilder();
			} else if (componentType == Attachment.class) {
				return new AttachmentCollectionFieldBuilder();
			} else if (componentType == WebLink.class) {
				return new WebLinksFieldBuilder();
			} else if (componentType == Worklog.class) {
				return new WorklogsFieldBuilder();
			} else if (componentType == TestStep.class) {
				return new TestStepsFieldBuilder();
			}
			// Other lists get a plain list builder, which has no options.
			return newListField(componentType);
		} else if (type == String.class) {
			return new StringFieldBuilder();
		} else if (type == ValueWithLabel.class) {
			return new ValueWithLabelFieldBuilder();
		} else if (type == Long.class) {
			return new LongFieldBuilder();
		} else if (type == Double.class) {
			return new DoubleFieldBuilder();
		} else if (type == Date.class) {
			// A Date field is a date field only when its precision is DAYS; any other or no
			// precision gives a date-time builder.
			return isDate(field.getConstraints()) ? new DateFieldBuilder() : new DateTimeFieldBuilder();
		} else if (type == Duration.class) {
			return new DurationFieldBuilder();
		} else if (type == RichText.class) {
			return new RichTextFieldBuilder();
		} else if (type == URI.class) {
			return new UriFieldBuilder();
		} else if (type == File.class) {
			return new FileFieldBuilder();
		} else if (type == ArtifactLink.class) {
			return new ArtifactLinkFieldBuilder();
		} else if (type == ContainerLink.class) {
			return new ContainerLinkFieldBuilder();
		}
		// Keeps hasOptions, which from does not take over.
		return new DefaultFieldBuilder<>(type, null, field.hasOptions());
	}

	private static boolean isDate(FieldConstraints constraints) {
		// The configuration is read only when the precision constraint is present.
		return constraints.hasConstraint(DateTimeFieldConstraints.PRECISION)
				&& constraints.getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision() == TimeUnit.DAYS;
	}
}
