/*
 * Time sheet search criteria holding a single resource ID, written under the resourceIdList
 * element in the tm namespace; it is null unless set by the constructor.
 */
package com.selvovo.connector.hp.ppm.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmSearchTimeSheetsSearchCriteria {

    @XmlElement(name = "resourceIdList", namespace = "http://mercury.com/ppm/tm/1.0")
    private Long resourceId;

    public HpPpmSearchTimeSheetsSearchCriteria() {
        
    }

    public HpPpmSearchTimeSheetsSearchCriteria(Long resourceId) {
        this.resourceId = resourceId;
    }
}
