/*
 * Models one resource element. Child elements that are not bound to a named field are collected
 * into a generic property list. Stereotypes and the dc terms type are bound directly, and nested
 * resources are tracked only for whether they are present. Properties can also be appended from
 * schema fields before marshalling, with flags that tell the property adapter to write nested
 * person or stereotype markup.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.sparxsystems.procloudserver.convert.fields.ProCloudServerFieldPropertyKeys;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerResource {

    /**
     * Final and initialised here, so it is never null. Unmarshalling and both addProperty
     * overloads append to this same list.
     */
    @XmlAnyElement
    private final @NonNull List<ProCloudServerResourceProperty> properties = new ArrayList<>();

    @XmlElement(name = "stereotype", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private final @NonNull List<ProCloudServerStereotype> stereotypes = new ArrayList<>();

    /**
     * Typed as Object because only its presence is ever tested, in hasNestedResources.
     */
    @XmlElement(name = "nestedresources", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private @Nullable Object nestedResourcesIdentifier;

    @XmlElement(name = "type", namespace = ProCloudServerNamespaces.DC_TERMS)
    private @Nullable String dcTermsType;

    /**
     * Linear scan by property name, where the first match wins if names repeat. With no match it
     * returns a fresh empty property whose getters all return null, so callers get null values
     * instead of a null property. A null identity throws NullPointerException.
     */
    public @NonNull ProCloudServerResourceProperty getProperty(String identity) {

        for (ProCloudServerResourceProperty property : properties) {
            if (identity.equals(property.getPropertyName())) {
                return property;
            }
        }
        return new ProCloudServerResourceProperty();
    }

    /**
     * Appends without checking for an existing property of the same name. Both flags stay null,
     * which the adapter treats as a plain text element.
     */
    public void addProperty(String identity, String value, String namespace) {
        ProCloudServerResourceProperty property = createProperty(identity, value, namespace);
        properties.add(property);
    }

    /**
     * The namespace comes from the field's own properties rather than from a parameter. Only the
     * field template decides whether the property is a stereotype.
     */
    public void addProperty(Field<?> field, String value) {
        ProCloudServerResourceProperty property = createProperty(field.getIdentity(), value,
                field.getProperty(ProCloudServerFieldPropertyKeys.NAMESPACE));

        Boolean isPersonProperty = field.getProperty(ProCloudServerFieldPropertyKeys.IS_PERSON);
        boolean isStereotype = ProCloudServerFieldTemplates.STEREOTYPE.equals(field.getFieldTemplate());
        // A field with no IS_PERSON entry counts as not a person, for example null gives false.
        boolean isPerson = isPersonProperty == null ? false : isPersonProperty;

        property.setIsPerson(isPerson);
        property.setIsStereotype(isStereotype);
        properties.add(property);
    }

    private ProCloudServerResourceProperty createProperty(String identity, String value, String namespace) {
        ProCloudServerResourceProperty property = new ProCloudServerResourceProperty();
        property.setPropertyName(identity);
        property.setValue(value);
        property.setNamespace(namespace);
        return property;
    }

    public boolean hasNestedResources() {
        return nestedResourcesIdentifier != null;
    }

    /**
     * Joins names in list order with a comma and space, for example "block, interface". It returns
     * null rather than an empty string when there are no stereotypes.
     */
    public @Nullable String getStereotypes() {
        if (stereotypes.isEmpty()) {
            return null;
        }
        return stereotypes.stream().map(
                stereotype -> stereotype.getStereotypeName().getName()).collect(Collectors.joining(", "));
    }

    /**
     * Reads the generic "resourcetype" property. When that property is missing, the empty
     * placeholder from getProperty makes this return null.
     */
    public @Nullable String getResourceType() {
        return this.getProperty("resourcetype").getValue();
    }

    public @Nullable String getDcTermsType() {
        return dcTermsType;
    }
}
