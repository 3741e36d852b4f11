/*
 * Registers the SharePoint value converters that translate between raw OData values and artifact
 * entity values: multi-choice lists, dates, artifact links, web links, person handles and
 * attachments. Multi-valued SharePoint values travel as a map whose "results" key holds a list, so
 * each multi converter wraps or unwraps that key. The link and person converters share static
 * helpers: createArtifactLink builds a handle from a numeric ID and a list option,
 * createPersonHandle looks the person up to copy its title, and getPersonLongId reads the ID back.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.values;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.OData;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointAttachmentSchema;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldTemplates;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointPersonHandleSchema;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharePointValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {
    /**
     * Key under which collection values are wrapped, e.g. a multi-choice value is handled as a map
     * holding [A, B] under "results".
     */
    private static final String RESULTS = "results";

    @Override
    public void configure(ValueConversionConfiguration configurable) {
        // Converters are registered by class, so their builders and services reach them through
        // the @Inject fields, not constructor arguments.
        configurable.registerConverter(SharePointMultiSelectConverter.class);
        configurable.registerConverter(SharePointDateConverter.class);
        configurable.registerConverter(SharePointArtifactLinkConverter.class);
        configurable.registerConverter(SharepointWebLinkConverter.class);
        configurable.registerConverter(SharePointMultiArtifactLinksConverter.class);
        configurable.registerConverter(SharePointPersonHandleConverter.class);
        configurable.registerConverter(SharePointMultiPersonHandleConverter.class);
        configurable.registerConverter(SharePointAttachmentConverter.class);
    }

    /**
     * Builds an attachment from an OData file entry. The value under "FileName" serves as both the
     * attachment ID and the file name, and the entry's URI serves as its location.
     */
    private static class SharePointAttachmentConverter implements ToEntityValueConverter<OData, Attachment> {

        @Inject
        private AttachmentBuilder builder;

        private static final Logger LOGGER = LoggerFactory.getLogger(SharePointAttachmentConverter.class);

        private static final String FILENAME = "FileName";

        @Override
        @Nullable
        public Attachment toEntityValue(Entity entity, Field<Attachment> field, OData value) {
            String filename = String.valueOf(value.get(FILENAME));
            String location = value.getUri();

            if (filename == null) {
                throw new ConnectorException("Attachments must have a filename");
            }
            // The builder is an instance field, so every call on this converter writes its
            // attributes into the same builder before create.
            setAttachmentAttributes(location, filename);
            return builder.create();
        }

        private void setAttachmentAttributes(String location, String filename) {
            this.builder.setAttribute(SharePointAttachmentSchema.ID, filename);
            this.builder.setAttribute(SharePointAttachmentSchema.FILENAME, filename);
            URI uriLocation;
            try {
                // java.net.URI rejects malformed text, e.g. a location containing a space, with
                // URISyntaxException.
                uriLocation = new URI(location);
                this.builder.setAttribute(SharePointAttachmentSchema.URI, uriLocation);
            } catch (URISyntaxException e) {
                this.builder.setAttribute(SharePointAttachmentSchema.URI, (URI) null);
                LOGGER.warn("Attachment: {} has an invalid location: {}", filename, location, e);
            }
        }

    }

    /**
     * Maps multi-choice values both ways. Going to the model, each option's ID becomes a plain
     * string in the results list. Coming back, each string becomes a value with label created from
     * that string alone.
     */
    private static class SharePointMultiSelectConverter implements
            ToEntityValueConverter<Map<String, Object>, List<ValueWithLabel>>,
            ToModelValueConverter<List<ValueWithLabel>, Map<String, Object>> {

        @SuppressWarnings("unchecked")
        @Override
        @Nullable
        public Map<String, Object> toModelValue(Entity entity, Field<List<ValueWithLabel>> field,
                List<ValueWithLabel> value) {
            List<String> choices = value.stream().map(fieldOption -> fieldOption.getId()).collect(Collectors.toList());
            return Collections.singletonMap(RESULTS, choices);
        }

        @SuppressWarnings("unchecked")
        @Override
        @Nullable
        public List<ValueWithLabel> toEntityValue(Entity entity, Field<List<ValueWithLabel>> field,
                Map<String, Object> value) {
            // Expects a list of strings under "results".
            List<String> choices = (List<String>) value.get(RESULTS);
            return choices.stream().map(choice -> ValueWithLabel.create(choice)).collect(Collectors.toList());
        }
    }

    /**
     * Converts multi-valued lookup fields: artifact links go to the model as a list of integer
     * item IDs under "results", and come back as links into the list named by the field's
     * constraint.
     */
    private static class SharePointMultiArtifactLinksConverter
            implements ToEntityValueConverter<Map<String, Object>, List<ArtifactLink>>,
            ToModelValueConverter<List<ArtifactLink>, Map<String, Object>> {

        @Inject
        private ArtifactHandleBuilder handleBuilder;

        @Inject
        private ArtifactLinkBuilder linkBuilder;

        @Inject
        private ArtifactOptionsProvider optionsProvider;

        @SuppressWarnings("unchecked")
        @Override
        @Nullable
        public Map<String, Object> toModelValue(Entity entity, Field<List<ArtifactLink>> field,
                List<ArtifactLink> value) {
            // Each link's target handle ID is parsed as an integer, e.g. handle ID "42" gives a
            // map holding [42] under "results".
            List<Integer> linkIds = value.stream()
                    .map(this::getIntegerId)
                    .collect(Collectors.toList());
            return Collections.singletonMap(RESULTS, linkIds);
        }

        /**
         * A handle ID that is not a decimal integer, such as "abc", is reported as a
         * LinkedArtifactNotFoundException that carries the parse error as its cause.
         */
        private Integer getIntegerId(ArtifactLink link) {
            String formattedId = link.getTarget().getAttributeChecked(SharePointFieldTemplates.HANDLE_ID);
            try {
                return Integer.valueOf(formattedId);
            } catch (NumberFormatException e) {
                throw new LinkedArtifactNotFoundException(MessageFormat.format("{0} is not a valid ID", formattedId),
                        e);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        @Nullable
        public List<ArtifactLink> toEntityValue(Entity entity, Field<List<ArtifactLink>> field,
                Map<String, Object> value) {
            List<Number> link_ids = (List<Number>) value.get(RESULTS);
            // Only the first value of the target-attribute constraint is used, so every link in
            // this field points into one list.
            String listId = field.getConstraints()
                    .getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE).getValues().iterator().next();
            // Each link gets fresh empty link and handle builders, so one link's attributes do not
            // carry into the next. IDs arrive as Number and are narrowed with intValue, e.g. 7L
            // becomes 7.
            return link_ids.stream().map(linkId -> createArtifactLink(linkId.intValue(), listId, entity, optionsProvider, linkBuilder.newEmptyBuilder(), handleBuilder.newEmptyBuilder())).collect(Collectors.toList());
        }


    }

    /**
     * Converts date fields to and from the fixed text pattern below. An empty string is treated as
     * no date.
     */
    private static class SharePointDateConverter implements ToEntityValueConverter<String, Date>,
            ToModelValueConverter<Date, String> {
        /**
         * In the pattern, 'T' and 'Z' are quoted, so they are literal characters, not format
         * letters.
         */
        private static final Dates dateFormatter = Dates.newDatesBuilder().withFormatPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").create();

        @Override
        @Nullable
        public String toModelValue(Entity entity, Field<Date> field, Date value) {
            return dateFormatter.format(value);
        }

        @SuppressWarnings("unchecked")
        @Override
        @Nullable
        public Date toEntityValue(Entity entity, Field<Date> field, String value) {
            // An empty string means the date is unset, so the field gets null without a parse
            // attempt.
            if(value.isEmpty()){
                return null;
            }
            return dateFormatter.parse(value);
        }

    }

    /**
     * Converts a single lookup field: the model holds the target item's integer ID, and the entity
     * holds a link into the list named by the field's constraint.
     */
    private static class SharePointArtifactLinkConverter implements ToEntityValueConverter<Integer, ArtifactLink>,
            ToModelValueConverter<ArtifactLink, Integer> {

        @Inject
        private ArtifactLinkBuilder linkBuilder;

        @Inject
        private ArtifactHandleBuilder handleBuilder;

        @Inject
        private ArtifactOptionsProvider optionsProvider;

        @Override
        @Nullable
        public Integer toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
            // The same integer parse as the multi-link converter, but the exception here carries
            // the target handle itself.
            String handleId = value.getTarget().getAttributeChecked(SharePointFieldTemplates.HANDLE_ID);
            try {
                return Integer.valueOf(handleId);
            } catch (NumberFormatException e) {
                throw new LinkedArtifactNotFoundException(value.getTarget(), "Invalid artifact ID", e);
            }
        }

        @Override
        @Nullable
        public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, Integer value) {
            // The first constraint value names the target list, as in the multi-link converter.
            String listId = field.getConstraints()
                    .getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE).getValues().iterator().next();
            // Unlike the multi-link converter, the injected builders are passed as they are, not
            // through newEmptyBuilder.
            return createArtifactLink(value, listId, entity, optionsProvider, linkBuilder, handleBuilder);
        }
    }

    /**
     * Converts a single person field: the model holds a numeric user ID, and the entity side
     * resolves that ID to a handle carrying the person's title.
     */
    private static class SharePointPersonHandleConverter implements ToEntityValueConverter<Long, PersonHandle>,
            ToModelValueConverter<PersonHandle, Long> {

        @Inject
        private PersonHandleBuilder builder;

        @Inject
        private ArtifactService artifactService;

        @Override
        @Nullable
        public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, Long value) {
            return createPersonHandle(builder, artifactService, value);
        }

        @Override
        @Nullable
        public Long toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
            return getPersonLongId(value);
        }
    }

    /**
     * Converts multi-person fields: a list of numeric user IDs under "results" on the model side,
     * and a list of person handles on the entity side.
     */
    private static class SharePointMultiPersonHandleConverter
            implements ToEntityValueConverter<Map<String, Object>, List<PersonHandle>>,
            ToModelValueConverter<List<PersonHandle>, Map<String, Object>> {

        @Inject
        private PersonHandleBuilder builder;

        @Inject
        private ArtifactService artifactService;

        @SuppressWarnings("unchecked")
        @Override
        @Nullable
        public List<PersonHandle> toEntityValue(Entity entity, Field<List<PersonHandle>> field,
                Map<String, Object> values) {
            // IDs arrive as Number and are widened with longValue, e.g. Integer 12 becomes 12L.
            // Each ID costs one person lookup through the artifact service.
            List<Number> personIds = (List<Number>) values.get(RESULTS);
            return personIds.stream()
                    .map(personId -> createPersonHandle(builder, artifactService, personId.longValue()))
                    .collect(Collectors.toList());
        }

        @SuppressWarnings("unchecked")
        @Override
        @Nullable
        public Map<String, Object> toModelValue(Entity entity, Field<List<PersonHandle>> field,
                List<PersonHandle> values) {
            List<Long> personIds = values.stream()
                    .map(value -> SharePointValueConversionConfigurator.getPersonLongId(value))
                    .collect(Collectors.toList());
            return Collections.singletonMap(RESULTS, personIds);
        }
    }

    /**
     * Converts a SharePoint URL value, a map with "Url" and an optional "Description", to and from
     * the entity's list of web links.
     */
    static class SharepointWebLinkConverter implements
            ToEntityValueConverter<Map<String, Object>, List<WebLink>>,
            ToModelValueConverter<List<WebLink>, Map<String, Object>> {

        @Inject
        private WebLinkBuilder webLinkBuilder;

        private static final String URL = "Url";
        private static final String DESCRIPTION = "Description";

        @SuppressWarnings("unchecked")
        @Override
        @Nullable
        public Map<String, Object> toModelValue(Entity entity, Field<List<WebLink>> field, List<WebLink> value) {
            // Only the last link in the list is written, e.g. with three links, index 2 is used.
            // An empty list yields null.
            int size = value.size();
            if (size > 0) {
                String url = value.get(size - 1).getAttributeChecked(WebLinkFields.LOCATION).toString();
                String description = value.get(size - 1).getAttribute(WebLinkFields.LABEL);
                Map<String, Object> webLinkModel = new HashMap<>();
                webLinkModel.put(URL, url);
                // A missing label leaves the Description key out instead of storing null.
                if (description != null) {
                    webLinkModel.put(DESCRIPTION, description);
                }
                return webLinkModel;
            } else {
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        @Nullable
        public List<WebLink> toEntityValue(Entity entity, Field<List<WebLink>> field, Map<String, Object> value) {
            // URI.create throws IllegalArgumentException for malformed text. A missing Description
            // passes a null label to the builder.
            webLinkBuilder
                    .setAttribute(WebLinkFields.LOCATION, URI.create((String) value.get(URL)))
                    .setAttribute(WebLinkFields.LABEL, (String) value.get(DESCRIPTION));
            // The result is always a one-element list, matching the single link the model value
            // holds.
            return Collections.singletonList(webLinkBuilder.create());
        }

    }

    /**
     * Gets the project option whose ID equals the list ID from the entity's project field options,
     * through getOrCreateById. Builds a handle from the item ID as a string plus that option, then
     * a link targeting it. E.g. id 5 in list L gives a handle with ID "5" and project option L.
     */
    private static ArtifactLink createArtifactLink(Integer id, String listId, Entity entity,
            ArtifactOptionsProvider optionsProvider, ArtifactLinkBuilder linkBuilder,
            ArtifactHandleBuilder handleBuilder) {

        // getFieldChecked is called on the entity schema's PROJECT field, which these links rely
        // on.
        ValueWithLabel spList = optionsProvider
                .getOptions(entity, entity.getSchema().getFieldChecked(ArtifactFields.PROJECT))
                .getOrCreateById(listId);

        ArtifactHandle handle = handleBuilder.setAttribute(SharePointFieldTemplates.HANDLE_ID, String.valueOf(id))
                .setAttribute(ArtifactFields.PROJECT, spList)
                .create();
        return linkBuilder
                .target(handle)
                .create();
    }

    /**
     * Sets the person ID, creates a handle from it and fetches that person through the artifact
     * service. It then sets the fetched title on the same builderWithId and creates the returned
     * handle, which carries both ID and title.
     */
    private static PersonHandle createPersonHandle(PersonHandleBuilder builder, ArtifactService artifactService,
            Long personId) {
        PersonHandleBuilder builderWithId = builder.setAttribute(SharePointFieldTemplates.PERSON_ID, personId);
        Person person = artifactService.retrievePerson(builderWithId.create());
        return builderWithId.setAttribute(SharePointPersonHandleSchema.TITLE,
                person.getAttribute(SharePointPersonHandleSchema.TITLE)).create();
    }

    /**
     * Reverse of createPersonHandle: only the ID attribute goes to the model, and the title is
     * dropped.
     */
    private static Long getPersonLongId(PersonHandle personHandle) {
        return personHandle.getAttributeChecked(SharePointFieldTemplates.PERSON_ID);
    }

}
