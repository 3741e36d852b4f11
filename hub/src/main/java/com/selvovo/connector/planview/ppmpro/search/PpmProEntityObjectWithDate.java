package com.selvovo.connector.planview.ppmpro.search;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.planview.ppmpro.convert.values.PpmProDateTimeConverter;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;

import java.util.Date;

/**
 * Entity object paired with its parsed last updated date, used to sort entity objects retrieved from ppm pro server
 * by date.
 */
public class PpmProEntityObjectWithDate {

	private final PpmProEntityObject entityObject;
	private final Date lastUpdatedDate;

	/**
	 * The date is parsed eagerly, so an entity with an unparseable date fails here during sorting.
	 */
	public PpmProEntityObjectWithDate(PpmProEntityObject entityObject, Field<Date> lastUpdatedField) {
		this.entityObject = Preconditions.checkNotNull(entityObject);

		String entityLastUpdateDate = this.entityObject.getElementValueById(lastUpdatedField.getIdentity());
		this.lastUpdatedDate = PpmProDateTimeConverter.PPM_PRO_DATETIME_FORMAT.parse(entityLastUpdateDate);
	}

	public PpmProEntityObject getEntityObject() {
		return entityObject;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

}
