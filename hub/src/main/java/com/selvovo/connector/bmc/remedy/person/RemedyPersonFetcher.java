/*
 * Turns a person field and search value into a query qualification, runs it page by page against a
 * SOAP people query service, and collects every returned entry into one list. The public doSearch
 * picks the target field and builds the qualification string; the private doSearch builds the
 * first request at record 0, and a RemedyPersonPaginationStrategy carrying the same qualification
 * builds any later requests. A RemedyPersonVisitor created per search accumulates entries across
 * pages, and a query string error reported by the service ends the search without failing it.
 */
package com.selvovo.connector.bmc.remedy.person;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.connector.bmc.remedy.model.soap.PeopleQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.PeopleQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.PeopleQueryListResponseEntry;
import com.selvovo.connector.bmc.remedy.schema.RemedyPersonFields;
import com.selvovo.connector.bmc.remedy.search.RemedyPagedRequestHandler;
import com.selvovo.connector.bmc.remedy.soap.RemedySoapResponseProcessor;
import com.selvovo.connector.bmc.remedy.url.RemedyUrl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for running a search/lookup in the SOAP API to fetch remedy users.
 */
public class RemedyPersonFetcher extends RemedyPagedRequestHandler {

    public static final String SOAP_SERVICE = "Tasktop_PeopleInterface_WS";
    /**
     * RemedyPersonPaginationStrategy sends this action for every page request.
     */
    public static final String SOAP_ACTION = "urn:" + SOAP_SERVICE + "/People_QueryList_Service";

    /**
     * Maximum records asked for in the first request.
     */
    private static final int PAGE_SIZE = 100;

    private final ArtifactRepository repository;

    public RemedyPersonFetcher(SoapClient soapClient, ArtifactRepository repository) {
        super(soapClient);
        this.repository = repository;
    }

    /**
     * Perform a search for remedy users whose given person field matches the given value.
     * 
     * @param fieldTemplate
     *            the person field that drove the search
     * @param value
     *            the value being searched for.
     */
    public List<PeopleQueryListResponseEntry> doSearch(FieldTemplate<?> fieldTemplate, String value) {
        return doSearch(qualification(fieldTemplate, value));
    }

    /**
     * Maps a field template to the query field it searches; ID and USERNAME both search the same
     * field, and any template not listed raises IllegalStateException.
     */
    private String qualification(FieldTemplate<?> fieldTemplate, String value) {
        if (PersonFields.ID.equals(fieldTemplate) || PersonFields.USERNAME.equals(fieldTemplate)) {
            return qualificationFor("4", value);
        } else if (PersonFields.DISPLAY_NAME.equals(fieldTemplate)) {
            return qualificationFor("Full Name", value);
        } else if (PersonFields.FIRST_NAME.equals(fieldTemplate)) {
            return qualificationFor("First Name", value);
        } else if (PersonFields.LAST_NAME.equals(fieldTemplate)) {
            return qualificationFor("Last Name", value);
        } else if (PersonFields.EMAIL.equals(fieldTemplate)) {
            return qualificationFor("Internet E-mail", value);
        } else if (RemedyPersonFields.INTERNAL_ID_TEMPLATE.equals(fieldTemplate)) {
            return qualificationFor("Person ID", value);
        }
        throw new IllegalStateException(MessageFormat.format("Cannot search for a user by {0}",
                fieldTemplate.getIdentity()));
    }

    private String qualificationFor(String fieldIdentifier, String value) {
        // enforce that a login name is provided and that the profile is enabled
        String remedyFilter = " AND 'Remedy Login ID' != $NULL$ AND 'Profile Status' = \"Enabled\"";
        // double quotes inside a quoted value are escaped by doubling them
        String escapedValue = value.replace("\"", "\"\"");
        // The doubled single quotes emit one quote, so field Last Name and value Ann give 'Last
        // Name'="Ann" followed by the filter clause; a value such as a"b is first turned into
        // a""b.
        return MessageFormat.format("''{0}''=\"{1}\"{2}", fieldIdentifier, escapedValue, remedyFilter);
    }

    /**
     * Run a search.
     * 
     * The qualification string uses the Remedy syntax.
     * 
     * @param qualificationString
     *            defines the search
     */
    private List<PeopleQueryListResponseEntry> doSearch(String qualificationString) {
        // A fresh visitor per search keeps results from separate calls apart.
        RemedyPersonVisitor visitor = new RemedyPersonVisitor();
        doSearch(qualificationString, PAGE_SIZE, visitor);
        return visitor.getRemedyPersons();
    }

    private void doSearch(String qualificationString, int pageSize, SoapPageVisitor<PeopleQueryListResponse> pageVisitor) {
        String url = RemedyUrl.urlForSoap(repository, SOAP_SERVICE);
        RemedyPersonPaginationStrategy pageStrategy = new RemedyPersonPaginationStrategy(repository,
                qualificationString);
        // Starts at record 0 with the given page size; requests after this one come from
        // pageStrategy.
        PeopleQueryListRequest firstRequest = new PeopleQueryListRequest(qualificationString, 0L, pageSize);
        try {
            doPagedCall(url, PeopleQueryListResponse.class, firstRequest, pageStrategy, pageVisitor);
        } catch (ConnectorException e) {
            // a query string error means no matching users
            if (!RemedySoapResponseProcessor.isQueryStringError(e)) {
                // Any other connector failure propagates; after a query string error, entries the
                // visitor already gathered are still returned.
                throw e;
            }
        }
    }

    /**
     * Appends each page's entries in the order pages arrive; getRemedyPersons returns the live
     * list, not a copy.
     */
    private static final class RemedyPersonVisitor extends SoapPageVisitor<PeopleQueryListResponse> {
        private final List<PeopleQueryListResponseEntry> remedyPersons = new ArrayList<PeopleQueryListResponseEntry>();

        @Override
        public void acceptResponse(PeopleQueryListResponse response) {
            remedyPersons.addAll(response.getResponseEntries());
        }

        private List<PeopleQueryListResponseEntry> getRemedyPersons() {
            return remedyPersons;
        }
    }

}
