/*
 * JAXB binding for an OpenSuiteStatus element that reads only its optional ErrorMessage child.
 */
package com.selvovo.connector.planview.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OpenSuiteStatus")
public class PlanviewOpenSuiteStatus {

    @XmlElement(name = "ErrorMessage", required = false, namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteStatus/2010/01/01")
    private String errorMessage;

    /**
     * Returns null when the ErrorMessage element was absent, because the field is optional and
     * never given a default.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
