package com.selvovo.artifacts.spi.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects the builders of the fields of a schema that is computed rather than declared, together with the
 * dependencies between those fields by identity, and creates all the fields at once, each after the field it depends
 * on.
 */
public final class ManagedFields {

	/**
	 * Insertion order is the order of the list returned by create.
	 */
	private final List<FieldBuilder<?, ?>> builders = new ArrayList<>();

	/**
	 * The identity or the field template of the field each builder's field depends on.
	 */
	private final Map<FieldBuilder<?, ?>, Object> dependencies = new IdentityHashMap<>();

	private ManagedFields() {
	}

	/**
	 * A new, empty collection of builders.
	 */
	public static ManagedFields instance() {
		return new ManagedFields();
	}

	/**
	 * Adds the given builder, whose field is created with the others.
	 */
	public <B extends FieldBuilder<?, ?>> B newFromExisting(B builder) {
		Preconditions.checkNotNull(builder, "Must provide a builder");
		// A builder added twice appears twice in the list, and create returns its field twice.
		builders.add(builder);
		return builder;
	}

	/**
	 * The field of the given builder depends on the managed field of the given identity.
	 */
	public void addDependency(FieldBuilder<?, ?> builder, String identity) {
		Preconditions.checkNotNull(builder, "Must provide a builder");
		Preconditions.checkNotNull(identity, "Must provide an identity");
		dependencies.put(builder, identity);
	}

	/**
	 * The field of the given builder depends on the managed field that maps to the given template.
	 */
	public void addDependency(FieldBuilder<?, ?> builder, FieldTemplate<?> fieldTemplate) {
		Preconditions.checkNotNull(builder, "Must provide a builder");
		Preconditions.checkNotNull(fieldTemplate, "Must provide a field template");
		dependencies.put(builder, fieldTemplate);
	}

	/**
	 * Whether the field of the given builder depends on another field.
	 */
	public boolean hasDependency(FieldBuilder<?, ?> builder) {
		// Counts both a dependency registered here and one already set on the builder itself.
		return dependencies.containsKey(builder) || builder.getDependsOn() != null;
	}

	/**
	 * Creates the fields of all builders, in the order the builders were added, in a new list that the caller may
	 * add to.
	 *
	 * @throws IllegalStateException
	 *             if a dependency names no managed field, or dependencies form a cycle
	 */
	public List<Field<?>> create() {
		// Every identity is indexed before any field is created, so a dependency may name a
		// builder added later; of two builders with one identity, the later wins here.
		Map<String, FieldBuilder<?, ?>> buildersByIdentity = new LinkedHashMap<>();
		for (FieldBuilder<?, ?> builder : builders) {
			String identity = builder.getIdentity();
			// Dependencies and the returned list are resolved by identity, so a builder without
			// one fails the whole create.
			Preconditions.checkState(identity != null, "Must provide an identity for %s", builder);
			buildersByIdentity.put(identity, builder);
		}
		Map<String, Field<?>> fieldsByIdentity = new LinkedHashMap<>();
		for (FieldBuilder<?, ?> builder : builders) {
			// A fresh in-progress set per root, because it tracks only the current chain, while
			// fieldsByIdentity keeps a field from being built twice.
			create(builder, buildersByIdentity, fieldsByIdentity, new HashSet<>());
		}
		List<Field<?>> fields = new ArrayList<>();
		// Follows the order builders were added, not the order fields were created, which puts
		// dependencies first.
		for (FieldBuilder<?, ?> builder : builders) {
			fields.add(fieldsByIdentity.get(builder.getIdentity()));
		}
		return fields;
	}

	private Field<?> create(FieldBuilder<?, ?> builder, Map<String, FieldBuilder<?, ?>> buildersByIdentity,
			Map<String, Field<?>> fieldsByIdentity, Set<String> inProgress) {
		String identity = builder.getIdentity();
		Field<?> field = fieldsByIdentity.get(identity);
		if (field != null) {
			return field;
		}
		// Reaching an identity again before its field exists means the chain loops, for example A
		// depends on B and B on A.
		Preconditions.checkState(inProgress.add(identity), "Cyclic dependency of field %s", identity);
		Object dependency = dependencies.get(builder);
		if (dependency != null) {
			// A template matches the first added builder whose template equals it; an identity is
			// looked up directly.
			FieldBuilder<?, ?> dependencyBuilder = dependency instanceof FieldTemplate
					? builders.stream().filter(b -> dependency.equals(b.getFieldTemplate())).findFirst().orElse(null)
					: buildersByIdentity.get(dependency);
			if (dependencyBuilder == null) {
				throw new IllegalStateException(
						MessageFormat.format("Field {0} depends on unknown field {1}", identity, dependency));
			}
			// The dependency's field is created first and set on this builder before its own field
			// is built.
			builder.dependsOn(create(dependencyBuilder, buildersByIdentity, fieldsByIdentity, inProgress));
		}
		field = builder.create();
		// Cached under the field's identity, which must equal the builder's for the cache lookup
		// above and the final list to find it.
		fieldsByIdentity.put(field.getIdentity(), field);
		return field;
	}

	/**
	 * Every factory method below goes through here, so its builder is created with the others.
	 */
	private <B extends FieldBuilder<?, ?>> B managed(B builder) {
		return newFromExisting(builder);
	}

	public StringFieldBuilder newStringField() {
		return managed(Fields.newStringField());
	}

	public ValueWithLabelFieldBuilder newValueWithLabelField() {
		return managed(Fields.newValueWithLabelField());
	}

	public ValueWithLabelCollectionFieldBuilder newMultiValueWithLabelField() {
		return managed(Fields.newMultiValueWithLabelField());
	}

	public DefaultFieldBuilder<Boolean> newBooleanField() {
		return managed(Fields.newBooleanField());
	}

	public LongFieldBuilder newLongField() {
		return managed(Fields.newLongField());
	}

	public DoubleFieldBuilder newDoubleField() {
		return managed(Fields.newDoubleField());
	}

	public DateFieldBuilder newDateField() {
		return managed(Fields.newDateField());
	}

	public DateTimeFieldBuilder newDateTimeField() {
		return managed(Fields.newDateTimeField());
	}

	public DurationFieldBuilder newDurationField() {
		return managed(Fields.newDurationField());
	}

	public RichTextFieldBuilder newRichTextField() {
		return managed(Fields.newRichTextField());
	}

	public UriFieldBuilder newUriField() {
		return managed(Fields.newUriField());
	}

	public DefaultFieldBuilder<PersonHandle> newPersonHandleField() {
		return managed(Fields.newPersonHandleField());
	}

	public PersonHandleCollectionFieldBuilder newMultiPersonHandleField() {
		return managed(Fields.newMultiPersonHandleField());
	}

	public ArtifactLinkFieldBuilder newArtifactLinkField() {
		return managed(Fields.newArtifactLinkField());
	}

	public ArtifactLinkCollectionFieldBuilder newMultiValueArtifactLinkField() {
		return managed(Fields.newMultiValueArtifactLinkField());
	}

	public ContainerLinkFieldBuilder newContainerLinkField() {
		return managed(Fields.newContainerLinkField());
	}

	public AttachmentCollectionFieldBuilder newAttachmentsField() {
		return managed(Fields.newAttachmentsField());
	}

	public DefaultFieldBuilder<List<Comment>> newCommentsField() {
		return managed(Fields.newCommentsField());
	}

	public WebLinksFieldBuilder newWebLinksField() {
		return managed(Fields.newWebLinksField());
	}

	public DefaultFieldBuilder<Revision> newRevisionField() {
		return managed(Fields.newRevisionField());
	}

	@Override
	public String toString() {
		return builders.toString();
	}
}
