/*
 * Holds a task's percent complete and actual effort as doubles read from pm-namespace elements,
 * compared by value.
 */
package com.selvovo.connector.hp.ppm.model;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

@SuppressWarnings("null")
public class Actuals {
    
    @XmlElement(name = "percentComplete", namespace = "http://mercury.com/ppm/pm/1.0")
    private double percentComplete;
    
    @XmlElement(name = "actualEffort", namespace = "http://mercury.com/ppm/pm/1.0")
    private double actualEffort;

    /**
     * Absent elements leave both fields at 0.0, since this constructor sets nothing.
     */
    public Actuals() {
        
    }
    public double getPercentComplete() {
        return percentComplete;
    }

    public double getActualEffort() {
        return actualEffort;
    }
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            final Actuals actualsToCompare = (Actuals) obj;
            // Objects.equals boxes each double and uses Double.equals, so two NaN values match
            // while 0.0 and -0.0 do not.
            return Objects.equals(percentComplete, actualsToCompare.percentComplete)
                    && Objects.equals(actualEffort, actualsToCompare.actualEffort);
        }
    }
    @Override
    public int hashCode() {
        return Objects.hash(percentComplete, actualEffort);
    }
    Actuals (double percentComplete, double actualEffort) {
        this.percentComplete = percentComplete;
        this.actualEffort = actualEffort;
    }
}
