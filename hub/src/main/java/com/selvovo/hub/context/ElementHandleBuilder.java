/*
 * Collects the parts of an element handle through chained setters and creates a
 * DefaultElementHandle. Type name, element class, id class and id must all be set before create.
 * Otherwise create throws NullPointerException naming the first missing part. Weight defaults to
 * zero.
 */
package com.selvovo.hub.context;

import com.google.common.base.Preconditions;
import com.selvovo.internal.hub.context.DefaultElementHandle;

import org.eclipse.jdt.annotation.Nullable;

public class ElementHandleBuilder {

	@Nullable
	private String typeName;
	@Nullable
	private Class<?> elementClass;
	@Nullable
	private Class<?> idClass;
	@Nullable
	private Object id;
	private long weight = 0;

	public ElementHandleBuilder typeName(String typeName) {
		this.typeName = Preconditions.checkNotNull(typeName, "Must provide a typeName");
		return this;
	}

	public ElementHandleBuilder elementClass(Class<?> elementClass) {
		this.elementClass = Preconditions.checkNotNull(elementClass, "Must provide an elementClass");
		return this;
	}

	/**
	 * Typing the id against its class keeps the pair consistent at compile time, although both are
	 * stored untyped.
	 */
	public <V> ElementHandleBuilder id(Class<V> idClass, V id) {
		this.idClass = Preconditions.checkNotNull(idClass, "Must provide an idClass");
		this.id = Preconditions.checkNotNull(id, "Must provide an id");
		return this;
	}

	public ElementHandleBuilder weight(long weight) {
		this.weight = weight;
		return this;
	}

	public ElementHandle create() {
		return genericCreate();
	}

	@SuppressWarnings("unchecked")
	private <V> ElementHandle genericCreate() {
		// The unchecked casts only restore the pairing that id() enforced, so the constructor
		// receives the id class and the id as a matched pair.
		Class<V> idClass = (Class<V>) this.idClass;
		V id = (V) this.id;
		return new DefaultElementHandle(Preconditions.checkNotNull(this.typeName, "Must set the typeName"),
				Preconditions.checkNotNull(this.elementClass, "Must set the elementClass"),
				Preconditions.checkNotNull(idClass, "Must set the idClass"),
				Preconditions.checkNotNull(id, "Must set the id"),
				this.weight);
	}

	/**
	 * Package-private, so instances come from ElementHandle.builder().
	 */
	ElementHandleBuilder() {
	}
}
