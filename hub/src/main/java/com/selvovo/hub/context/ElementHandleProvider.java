package com.selvovo.hub.context;

import com.google.common.base.Preconditions;

/**
 * Abstract base class for all providers of {@link ElementHandle}s
 * 
 *
 * @param <T>
 *            the class of element which handles are being provided for
 * @param <K>
 *            the class of the elements id
 */
public abstract class ElementHandleProvider<T, K> {

	private final Class<T> elementClass;
	private final Class<K> idClass;
	private final String typeName;

	/**
	 * Construct a provider for the given element class and id class.
	 * 
	 * @param typeName
	 *            the typeName - must not match the elementClass name
	 */
	protected ElementHandleProvider(String typeName, Class<T> elementClass, Class<K> idClass) {
		this.typeName = Preconditions.checkNotNull(typeName, "Must provide a typeName");
		this.elementClass = Preconditions.checkNotNull(elementClass, "Must provide an elementClass");
		this.idClass = Preconditions.checkNotNull(idClass, "Must provide an idClass");
		// Rejects a typeName equal to the element's fully qualified class name.
		Preconditions.checkArgument(!typeName.equals(elementClass.getName()),
				"typeName must not be a qualified class name");
	}

	public final Class<T> getElementClass() {
		return elementClass;
	}
	
	/**
	 * Provides the class to be used for the created handles. This is commonly the same as {@link #getElementClass()} but
	 * may differ - e.g. for baseClasses.
	 */
	public Class<?> getHandleElementClass() {
		return getElementClass();
	}

	public final Class<K> getIdClass() {
		return idClass;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Create a handle for the given element
	 * 
	 * @return the handle
	 */
	public ElementHandle createHandle(T element) {
		Preconditions.checkNotNull(element, "Must provide an element");
		K id = Preconditions.checkNotNull(getId(element), "element must have an id");
		return ElementHandle.builder()
				.typeName(getTypeName())
				.elementClass(getHandleElementClass())
				.id(idClass, id)
				.weight(getWeight(id))
				.create();
	}

	/**
	 * Default weight is 0. Subclasses override it to make some ids win in HubContext.union.
	 */
	protected long getWeight(@SuppressWarnings("unused") K id) {
		return 0;
	}

	/**
	 * Get the id for an element. Subclasses implement this method.
	 * 
	 * @return the id of the element, never <code>null</code>
	 */
	protected abstract K getId(T element);
}
