/*
 * Finds CodeBeamer users for a person search and reports each match to the visitor as a handle.
 * When the searched field is the ID, searchById fetches that one user directly. Any other field is
 * delegated to CodeBeamerUserSearcher, which pages through CodeBeamer's user search. Both paths
 * use the injected V1 REST client and conversions.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerUser;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import java.text.MessageFormat;
import java.util.Locale;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerSearchPersonOperation extends SearchPersonOperation {

    private static final Logger LOGGER = LoggerFactory.getLogger(CodeBeamerSearchPersonOperation.class);

    private final CodeBeamerUserRetriever userRetriever = new CodeBeamerUserRetriever();
    private final CodeBeamerUserSearcher userSearcher = new CodeBeamerUserSearcher();

    @Inject
    private Conversions conversions;

    @Inject
    private CodeBeamerV1RestClientProvider restClient;

    @Override
    protected void performSearch(PersonSearchScope personSearchScope, Field<?> field, Object valueToSearchFor,
            PersonHandleVisitor visitor) {

        RestClient v1Client = restClient.getRestClient();
        // The comparison is on the field template, so any field built from the ID template takes
        // the direct lookup path.
        if (PersonFields.ID.equals(field.getFieldTemplate())) {
            searchById(v1Client, visitor, valueToSearchFor.toString());
        } else {
            userSearcher.search(v1Client, conversions, valueToSearchFor.toString(), field, visitor, newPersonHandleBuilder());
        }
    }

    private void searchById(RestClient v1Client, PersonHandleVisitor visitor, String personId) {
        CodeBeamerUser user = null;
        try {
            // The ID is lowercased with a fixed locale so the result does not depend on the JVM's
            // default locale, for example Turkish dotted and dotless i.
            user = userRetriever.getUser(v1Client, personId.toLowerCase(Locale.ENGLISH));
        } catch (ConnectorTransportException e) {
            throw e;
        } catch (AuthenticationFailedException e) {
            throw e;
        } catch (ConnectorException e) {
            // Other lookup failures are only logged; user stays null and the search yields no
            // result instead of failing.
            LOGGER.warn(MessageFormat.format("Failed to retrieve person by ID: {0}", personId), e);
        }
        if (user != null) {
            PersonHandleBuilder builder = newPersonHandleBuilder();
            ToEntityValueConversion conversion = conversions.forEntity(builder);
            // Only the ID, which is the user's URI, is set on the handle; other person fields are
            // not filled here.
            conversion.convert(user.getUri()).applyTo(PersonFields.ID);
            visitor.accept(builder.create());
        }
    }
}
