/*
 * Turns each page of user items into person handles. For every item it takes a fresh builder from
 * the supplier, sets the handle ID from the item's uid attribute, and passes the built handle to
 * the wrapped visitor.
 */
package com.selvovo.connector.atlassian.jiraalign.person;

import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;

import java.util.function.Supplier;

public class JiraAlignSearchPersonVisitor extends PageVisitor<JiraAlignItem[]> {

	private final PersonHandleVisitor visitor;
	private final Supplier<PersonHandleBuilder> builderSupplier;

	public JiraAlignSearchPersonVisitor(PersonHandleVisitor visitor, Supplier<PersonHandleBuilder> builderSupplier) {
		this.visitor = visitor;
		this.builderSupplier = builderSupplier;
	}

	@Override
	public void acceptResponse(JiraAlignItem[] response) {
		for (JiraAlignItem item : response) {
			// A new builder for each item keeps one handle's attributes from carrying over into
			// the next.
			PersonHandleBuilder builder = builderSupplier.get();
			builder.setAttribute(JiraAlignPersonHandleSchema.ID, item.getAttributeAsStringChecked("uid"));
			visitor.accept(builder.create());
		}
	}

}
