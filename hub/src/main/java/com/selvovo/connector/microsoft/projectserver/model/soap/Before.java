/*
 * Models the before section of an XML diffgram, which holds TaskCustomFields rows in the
 * ProjectDataSet namespace inside the diffgram namespace.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "before", namespace = "urn:schemas-microsoft-com:xml-diffgram-v1")
class Before {

    @XmlElement(name = "TaskCustomFields", namespace = "http://schemas.microsoft.com/office/project/server/webservices/ProjectDataSet/")
    private final List<TaskCustomFields> taskCustomFields = new ArrayList<TaskCustomFields>();

    /**
     * Appends all entries after those already held. Passing a null list throws
     * NullPointerException.
     */
    void add(final List<TaskCustomFields> taskCustomFieldsList) {
        taskCustomFields.addAll(taskCustomFieldsList);
    }
}
