/*
 * Pairs a top and a bottom Anchor under their own pm-namespace elements; the two-argument
 * constructor stores both references as given, and either may be null.
 */
package com.selvovo.connector.hp.ppm.model;

import javax.xml.bind.annotation.XmlElement;

public class Anchors {
    
    @XmlElement(name = "topAnchor", namespace = "http://mercury.com/ppm/pm/1.0")
    private Anchor topAnchor;
    
    @XmlElement(name = "bottomAnchor", namespace = "http://mercury.com/ppm/pm/1.0")
    private Anchor bottomAnchor;
    
    public Anchors() {
        
    }
    public Anchors(Anchor topAnchor, Anchor bottomAnchor) {
            this.topAnchor = topAnchor;
            this.bottomAnchor = bottomAnchor;
    }
}
