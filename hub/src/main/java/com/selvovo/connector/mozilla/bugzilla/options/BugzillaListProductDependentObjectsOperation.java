/*
 * Base for options that come from a single product: it fetches that product with only the fields
 * each subclass names, then maps the subclass's chosen properties into options by name, sorted by
 * id. Subclasses decide both the requested fields and which properties of the product become
 * options.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProduct;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProductApiListResponse;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProductNamedProperty;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public abstract class BugzillaListProductDependentObjectsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	/**
	 * The values joined into the include_fields part of the product request; the chosen stream
	 * below can only rely on these fields being filled.
	 */
	abstract List<String> fieldsToInclude();

	/**
	 * Picks which named properties of the fetched product become options; each one's name becomes
	 * the option.
	 */
	abstract Stream<BugzillaProductNamedProperty> toPropertyStream(BugzillaProduct product);

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// The request expects exactly one product. When none comes back, an IllegalStateException
		// names the project from the context, so the failure is not hidden as an empty option
		// list.
		BugzillaProduct product = client
				.createGet("/product?ids={#product}&include_fields={fields}", fieldsToInclude())
				.execute(BugzillaProductApiListResponse.class)
				.getPayload()
				.getSingleObject()
				.orElseThrow(
						() -> new IllegalStateException(MessageFormat.format(
								"Product {0} not found; cannot list options of dependent field.",
								getContext().getAttributeChecked(ArtifactFields.PROJECT).logIdentity())));
		// Options are created from the name alone, so id and label are both the property name, and
		// sorting by id sorts by name.
		return toPropertyStream(product).map(property -> ValueWithLabel.create(property.getName())).collect(
				Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byId();
	}
}
