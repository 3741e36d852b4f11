/*
 * One PeriodChange element, with Start and End attributes and the duration as the element's text.
 * It also carries a fixed PID.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PeriodChange")
public class ChangeXmlPeriodChange {

    // Fixed period ID sent with every period change
    @XmlAttribute(name = "PID", required = true)
    private static final String pid = "251658250";

    @XmlAttribute(name = "Start", required = true)
    private String start;

    @XmlAttribute(name = "End", required = true)
    private String end;

    /**
     * Marshalled as the element's text content, for example 3600 between the opening and closing
     * PeriodChange tags.
     */
    @XmlValue
    private long duration;

    public ChangeXmlPeriodChange(final String start, final String end, final long duration) {
        this.start = start;
        this.end = end;
        this.duration = duration;
    }

    /**
     * Sets the text to 0 but keeps Start and End, and returns this so calls can be chained.
     */
    public ChangeXmlPeriodChange clearDuration() {
        this.duration = 0L;
        return this;
    }

    /**
     * JAXB needs this no-argument constructor.
     */
    private ChangeXmlPeriodChange() {
    }

    protected String getStart() {
        return start;
    }

    protected String getEnd() {
        return end;
    }

}
