/*
 * Plain holder for one generic resource property: its name, namespace URI, text value and two
 * rendering flags. The class-level adapter converts it to and from DOM elements, so JAXB never
 * maps these fields directly.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.jdt.annotation.Nullable;

@XmlJavaTypeAdapter(ProCloudServerResourcePropertyAdapter.class)
public class ProCloudServerResourceProperty {

    private @Nullable String propertyName;
    private @Nullable String namespace;
    private @Nullable String value;
    /**
     * A wrapper type, so null means unset; the adapter treats null the same as false.
     */
    private @Nullable Boolean isPerson;
    /**
     * If both flags are true, the adapter uses the person form, because it checks that flag first.
     */
    private @Nullable Boolean isStereotype;

    public @Nullable String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public @Nullable String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public @Nullable String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public @Nullable Boolean isPerson() {
        return isPerson;
    }

    public void setIsPerson(Boolean isPerson) {
        this.isPerson = isPerson;
    }

    public @Nullable Boolean isStereotype() {
        return isStereotype;
    }

    public void setIsStereotype(Boolean isStereotype) {
        this.isStereotype = isStereotype;
    }

}
