/*
 * Mutable holder of two RestEntity references, containerLink and target, and a field descriptor;
 * all three start null and change only through setters that perform no checks.
 */
package com.selvovo.services.rest.model;

public class RestContainerLink {
	private RestEntity containerLink;
	private RestEntity target;
	private RestFieldDescriptor field;

	public RestEntity getContainerLink() {
		return containerLink;
	}

	public void setContainerLink(RestEntity containerLink) {
		this.containerLink = containerLink;
	}

	public RestEntity getTarget() {
		return target;
	}

	public void setTarget(RestEntity target) {
		this.target = target;
	}

	public RestFieldDescriptor getField() {
		return field;
	}

	public void setField(RestFieldDescriptor field) {
		this.field = field;
	}
}
