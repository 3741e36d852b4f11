package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import java.util.function.Supplier;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds one search result: the handle fields of an artifact plus the few fields (revision, summary, formatted id)
 * a search answers. A search fills one builder per hit, from {@link #newEmptyBuilder()}, and hands it to the
 * {@link SearchArtifactOperation.SearchResultVisitor}.
 */
public class PartialArtifactBuilder extends MutableEntity {

	/**
	 * Asked for a new handle builder each time a handle is built. newEmptyBuilder shares it with
	 * the builders it makes.
	 */
	private final Supplier<ArtifactHandleBuilder> handleBuilders;

	/**
	 * @param schema
	 *            the fields of the partial artifact, which include those of the handle
	 * @param handleBuilders
	 *            new handle builders of the repository, for {@link #create()}
	 */
	public PartialArtifactBuilder(Schema schema, Supplier<ArtifactHandleBuilder> handleBuilders) {
		super(schema);
		this.handleBuilders = handleBuilders;
	}

	/**
	 * A new builder with the same schema and no values.
	 */
	public PartialArtifactBuilder newEmptyBuilder() {
		return new PartialArtifactBuilder(getSchema(), handleBuilders);
	}

	/**
	 * Overridden, like the next two, only to answer this type, so calls on a search result can be
	 * chained.
	 */
	@Override
	public <V> PartialArtifactBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> PartialArtifactBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public PartialArtifactBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}

	/**
	 * The handle of the artifact: the values of the handle fields.
	 */
	public ArtifactHandle toHandle() {
		ArtifactHandleBuilder handle = handleBuilders.get();
		for (Field<?> field : handle.getSchema().getFields()) {
			copyValue(field, handle);
		}
		return handle.create();
	}

	private <T> void copyValue(Field<T> field, ArtifactHandleBuilder handle) {
		// Copies only handle fields that this schema also has and that hold a value; the other
		// handle fields stay unset.
		if (getSchema().hasField(field) && !isAttributeEmpty(field)) {
			handle.setAttribute(field, getAttribute(field));
		}
	}

	/**
	 * The partial artifact holding the values set.
	 */
	public PartialArtifact create() {
		// toHandle runs before the constructor, so the handle holds the handle field values set at
		// this moment.
		return new PartialArtifact(this, toHandle());
	}

	/**
	 * The partial artifact of the values set so far, while a search still sets them (so its handle holds none): what
	 * the options of its fields are bound for.
	 */
	PartialArtifact toPartialArtifactSoFar() {
		// The handle has an empty schema and only the repository handle, so none of the values set
		// so far go into it.
		return new PartialArtifact(this, new ArtifactHandleBuilder(new Schema(java.util.Collections.emptyList()),
				handleBuilders.get().getRepositoryHandle()).create());
	}
}
