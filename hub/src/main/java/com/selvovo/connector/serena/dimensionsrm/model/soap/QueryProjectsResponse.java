/*
 * Unmarshals the QueryProjectsResponse body, gathering item strings inside the result wrapper, and
 * hands them out only as an immutable, never-null list.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;

@XmlRootElement(namespace = "urn:rtmService", name = "QueryProjectsResponse")
public class QueryProjectsResponse extends SoapBody {

    @XmlElementWrapper(name = "result")
    @XmlElement(name = "item")
    private List<String> projects;

    /**
     * Copies into an ImmutableList so callers cannot change the unmarshalled field; a missing
     * wrapper gives an empty list, and Guava's copyOf throws on any null element.
     */
    public @NonNull List<String> getProjects() {
        if (projects != null) {
        return ImmutableList.copyOf(projects);
        }
        return ImmutableList.of();
    }
}
