/*
 * Carries a task sequence number and outline level as two ints under pm-namespace elements; absent
 * elements leave them at 0, and they are exposed only through XML binding.
 */
package com.selvovo.connector.hp.ppm.model;

import javax.xml.bind.annotation.XmlElement;

public class Anchor {
    
    @XmlElement(name = "taskSequeceNumber", namespace = "http://mercury.com/ppm/pm/1.0")
    private int taskSequenceNumber;
    
    @XmlElement(name = "outLineLevel", namespace = "http://mercury.com/ppm/pm/1.0")
    private int outlineLevel;
    
    public Anchor() {
        
    }
    public Anchor(int taskSequenceNumber, int outlineLevel) {
        this.taskSequenceNumber = taskSequenceNumber;
        this.outlineLevel = outlineLevel;
    }
}
