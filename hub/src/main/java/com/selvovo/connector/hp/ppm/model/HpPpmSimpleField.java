/*
 * A token and its string value as read by JAXB from fields, the token from the common namespace
 * and the value from the pm namespace; either getter can return null when its element is absent.
 */
package com.selvovo.connector.hp.ppm.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmSimpleField {

        @XmlElement(name = "token", namespace = "http://mercury.com/ppm/common/1.0")
        private @Nullable String token;

        @XmlElement(name = "stringValues", namespace = "http://mercury.com/ppm/pm/1.0")
        private @Nullable String stringValues;

        public String getToken() {
                return token;
        }

        public String getStringValues() {
                return stringValues;
        }
}
