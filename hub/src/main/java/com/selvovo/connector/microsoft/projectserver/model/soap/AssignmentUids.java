/*
 * Writes assignment ids as repeated guid children inside an assnUIDs element in the Statusing
 * namespace.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "assnUIDs", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/")
class AssignmentUids {

    @XmlElement(name="guid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/")
    private final List<String> uids = new ArrayList<String>();

    /**
     * Adds ids in call order and keeps duplicates.
     */
    void addUid(final UUID uid) {
        uids.add(uid.toString());
    }

}
