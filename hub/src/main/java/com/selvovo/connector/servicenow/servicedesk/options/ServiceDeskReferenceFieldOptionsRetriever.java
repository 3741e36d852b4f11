package com.selvovo.connector.servicenow.servicedesk.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.convert.fields.ReferenceFieldDescriptor;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskOptionsResultVisitor;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskQueryOperation;
import com.selvovo.connector.servicenow.servicedesk.model.ReferenceItem;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskReferenceFieldSupport;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This class provides the logic for retrieving the options and labels of
 * ServiceDesk reference fields. Labels looked up by sys_id are cached in
 * {@link ServiceDeskReferenceFieldLabelCache}.
 */
public class ServiceDeskReferenceFieldOptionsRetriever {
	private final RestClient client;
	private final ArtifactService artifactService;

	public ServiceDeskReferenceFieldOptionsRetriever(RestClient client, ArtifactService artifactService) {
		super();
		this.client = client;
		this.artifactService = artifactService;
	}

	/**
	 * Indicate whether the supplied {@code labelOrSysId} is a "valid" value
	 * for the provided reference field.
	 * 
	 * A value is deemed valid if either of the following conditions holds true:
	 * <ul>
	 * <li>The value is the sys_id of a referenced value</li>
	 * <li>The value is the displayed label of a referenced value</li>
	 * </ul>
	 */
	public boolean isExistingOption(Field<?> field, String labelOrSysId) {
		// The label lookup runs first and throws when more than one referenced value matches, even
		// if the value is also a valid sys_id.
		return null != fetchSysIdByLabel(field, labelOrSysId) || null != fetchLabelBySysId(field, labelOrSysId);
	}

	/**
	 * Get the ValueWithLabel instance for the provided field and id. If there
	 * is no such instance, then Create and return a new ValueWithLabel instance
	 * for the provided field and id.
	 */
	public ValueWithLabel getOrCreateById(Field<?> field, String referenceSysId) {
		// A sys_id without a label is not cached, so every call for it queries the server again.
		String label = fetchAndCacheLabel(field, referenceSysId);
		if (label == null) {
			// Falls back to the sys_id itself as the label when no record matches.
			label = referenceSysId;
		}
		return ValueWithLabel.create(referenceSysId, label);
	}

	@Nullable
	private String fetchAndCacheLabel(final Field<?> field, final String referenceSysId) {
		return ServiceDeskReferenceFieldLabelCache.getInstance().getLabel(
				artifactService,
				new ReferenceFieldDescriptor(field).getReferenceTable(),
				referenceSysId,
				() -> fetchLabelBySysId(field, referenceSysId));
	}

	/**
	 * Get the list of ValueWithLabel instances for the provided reference
	 * field.
	 */
	public List<ValueWithLabel> listOptions(Field<?> field) {
		// Lightweight reference fields always get an empty option list; their values are resolved
		// one at a time by sys_id.
		if (new ServiceDeskReferenceFieldSupport(artifactService.getRepository()).isSupportedAsLightweight(field)) {
			// Optimization - don't bother retrieving all of the options for
			// lightweight reference fields.
			return ImmutableList.of();
		}
		return getUniqueOptions(retrieveFieldOptions(field));
	}

	/**
	 * Fetch the display value (i.e. the name or label) of the reference field
	 * corresponding to the provided id.
	 */
	@Nullable
	private String fetchLabelBySysId(Field<?> field, String sysId) {
		ReferenceFieldDescriptor descriptor = new ReferenceFieldDescriptor(field);
		// The sys_id goes into the encoded query with separators escaped, for example "sys_id=abc"
		// selects the record whose sys_id is abc.
		String query = "sys_id" + '=' + escapeQueryValue(sysId);
		List<ReferenceItem> results = new ServiceDeskQueryOperation<>(
				ResultList.ReferenceItemList.class,
				client,
				descriptor.getReferenceTable(),
				query,
				responseFields(descriptor)).doGet();
		ServiceDeskReferenceItemConverter converter = new ServiceDeskReferenceItemConverter(descriptor);
		// Only the first result is used; a sys_id query is expected to match at most one record.
		return results.isEmpty() ? null : converter.apply(results.get(0)).getLabel();
	}

	/**
	 * Fetch the label of the referenced value whose displayed value matches the
	 * provided label, or null if there is none. Fails if more than one
	 * referenced value matches.
	 */
	@Nullable
	private String fetchSysIdByLabel(Field<?> field, String label) {
		ReferenceFieldDescriptor descriptor = new ReferenceFieldDescriptor(field);
		// With display field "name" and label "Alice" the query is "name=Alice"; separators in the
		// label are escaped.
		String query = MessageFormat.format("{0}={1}", descriptor.getDisplayFieldName(), escapeQueryValue(label));
		List<ReferenceItem> results = new ServiceDeskQueryOperation<>(
				ResultList.ReferenceItemList.class,
				client,
				descriptor.getReferenceTable(),
				query,
				responseFields(descriptor)).doGet();
		// More than one match cannot be resolved to a single value, so it fails rather than
		// choosing one.
		if (results.size() > 1) {
			throw new ConnectorException(MessageFormat.format(
					"Ambiguous results attempting to match label {0} to a {1}, found {2}",
					label,
					descriptor.getReferenceTable(),
					results.stream().map(item -> item.getId()).collect(Collectors.toList())));
		}
		ServiceDeskReferenceItemConverter converter = new ServiceDeskReferenceItemConverter(descriptor);
		// Returns the item's label, not its sys_id, despite the method name.
		return results.isEmpty() ? null : converter.apply(results.get(0)).getLabel();
	}

	List<ValueWithLabel> retrieveFieldOptions(Field<?> field) {
		ReferenceFieldDescriptor descriptor = new ReferenceFieldDescriptor(field);
		ServiceDeskOptionsResultVisitor<ReferenceItem, ResultList.ReferenceItemList> visitor = new ServiceDeskOptionsResultVisitor<>(
				new ServiceDeskReferenceItemConverter(descriptor));
		new ServiceDeskQueryOperation<>(
				ResultList.ReferenceItemList.class,
				client,
				descriptor.getReferenceTable(),
				constructListAllQueryString(descriptor),
				responseFields(descriptor)).doGet(visitor);
		return visitor.getResults();
	}

	private List<ValueWithLabel> getUniqueOptions(List<ValueWithLabel> options) {
		// Relies on ValueWithLabel equality and keeps the first occurrence, so the server's
		// ordering by display field is preserved.
		return options.stream().distinct().collect(Collectors.toList());
	}

	private List<String> responseFields(ReferenceFieldDescriptor descriptor) {
		// Only sys_id and the display field are requested, which is all the converter reads.
		return ImmutableList.of("sys_id", descriptor.getDisplayFieldName());
	}

	private static String escapeQueryValue(String value) {
		// A caret inside an encoded-query value is written as a doubled caret.
		return value.replace("^", "^^");
	}

	private String constructListAllQueryString(ReferenceFieldDescriptor descriptor) {
		// With display field "name" this gives "ORDERBYname", an encoded query with no filter
		// sorted by that field.
		return MessageFormat.format("ORDERBY{0}", descriptor.getDisplayFieldName());
	}
}
