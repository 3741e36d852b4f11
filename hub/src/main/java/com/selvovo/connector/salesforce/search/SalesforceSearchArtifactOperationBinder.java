/*
 * Registers, for each of the five search types, a definition class that declares the fields a user
 * fills in and the SalesforceSearchOperation subclass that runs the search. Every definition
 * extends SearchByType, so each one inherits the TYPE field. Subclasses add only the one field
 * their search needs and reuse the field constants of the executing classes, so the definition and
 * the executor work with the same Field instance.
 */
package com.selvovo.connector.salesforce.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.schema.SalesforceFieldBuilders;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

public class SalesforceSearchArtifactOperationBinder extends SearchArtifactOperationBinderOperation {

	/**
	 * Definition for the collection search, which needs nothing beyond the object type.
	 */
	public static class SearchByType extends DefineSearchDefinitionOperation {

		public static final Field<ValueWithLabel> TYPE = SalesforceFieldBuilders.type().create();
	}

	public static class FormattedIdSearch extends SearchByType {

		public static final Field<String> FORMATTED_ID = SalesforceFieldBuilders.formattedId().create();

	}

	public static class RecentlyModifiedSearch extends SearchByType {
		/**
		 * This is the same Field instance that SalesforceRecentlyModifiedSearch reads, so a value
		 * entered here is the one the executor finds.
		 */
		public static final Field<ValueWithLabel> LAST_MODIFIED = SalesforceRecentlyModifiedSearch.LAST_MODIFIED;
	}

	public static class ViewBasedSearch extends SearchByType {
		public static final Field<ValueWithLabel> VIEW = SalesforceSearchByObjectView.VIEW;
	}

	public static class IdSearch extends SearchByType {

		/**
		 * Required, and mapped to SalesforceFieldTemplates.ID, the template SalesforceSearchById
		 * reads with getAttributeChecked.
		 */
		public static final Field<String> ID = Fields.newStringField().mapsTo(SalesforceFieldTemplates.ID).required()
				.create();

	}

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		// Each search type is bound twice with the same constant, once to its definition class and
		// once to its executing class; dropping either call leaves that type half wired.
		binder.bindSearchDefinition(SearchByType.class, SalesforceListArtifactSearchTypesOperation.COLLECTION);
		binder.bindSearch(SalesforceSearchByObjectType.class, SalesforceListArtifactSearchTypesOperation.COLLECTION);

		binder.bindSearchDefinition(FormattedIdSearch.class, SalesforceListArtifactSearchTypesOperation.FORMATTED_ID);
		binder.bindSearch(SalesforceSearchByObjectName.class, SalesforceListArtifactSearchTypesOperation.FORMATTED_ID);

		binder.bindSearchDefinition(RecentlyModifiedSearch.class,
				SalesforceListArtifactSearchTypesOperation.RECENTLY_MODIFIED);
		binder.bindSearch(SalesforceRecentlyModifiedSearch.class,
				SalesforceListArtifactSearchTypesOperation.RECENTLY_MODIFIED);

		binder.bindSearchDefinition(ViewBasedSearch.class, SalesforceListArtifactSearchTypesOperation.VIEW_BASED);
		binder.bindSearch(SalesforceSearchByObjectView.class, SalesforceListArtifactSearchTypesOperation.VIEW_BASED);

		binder.bindSearchDefinition(IdSearch.class, SalesforceListArtifactSearchTypesOperation.ID);
		binder.bindSearch(SalesforceSearchById.class, SalesforceListArtifactSearchTypesOperation.ID);
	}
}
