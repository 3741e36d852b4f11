/*
 * Supplies the option list for company fields under the SOAP API by querying enabled companies of
 * three company types and labelling each option with its company name. listOptions creates a fresh
 * visitor and lets the company fetcher push every page into it. It then returns the collected
 * list, and getOptionsOrdering asks for ordering by label.
 */
package com.selvovo.connector.bmc.remedy.schema.options;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;
import com.selvovo.connector.bmc.remedy.model.soap.CompanyQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.CompanyQueryListResponseEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedyCompanyOptionsOperation extends ListFieldOptionsOperation {

	/**
	 * Accumulates companies across pages, since acceptResponse runs once per page. The list grows
	 * in page order, and a name that appears on two pages is added twice.
	 */
	private static class RemedyCompanyVisitor extends SoapPageVisitor<CompanyQueryListResponse> {
		private final List<ValueWithLabel> companies = new ArrayList<>();

		@Override
		public void acceptResponse(CompanyQueryListResponse response) {
			for (CompanyQueryListResponseEntry entry : response.getResponseEntries()) {
				companies.add(ValueWithLabel.create(entry.getCompanyName()));
			}
		}

		private List<ValueWithLabel> getCompanies() {
			return companies;
		}
	}

	/**
	 * Get all enabled companies whose type is "Operating Company" OR "Service
	 * Provider" OR "Customer".
	 */
	private static final String QUALIFICATION = "('Status' = \"Enabled\") AND "
			+ "(('Company Type' LIKE \"%Operating Company%\") OR "
			+ "('Company Type' LIKE \"%Service Provider%\") OR " + "('Company Type' LIKE \"%Customer%\"))";

	@Inject
	private SoapClient soapClient;

	@Inject
	private ArtifactRepository repository;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		RemedyCompanyVisitor visitor = new RemedyCompanyVisitor();
		// A new fetcher is created on each call, and it requests pages of 50 records, each
		// filtered by QUALIFICATION.
		new RemedyCompanyFetcher(soapClient, repository).fetchCompanies(QUALIFICATION, 50, visitor);

		// This is read only after fetchCompanies returns, so it holds whatever pages were
		// delivered during that call.
		return visitor.getCompanies();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
