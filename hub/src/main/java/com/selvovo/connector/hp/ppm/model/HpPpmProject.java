/*
 * Holds a project's ID, name and a list of token-keyed simple fields, bound from pm-namespace
 * elements; the request ID and type name are read from that list.
 */
package com.selvovo.connector.hp.ppm.model;

import com.selvovo.artifacts.exceptions.ConnectorException;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmProject {

    @XmlElement(name = "projectId", namespace = "http://mercury.com/ppm/pm/1.0")
    private Long projectId;
    
    @XmlElement(name = "projectName", namespace = "http://mercury.com/ppm/pm/1.0")
    private String projectName;

    @XmlElement(name = "simpleFields", namespace = "http://mercury.com/ppm/pm/1.0")
    private List<HpPpmSimpleField> simpleFields;
    
    public HpPpmProject() {

    }
    
    public HpPpmProject(Long projectId){
        this.projectId = projectId;
    }
    public HpPpmProject(String projectName){
        this.projectName = projectName;
    }

    public String getName() {
        return projectName;
    }

    public Long getRequestId() {
        // Looks up the REQ.REQUEST_ID field and parses its text as a long, e.g. "30412" gives
        // 30412; text that is not a decimal number throws NumberFormatException.
        return Long.parseLong(getField("REQ.REQUEST_ID").getStringValues());
    }

    public String getTypeName() {
        return getField("REQ.REQUEST_TYPE_NAME").getStringValues();
    }
  
    private HpPpmSimpleField getField(String token) {
            // Scans in order and returns the first field whose token matches exactly; if none
            // matches, a ConnectorException naming the token is thrown.
            for (HpPpmSimpleField simpleField : simpleFields) {
                    if (simpleField.getToken().equals(token)) {
                            return simpleField;
                    }
            }
            throw new ConnectorException("Could not retrieve field " + token);
    }
}
