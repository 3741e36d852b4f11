/*
 * Holds a user's ID from the rm-namespace id element; it reads as 0 when absent.
 */
package com.selvovo.connector.hp.ppm.model;

import javax.xml.bind.annotation.XmlElement;

public class HpPpmUser {

    @XmlElement(name = "id", namespace = "http://mercury.com/ppm/rm/1.0")
    private long userId;

    public HpPpmUser() {

    }

    public long getUserId() {
        return userId;
    }
}
