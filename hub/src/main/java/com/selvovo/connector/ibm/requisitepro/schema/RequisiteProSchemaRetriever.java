/*
 * Builds the field lists that describe an artifact of one project and type, both for reading and
 * for creating. The constructor takes both from the schema scope once; each retrieve method starts
 * from the project and type scope fields, then adds either fixed package fields or fixed
 * requirement fields. For requirement types it also asks the server for the type's attributes,
 * loads the item lists of multi-select attributes, and turns every attribute into an extra field,
 * so those calls make network requests while package types need none.
 */
package com.selvovo.connector.ibm.requisitepro.schema;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProClient;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFields;
import com.selvovo.connector.ibm.requisitepro.RequisiteProPackageFields;
import com.selvovo.connector.ibm.requisitepro.RequisiteProRequirementFields;
import com.selvovo.connector.ibm.requisitepro.RequisiteProUtils;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProAttribute;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProDataType;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProListItem;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class RequisiteProSchemaRetriever {

	/**
	 * Typed empty fallback used when the requirement type reports no attributes.
	 */
	private static final Collection<RequisiteProAttribute> EMPTY_ATTRIBUTES_LIST = Collections.emptyList();

	private static final List<Field<ValueWithLabel>> SCOPE_FIELDS = ImmutableList.of(RequisiteProFields.PROJECT,
			RequisiteProFields.TYPE);

	private final RestClient client;

	private final ValueWithLabel project;

	private final ValueWithLabel type;

	public RequisiteProSchemaRetriever(RestClient client, ArtifactSchemaScope scope) {
		this.client = client;
		project = scope.getAttributeChecked(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT);
		type = scope.getAttributeChecked(RequisiteProDefineArtifactSchemaScopeOperation.TYPE);
	}

	List<Field<?>> retrieveSchemaFields() {
		// Copied into an ArrayList because SCOPE_FIELDS is immutable and adding to it directly
		// would throw.
		List<Field<?>> fields = new ArrayList<>(SCOPE_FIELDS);
		// The read schema carries these identity fields; retrieveCreationSchemaFields leaves them
		// out.
		fields.add(RequisiteProFields.KEY);
		fields.add(RequisiteProFields.FORMATTED_ID);

		if (RequisiteProTypes.isPackage(type)) {
			// common fields
			fields.add(RequisiteProPackageFields.CHILD_PACKAGES);
			fields.add(RequisiteProPackageFields.DESCRIPTION);
			fields.add(RequisiteProPackageFields.NAME);
			fields.add(RequisiteProPackageFields.PARENT_PACKAGE);
			fields.add(RequisiteProPackageFields.REVISION);
		} else {
			// common fields
			fields.add(RequisiteProRequirementFields.CHILD_REQUIREMENTS);
			fields.add(RequisiteProRequirementFields.CREATION_DATE_TIME);
			fields.add(RequisiteProRequirementFields.FULL_NAME);
			fields.add(RequisiteProRequirementFields.FULL_TEXT);
			fields.add(RequisiteProRequirementFields.HAS_CHILDREN);
			fields.add(RequisiteProRequirementFields.HAS_RICH_TEXT);
			fields.add(RequisiteProRequirementFields.LOCATION);
			fields.add(RequisiteProRequirementFields.PACKAGE);
			fields.add(RequisiteProRequirementFields.PARENT);
			fields.add(RequisiteProRequirementFields.PARENT_REQUIREMENT);
			fields.add(RequisiteProRequirementFields.TAG);
			fields.add(RequisiteProRequirementFields.TAG_PREFIX);
			fields.add(RequisiteProRequirementFields.TRACED_FROM);
			fields.add(RequisiteProRequirementFields.TRACED_TO);
			fields.add(RequisiteProRequirementFields.VERSION_DATE_TIME);
			fields.add(RequisiteProRequirementFields.VERSION_LABEL);
			fields.add(RequisiteProRequirementFields.VERSION_NUMBER);
			fields.add(RequisiteProRequirementFields.VERSION_USER);

			// attribute fields
			fields.addAll(retrieveRequirementAttributes());
		}

		return ImmutableList.copyOf(fields);
	}

	public List<Field<?>> retrieveCreationSchemaFields() {
		// A narrower list than retrieveSchemaFields: parent package and package use their creation
		// variants, and the key, date, tag and trace fields are not added.
		List<Field<?>> fields = new ArrayList<>(SCOPE_FIELDS);

		if (RequisiteProTypes.isPackage(type)) {
			fields.add(RequisiteProPackageFields.DESCRIPTION);
			fields.add(RequisiteProPackageFields.NAME);
			fields.add(RequisiteProPackageFields.PARENT_PACKAGE_CREATION);
		} else {
			fields.add(RequisiteProRequirementFields.FULL_TEXT);
			fields.add(RequisiteProRequirementFields.FULL_NAME);
			fields.add(RequisiteProRequirementFields.PACKAGE_CREATION);
			fields.add(RequisiteProRequirementFields.VERSION_LABEL);

			// attribute fields
			fields.addAll(retrieveRequirementAttributes());
		}
		return ImmutableList.copyOf(fields);
	}

	private Collection<Field<?>> retrieveRequirementAttributes() {
		// Fetches the full requirement type for the scope type; a null attribute collection is
		// replaced by the empty fallback so the loop and conversion below need no null checks.
		RequisiteProRequirementType reqType = RequisiteProClient.create(client, project).getRequirementType(type);
		Collection<RequisiteProAttribute> attributes = MoreObjects.firstNonNull(reqType.getAttributes(),
				EMPTY_ATTRIBUTES_LIST);
		// Mutates the attribute objects in place, so the fields built next come from attributes
		// that already hold their list items.
		fetchMutliSelectListValues(attributes);
		return convertToFields(attributes);
	}

	private void fetchMutliSelectListValues(Collection<RequisiteProAttribute> attributes) {
		RequisiteProClient reqProClient = RequisiteProClient.create(client, project);
		for (RequisiteProAttribute attr : attributes) {
			if (attr.getDataType() == RequisiteProDataType.MultiSelect) {
				// One request per multi-select attribute, looked up by type id and the attribute's
				// label; attributes of other data types are left untouched.
				List<RequisiteProListItem> listItems = reqProClient.getListItems(type.getId(), attr.getLabel());
				attr.setListItems(listItems);
			}
		}
	}

	private Collection<Field<?>> convertToFields(Collection<RequisiteProAttribute> attributes) {
		// Iterables.transform is lazy, so each attribute is mapped by
		// RequisiteProAttributeToFieldFunction only while RequisiteProUtils.asSet iterates the
		// view.
		return RequisiteProUtils.asSet(Iterables.transform(attributes, new RequisiteProAttributeToFieldFunction()));
	}

}
