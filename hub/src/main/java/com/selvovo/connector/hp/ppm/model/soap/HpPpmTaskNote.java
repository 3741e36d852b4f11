/*
 * Binds a task note's text and compares notes by that text alone, so equal text gives equal notes
 * and equal hash codes.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmTaskNote {

	@XmlElement(name = "noteText", namespace = "http://mercury.com/ppm/pm/1.0")
	private String noteText;

	public String getNoteText() {
		return noteText;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so an instance of a subclass is never equal to this one.
		if (getClass() != obj.getClass()) {
			return false;
		}
		HpPpmTaskNote noteToCompare = (HpPpmTaskNote) obj;
		return Objects.equals(noteText, noteToCompare.noteText);
	}

	@Override
	public int hashCode() {
		return Objects.hash(noteText);
	}
}
