/*
 * Reads one SharePoint list item and turns it into an artifact. The item is fetched with all
 * columns plus FileDirRef. Its content type and list form a schema scope, and a working copy
 * created from that scope is filled field by field as the field profile allows. Parent and
 * location are derived through an extra request and the repository location, and attachments come
 * through a separate request. Each value is applied as a map, a list of OData records or a single
 * value, depending on the field's shape.
 */
package com.selvovo.connector.microsoft.sharepoint.crud;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.CollectionResponse;
import com.selvovo.connector.microsoft.sharepoint.model.OData;
import com.selvovo.connector.microsoft.sharepoint.model.ODataResponse;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldTemplates;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointRetrieveArtifactOperation extends RetrieveArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Inject
    private ArtifactRepository repository;

    @Inject
    private ArtifactFieldProfile profile;

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
        ValueWithLabel spList = handle.getAttributeChecked(ArtifactFields.PROJECT);
        String id = handle.getAttributeChecked(SharePointFieldTemplates.HANDLE_ID);
        // FileDirRef is named beside "*" because the location field is built from it.
        SharePointUrlBuilder urlBuilder = new SharePointUrlBuilder().forList(spList).forItem(id)
                .selectedFields(Lists.newArrayList("*", "FileDirRef"));
        OData item = client.doGet(urlBuilder.toItemUrl(), ODataResponse.class).getData();
        // The scope carries the list as project and the type converted from the item's content
        // type; the working copy is created from it, so the scope must be complete first.
        ArtifactSchemaScope scope = newArtifactSchemaScope(item, spList);
        ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
        ToEntityValueConversion conversion = conversions.forEntity(workingCopy);
        convertArtifactFields(item, conversion, workingCopy, scope, id, spList);
        // Attachments cost a second request, so they are fetched only when the profile asks for
        // them. They are applied after the item's fields, whose loop sets the attachments field
        // from the item (which has no value under its identity) and so would clear them.
        if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
            List<OData> attachments = client
                    .doGet(new SharePointUrlBuilder().forList(spList).forItem(id).toAttachmentsUrl(),
                            CollectionResponse.class)
                    .getData();
            apply(conversion, workingCopy.getSchema().getFieldChecked(ArtifactFields.ATTACHMENTS), attachments);
        }
        return workingCopy.toArtifact();
    }

    private void convertArtifactFields(OData item, ToEntityValueConversion conversion, ArtifactWorkingCopy workingCopy,
            ArtifactSchemaScope scope, String id, ValueWithLabel spList) {
        // Fields in the scope's schema are skipped because the scope already supplies them, and of
        // the rest only those the profile asks for are read.
        for (Field<?> field : getNonScopeFields(scope, workingCopy)) {
            if (profile.shouldRetrieve(field)) {
                String propertyName = field.getIdentity();
                // Branch order matters: the parent and location templates are tested first, then a
                // single link, a multi-valued link or person, a single person, and last the plain
                // property. A multi-valued person field "Reviewers" is read from the item's
                // "ReviewersId" entry, whereas a single person goes through getUserId.
                if (ArtifactFields.PARENT_ARTIFACT.equals(field.getFieldTemplate())) {
                    // Asking for the parent costs one extra GET per retrieval.
                    apply(conversion, field, getParentId(spList, id));
                } else if (ArtifactFields.LOCATION.equals(field.getFieldTemplate())) {
                    apply(conversion, field, getArtifactUrl(String.valueOf(item.get("FileDirRef")), id));
                } else if (ArtifactLink.class.equals(field.getType())) {
                    apply(conversion, field, item.getLinkId(propertyName));
                } else if (ArtifactLink.class.equals(field.getComponentType())
                        || PersonHandle.class.equals(field.getComponentType())) {
                    apply(conversion, field, item.get(propertyName + "Id"));
                } else if (PersonHandle.class.equals(field.getType())) {
                    apply(conversion, field, item.getUserId(propertyName));
                } else {
                    apply(conversion, field, item.get(propertyName));
                }
            }
        }
    }

    /**
     * Keeps, in schema order, the working copy's fields that the scope's schema lacks.
     */
    public List<Field<?>> getNonScopeFields(ArtifactSchemaScope scope, ArtifactWorkingCopy workingCopy) {
        return workingCopy.getSchema().getFields().stream().filter(field -> {
            return !scope.getSchema().hasField(field);
        }).collect(Collectors.toList());
    }

    /**
     * Shape decides the conversion: multi-valued label, web link, link and person fields take the
     * value as a String-to-Object map, multi-valued attachment fields take it as a list of OData
     * records, and anything else takes it as a single value; a null value goes to the conversion
     * unchanged.
     */
    private void apply(ToEntityValueConversion conversion, Field<?> field, @Nullable Object value) {
        if (canConvertValueFromMap(field)) {
            conversion.convert(value).asMapOf(String.class, Object.class).applyTo(field);
        } else if (canConvertValueFromListOf(field)) {
            conversion.convert(value).asListOf(OData.class).applyTo(field);
        } else {
            conversion.convert(value).applyTo(field);
        }
    }

    private boolean canConvertValueFromListOf(Field<?> field) {
        Set<Class<?>> supportedComponentTypes = ImmutableSet.of(Attachment.class);
        return supportedComponentTypes.contains(field.getComponentType()) && field.isMultiValue();
    }

    private boolean canConvertValueFromMap(Field<?> field) {
        Set<Class<?>> supportedComponentTypes = ImmutableSet.of(
                ValueWithLabel.class,
                WebLink.class,
                ArtifactLink.class,
                PersonHandle.class);
        return supportedComponentTypes.contains(field.getComponentType()) && field.isMultiValue();
    }

    private ArtifactSchemaScope newArtifactSchemaScope(OData item, ValueWithLabel spList) {
        ArtifactSchemaScope scope = newArtifactSchemaScope();
        scope.setAttribute(ArtifactFields.PROJECT, spList);
        conversions.forEntity(scope).convert(item.getContentType()).applyTo(ArtifactFields.TYPE);
        return scope;
    }

    @Nullable
    private Integer getParentId(ValueWithLabel spList, String id) {
        String url = new SharePointUrlBuilder().forList(spList).forItem(id).toParentIdUrl();
        OData item = client.doGet(url, ODataResponse.class).getData();
        // When the parent lookup returns the item's own id, the item counts as having no parent
        // and null is applied; otherwise the returned item's numeric id becomes the parent.
        if (item.getId().equals(id)) {
            return null;
        }
        return item.getNumericalId();
    }

    /**
     * For example, FileDirRef "/sites/team/Lists/Tasks" and id "7" give the repository's
     * normalized location followed by "/Lists/Tasks/DispForm.aspx?ID=7", with UriUtil replacing
     * {listName} and {id}.
     */
    private String getArtifactUrl(String fileDirRef, String id) {
        String listName = extractListName(fileDirRef);
        String baseUrl = repository.getNormalizedLocation().toString();
        return UriUtil.replaceUriVariables(baseUrl + "/Lists/{listName}/DispForm.aspx?ID={id}", listName, id);
    }

    private String extractListName(String fileDirRef) {
        // Takes the text after the last slash: "/a/Lists/Tasks" gives "Tasks", a value without a
        // slash is returned whole, and a trailing slash gives an empty name.
        int lastSlash = fileDirRef.lastIndexOf('/');
        if (lastSlash != -1 && lastSlash < fileDirRef.length()) {
            return fileDirRef.substring(lastSlash + 1);
        }
        return fileDirRef;
    }

}
