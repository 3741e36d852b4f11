/*
 * Holds a resource pool's access entries from the rm-namespace ACEs element; the getter returns
 * the bound list, which is null when the element is absent.
 */
package com.selvovo.connector.hp.ppm.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmResourcePool {

    @XmlElement(name = "ACEs", namespace = "http://mercury.com/ppm/rm/1.0")
    private @Nullable List<HpPpmAccess> accessList;

    public HpPpmResourcePool() {

    }

    public List<HpPpmAccess> getAccessList() {
        return accessList;
    }

   
}
