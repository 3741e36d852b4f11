/*
 * Holds an activity's ID and name as bound by JAXB from elements in the pm namespace, with value
 * equality over both fields.
 */
package com.selvovo.connector.hp.ppm.model;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class Activity {
    
    @XmlElement (name="activityId", namespace="http://mercury.com/ppm/pm/1.0")
    private Long activityId;
    
    @XmlElement (name="activityName", namespace="http://mercury.com/ppm/pm/1.0")
    private String activityName;

    public Activity() {
        
    }
    public Long getActivityId() {
        return activityId;
    }
    public String getActivityName() {
        return activityName;
    }
    /**
     * Equal only to another Activity of exactly the same class whose ID and name both match; null
     * fields count as equal to null.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            final Activity activityToCompare = (Activity) obj;
            return Objects.equals(activityId, activityToCompare.activityId) && Objects.equals(activityName, activityToCompare.activityName);
        }
    }
    @Override
    public int hashCode() {
        return Objects.hash(activityId, activityName);
    }
    /**
     * Package-private, so only code in this package builds a populated instance; JAXB uses the
     * public no-arg constructor.
     */
    Activity (Long activityId, String activityName) {
        this.activityId = activityId;
        this.activityName = activityName;
    }
}
