/*
 * Identifies an element by its class and id, and also carries a type name and a weight that
 * subclasses define. Equality and hash use only the element class, the id and the exact runtime
 * class. Handles that differ only in typeName or weight are therefore equal, and HubContext uses
 * this to merge such handles and keep the heaviest one.
 */
package com.selvovo.hub.context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A handle for an element
 * <p/>
 * 
 * Subclassed by {@link com.selvovo.internal.hub.context.DefaultElementHandle}
 * 
 */
public abstract class ElementHandle {

	public static ElementHandleBuilder builder() {
		return new ElementHandleBuilder();
	}

	private final String typeName;
	private final Class<?> elementClass;
	private final Object id;

	protected ElementHandle(String typeName, Class<?> elementClass, Object id) {
		this.typeName = Preconditions.checkNotNull(typeName);
		this.elementClass = Preconditions.checkNotNull(elementClass);
		this.id = Preconditions.checkNotNull(id);
	}
	
	public Object getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public Class<?> getElementClass() {
		return elementClass;
	}
	
	/**
	 * Weight may be used to determine when two ElementHandles for the same element can be different
	 */
	public abstract long getWeight();

	@Override
	public int hashCode() {
		// typeName and weight are left out here, matching equals.
		return Objects.hashCode(this.elementClass, this.id);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == this) {
			return true;
		}

		// Because getClass is compared, a handle never equals one of a different subclass, even
		// with the same class and id.
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}

		ElementHandle other = (ElementHandle) obj;
		return other.elementClass.equals(this.elementClass) && other.id.equals(this.id);

	}

	@Override
	public String toString() {
		// typeName and id are printed, but elementClass is not.
		return MoreObjects.toStringHelper(ElementHandle.class).add("typeName", getTypeName()).add("id", this.id)
				.toString();
	}
}
