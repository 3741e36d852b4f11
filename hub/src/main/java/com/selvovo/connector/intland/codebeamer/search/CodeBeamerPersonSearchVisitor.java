package com.selvovo.connector.intland.codebeamer.search;

import com.google.common.base.Strings;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerPersonSearchResponse;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerUser;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerPersonSchema;

import java.util.Locale;

/**
 * Visits a page in a {@link CodeBeamerPersonSearchResponse} and visits the users whose search field contains the
 * search term.
 */
public class CodeBeamerPersonSearchVisitor extends PageVisitor<CodeBeamerPersonSearchResponse> {

    private final PersonHandleBuilder handleBuilder;

    private final PersonHandleVisitor visitor;

    private final Conversions conversions;

    private final Field<?> field;

    private final String searchTerm;

    /**
     * Creates a visitor with the given settings.
     * 
     * @param searchTerm
     *            the search term that the search field should contain.
     * @param field
     *            the searched field.
     * @param handleBuilder
     *            a builder for the {@link PersonHandle} that will be visited.
     * @param visitor
     *            the visitor for the {@link PersonHandle} that match all the criteria.
     * @param conversions
     *            used to convert model values into the {@link PersonHandle}.
     */
    public CodeBeamerPersonSearchVisitor(String searchTerm, Field<?> field, PersonHandleBuilder handleBuilder,
            PersonHandleVisitor visitor,
            Conversions conversions) {
        this.handleBuilder = handleBuilder;
        this.visitor = visitor;
        this.conversions = conversions;
        this.searchTerm = searchTerm;
        this.field = field;
    }

    @Override
    public void acceptResponse(CodeBeamerPersonSearchResponse payload) {
        payload.getUsers().stream().forEach(this::acceptUser);
    }

    private void acceptUser(CodeBeamerUser user) {
        PersonHandleBuilder builder = handleBuilder.newEmptyBuilder();
        ToEntityValueConversion conversion = conversions.forEntity(builder);
        // Only the user URI is put into the handle; the other user fields are used just for
        // matching.
        conversion.convert(user.getUri()).applyTo(PersonFields.ID);
        acceptIfSearchTermPresentInSearchField(user, builder.create());
    }

    private void acceptIfSearchTermPresentInSearchField(CodeBeamerUser user, PersonHandle personHandle) {
        if (containsCaseInsensitive(modelValueForSearchField(user), searchTerm)) {
            visitor.accept(personHandle);
        }
    }

    private String modelValueForSearchField(CodeBeamerUser user) {
        // Username and display name are both matched against the user's name.
        if (CodeBeamerPersonSchema.USERNAME.equals(field) || CodeBeamerPersonSchema.DISPLAY_NAME.equals(field)) {
            // Missing values become empty strings, so a null field matches only an empty search
            // term.
            return Strings.nullToEmpty(user.getName());
        } else if (CodeBeamerPersonSchema.FIRST_NAME.equals(field)) {
            return Strings.nullToEmpty(user.getFirstName());
        } else if (CodeBeamerPersonSchema.LAST_NAME.equals(field)) {
            return Strings.nullToEmpty(user.getLastName());
        } else if (CodeBeamerPersonSchema.EMAIL.equals(field)) {
            return Strings.nullToEmpty(user.getEmail());
        } else if (CodeBeamerPersonSchema.TITLE.equals(field)) {
            return Strings.nullToEmpty(user.getTitle());
        }
        // An unrecognised field yields an empty value, so it matches only an empty search term.
        return "";
    }

    private boolean containsCaseInsensitive(String string, String chars) {
        // A fixed locale keeps lowercasing independent of the server default; for example the
        // Turkish locale would turn "I" into a dotless i.
        return string.toLowerCase(Locale.ENGLISH).contains(chars.toLowerCase(Locale.ENGLISH));
    }
}
