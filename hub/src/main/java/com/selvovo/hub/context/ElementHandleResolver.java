package com.selvovo.hub.context;

import com.google.common.base.Preconditions;
import com.selvovo.hub.exceptions.NotFoundException;

/**
 * Abstract base class for all resolvers of {@link ElementHandle}s
 * 
 *
 * @param <T>
 *            the class of element which handles are being resolved for
 */
public abstract class ElementHandleResolver<T> {

	private final Class<T> elementClass;

	/**
	 * Construct a resolver for the given element class.
	 * 
	 */
	protected ElementHandleResolver(Class<T> elementClass) {
		this.elementClass = Preconditions.checkNotNull(elementClass, "Must provide an elementClass");
	}

	public final Class<T> getElementClass() {
		return elementClass;
	}

	/**
	 * Resolve a handle into an element
	 * 
	 * @return the element
	 * @throws NotFoundException
	 *             if the element for the handle cannot be found
	 */
	public abstract T resolve(ElementHandle handle) throws NotFoundException;

}
