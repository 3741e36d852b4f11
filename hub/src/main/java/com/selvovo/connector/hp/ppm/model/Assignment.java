/*
 * Wraps the list of resources assigned to a task, bound by JAXB straight from fields as repeated
 * resource elements in the pm namespace.
 */
package com.selvovo.connector.hp.ppm.model;

import com.google.common.collect.ImmutableList;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapResource;

import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

@SuppressWarnings("null")
@XmlAccessorType(XmlAccessType.FIELD)
public class Assignment {

    @XmlElement(name = "resource", namespace = "http://mercury.com/ppm/pm/1.0")
    private List<HpPpmSoapResource> resources;

    public Assignment() {

    }

    /**
     * Returns an empty list when no resources were bound, else an immutable copy, so callers
     * cannot change the stored list; the copy throws NullPointerException on a null element.
     */
    public List<HpPpmSoapResource> getResources() {
        return resources == null ? ImmutableList.<HpPpmSoapResource>of() : ImmutableList.copyOf(resources);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            // Compares the stored lists directly, so null and an empty list count as different.
            final Assignment referenceToCompare = (Assignment) obj;
            return Objects.equals(this.resources, referenceToCompare.resources);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(resources);
    }

    Assignment(List<HpPpmSoapResource> resources) {
        this.resources = resources;
    }
}
