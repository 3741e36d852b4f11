/*
 * Runs a project search and picks the backend from the search definition's type. Task searches go
 * through SOAP: HpPpmTaskProjectSearchOperation pages over task ids, and the inner page visitor
 * reads each page's tasks in full and passes them to acceptTask with the searched project. Any
 * other type is searched over REST by HpPpmRequestCollectionSearchOperation. That search gets a
 * partial builder declaring revision, request description and formatted id.
 */
package com.selvovo.connector.hp.ppm.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.crud.HpPpmReadTasksOperation;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapTask;
import com.selvovo.connector.hp.ppm.model.soap.SearchTasksResponse;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import java.util.List;

import javax.inject.Inject;

public class HpPpmProjectSearchArtifactOperation extends HpPpmAbstractSearchArtifactOperation {

	@Inject
	private SoapClient client;

	@Inject
	private RestClient restClient;
	
	@Inject
	private Conversions conversions;

	@Override
	@Blocking
	protected void performSearch(final SearchDefinition searchDefinition, final SearchArtifactOperation.SearchResultVisitor visitor) {
		// The type is compared to TASK_TYPE with equals, and any other value takes the REST
		// branch.
		final ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
		if (type.equals(HpPpmTypeOptionsOperation.TASK_TYPE)) {
			HpPpmTaskProjectSearchOperation searchFragmentOperation = new HpPpmTaskProjectSearchOperation(this.client);
			searchFragmentOperation.search(searchDefinition, new HpPpmSoapPageVisitor<>(visitor, searchDefinition));
		} else { 
			// rest
			new HpPpmRequestCollectionSearchOperation(type,this.restClient,
				partialArtifactBuilder(HpPpmFields.REVISION,HpPpmFields.REQUEST_DESCRIPTION_SEARCH, HpPpmFields.FORMATTED_ID), this.conversions).search(visitor);
		}
	}

	/**
	 * A non-static inner class, so it can use the outer instance's SOAP client and the inherited
	 * acceptTask.
	 */
	private class HpPpmSoapPageVisitor<T extends SearchTasksResponse> extends SoapPageVisitor<T> {

		private final SearchArtifactOperation.SearchResultVisitor visitor;
		private final SearchDefinition searchDefinition;

		public HpPpmSoapPageVisitor(final SearchArtifactOperation.SearchResultVisitor visitor, final SearchDefinition searchDefinition) {
			this.visitor = visitor;
			this.searchDefinition = searchDefinition;
		}

		@Override
		public void acceptResponse(final T response) {
			// Makes one HpPpmReadTasksOperation call per page, covering all the ids on that page.
			List<Long> ids = response.getIds();

			// read the full tasks for the ids of this page
			List<HpPpmSoapTask> tasks = new HpPpmReadTasksOperation(HpPpmProjectSearchArtifactOperation.this.client)
					.readTasks(ids);
			for (HpPpmSoapTask task : tasks) {
				// The project comes from the search definition rather than the task, so every task
				// on every page gets the same project value.
				acceptTask(this.visitor, task, this.searchDefinition.getAttributeChecked(HpPpmFields.SEARCH_PROJECT));
			}
		}
	}

}
