/*
 * Base class for page visitors that gather reference options into a set, so an option seen on
 * several pages is kept once. getOptions copies the set into a new list, whose order follows
 * HashSet iteration and not the order of the pages.
 */
package com.selvovo.connector.hp.nga.options;

import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class HpNgaReferenceVisitor extends PageVisitor<HpNgaEntityCollection> {

	protected final Set<ValueWithLabel> options = new HashSet<>();

	protected List<ValueWithLabel> getOptions() {
		return new ArrayList<>(options);
	}

}
