/*
 * Holds one access entry's user, read from the user element in the rm namespace.
 */
package com.selvovo.connector.hp.ppm.model;

import javax.xml.bind.annotation.XmlElement;

public class HpPpmAccess {

    @XmlElement(name = "user", namespace = "http://mercury.com/ppm/rm/1.0")
    private HpPpmUser user;

    public HpPpmAccess() {

    }
    public HpPpmUser getUser() {
        return user;
    }
}
