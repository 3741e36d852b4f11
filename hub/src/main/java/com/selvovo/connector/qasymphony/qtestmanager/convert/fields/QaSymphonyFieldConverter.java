/*
 * Maps a QaSymphony field description to a connector Field by trying an ordered list of concrete
 * converters and letting the first whose canConvert accepts the field build it. createField then
 * adds shared settings to the subclass's builder: identity from the field id unless the field maps
 * to the module template, the dynamic-discovery flag, the label, and required or volatile status.
 * Subclasses also get isPersonOptions, which searches the project's people by an option's label
 * and matches on its id.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.fields;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyOption;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyPersonSchema;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converter that handles conversion of custom fields from QaSymphony Manager to connector fields.
 */
public abstract class QaSymphonyFieldConverter {

	private static final Logger LOGGER = LoggerFactory.getLogger(QaSymphonyFieldConverter.class);

	/**
	 * Whether this {@link Field} was dynamically discovered from QaSymphony when the schema was built.
	 */
	public static final FieldPropertyKey<Boolean> IS_DYNAMICALLY_DISCOVERED = FieldPropertyKey
			.booleanProperty("isDynamicallyDiscovered");

	/**
	 * Returns null when no converter accepts the field; a new converter array is built on every
	 * call, with the person converters bound to the given service and project.
	 */
	public static @Nullable Field<?> convert(QaSymphonyField field, ValueWithLabel type, ValueWithLabel project,
			ArtifactService artifactService) {
		for (QaSymphonyFieldConverter converter : converters(artifactService, project)) {
			if (converter.canConvert(field)) {
				return converter.createField(field, type);
			}
		}

		return null;
	}

	private static QaSymphonyFieldConverter[] converters(ArtifactService artifactService, ValueWithLabel project) {
		// Careful with the order here as some fields are an instance of multiple converters but we only use the first.
		return new QaSymphonyFieldConverter[] { new QaSymphonyTextFieldConverter(), new QaSymphonyRichTextFieldConverter(),
				new QaSymphonyPersonFieldConverter(artifactService, project), new QaSymphonyMultiPersonFieldConverter(artifactService, project),
				new QaSymphonySingleSelectFieldConverter(), new QaSymphonyMultiSelectFieldConverter(),
				new QaSymphonyDateFieldConverter(), new QaSymphonyDateTimeFieldConverter(),
				new QaSymphonyUrlConverter(), new QaSymphonyContainerLinkFieldConverter(), new QaSymphonyNumberFieldConverter() };
	}

	private Field<?> createField(QaSymphonyField field, ValueWithLabel type) {
		FieldBuilder<?, ?> builder = createFieldBuilder(field, type.getId());
		// Module-template builders keep the identity their converter set, which is module for
		// container links; all others take the QaSymphony field id, which must then be non-null.
		if (!QaSymphonyFieldTemplates.MODULE.equals(builder.getFieldTemplate())) {
			builder.identity(Preconditions.checkNotNull(field.getId()));
		}

		builder.property(IS_DYNAMICALLY_DISCOVERED, true);

		// A system field originally named Type is labelled Subtype; any other field needs a
		// non-null label or checkNotNull throws.
		if (field.isSystemField() && "Type".equals(field.getOriginalName())) {
			builder.label("Subtype");
		} else {
			builder.label(Preconditions.checkNotNull(field.getLabel()));
		}

		// A test log field ends up either required or volatile when empty, never both; fields of
		// other types that are not required get neither.
		boolean required = shouldBeRequired(field, type);
		if (required) {
			builder.required();
		} else if (QaSymphonyTypeIds.isTestLog(type.getId())) {
			// Non-required test log fields are volatile when empty
			builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
		}

		Field<?> toReturn = builder.create();
		return toReturn;
	}

	/**
	 * A test log StatusTestRun field is always required; any other field is required when
	 * QaSymphony marks it so, except on test logs and for the test run StatusTestRun field. E.g. a
	 * required custom field stays required on a test run, but on a test log it becomes optional
	 * and so volatile when empty.
	 */
	private boolean shouldBeRequired(QaSymphonyField field, ValueWithLabel type) {
		return isTestLogStatusField(field, type)
				|| (field.isRequired() && !isExcludedFromRequired(field, type));
	}

	private boolean isExcludedFromRequired(QaSymphonyField field, ValueWithLabel type) {
		return QaSymphonyTypeIds.isTestLog(type.getId())
				|| isTestRunStatusField(field, type);
	}

	private boolean isTestLogStatusField(QaSymphonyField field, ValueWithLabel type) {
		return QaSymphonyTypeIds.isTestLog(type.getId())
				&& "StatusTestRun".equals(field.getOriginalName());
	}

	private boolean isTestRunStatusField(QaSymphonyField field, ValueWithLabel type) {
		return QaSymphonyTypeIds.isTestRun(type.getId())
				&& "StatusTestRun".equals(field.getOriginalName());
	}

	protected abstract boolean canConvert(QaSymphonyField field);

	protected abstract FieldBuilder<?, ?> createFieldBuilder(QaSymphonyField field, String typeId);

	/**
	 * Judges the whole option list by its first option alone; an empty list never counts as person
	 * options.
	 */
	protected boolean isPersonOptions(List<QaSymphonyOption> options,
			ValueWithLabel project,
			ArtifactService artifactService) {
		boolean toReturn = false;

		if (!options.isEmpty()) {
			QaSymphonyOption option = options.get(0);
			toReturn = isPersonOption(option, project, artifactService);
		}

		return toReturn;
	}

	@VisibleForTesting
	boolean isPersonOption(QaSymphonyOption option, ValueWithLabel project, ArtifactService artifactService) {
		boolean isPerson = false;
		String id = option.getId();
		String label = option.getLabel();
		if (id != null && label != null) {
			PersonVisitor visitor = new PersonVisitor(id);

			PersonSearchScope scope = artifactService.newPersonSearchScopeBuilder()
					.setAttribute(ArtifactFields.PROJECT, project)
					.create();
			artifactService.searchPerson(scope, QaSymphonyPersonSchema.FULL_NAME, label, visitor);

			isPerson = visitor.found;
		} else {
			LOGGER.debug("Option id or label is missing so is not person option.");
		}

		return isPerson;
	}

	/**
	 * Stops the search at the first person whose ID equals the sought id and records that in
	 * found, which isPersonOption reads once searchPerson has returned.
	 */
	private static class PersonVisitor extends PersonHandleVisitor {

		private boolean found = false;
		private final String id;

		PersonVisitor(String id) {
			this.id = id;
		}

		@Override
		public boolean accept(PersonHandle result) {
			boolean keepGoing = true;

			String resultId = result.getAttributeChecked(PersonFields.ID);
			if (resultId.equals(id)) {
				found = true;
				keepGoing = false;
			}

			return keepGoing;
		}
	}

}
