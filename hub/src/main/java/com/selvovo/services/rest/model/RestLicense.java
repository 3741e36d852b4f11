package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.license.LicenseType;

import java.time.LocalDate;
import java.util.Date;

import org.eclipse.jdt.annotation.NonNull;

public class RestLicense {
	private final String description;
	private final String id;
	private final Date created;
	private final String issuer;
	private final String licensee;
	private final LocalDate expiryDate;

	// Null maximumUsers means this license is not user-count limited.
	private final Integer maximumUsers;

	// Null supportExpiryDate means this license does not include support.
	private final LocalDate supportExpiryDate;

	private final LicenseType licenseType;

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            The serialNumber from the license file.
	 * @param description
	 *            The description provided for the license.
	 * @param created
	 *            The creation date of the license.
	 * @param issuer
	 *            The issuer of the license.
	 * @param licensee
	 *            The licensee of the license.
	 * @param expiryDate
	 *            The expiry date of the license. Null indicates unlimited duration.
	 * @param maximumUsers
	 *            The maximumUsers number as declared in the license. Null means unlimited.
	 * @param supportExpiryDate
	 *            The date the support expires. Null means "no support".
	 * @param licenseType
	 *            LicenseType, indicating if a license is trial etc.
	 */
	public RestLicense(@NonNull String id, String description, @NonNull Date created, String issuer, String licensee,
			LocalDate expiryDate, Integer maximumUsers, LocalDate supportExpiryDate, LicenseType licenseType) {
		this.id = checkNotNull(id);
		this.description = description;
		// Copied on the way in, as Date is mutable, so later changes to the caller's Date do not
		// reach this license.
		this.created = new Date(checkNotNull(created).getTime());
		this.issuer = issuer;
		this.licensee = licensee;
		this.expiryDate = expiryDate;
		this.maximumUsers = maximumUsers;
		this.supportExpiryDate = supportExpiryDate;
		this.licenseType = licenseType;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the created
	 */
	public Date getCreated() {
		// Returns a fresh copy each time so callers cannot change the stored creation date.
		return new Date(created.getTime());
	}

	/**
	 * @return the issuer
	 */
	public String getIssuer() {
		return issuer;
	}

	/**
	 * @return the licensee
	 */
	public String getLicensee() {
		return licensee;
	}

	/**
	 * @return the expiryDate
	 */
	public LocalDate getExpiryDate() {
		// Null means the license has unlimited duration.
		return expiryDate;
	}

	/**
	 * @return the maximumUsers
	 */
	public Integer getMaximumUsers() {
		// Null means unlimited users rather than zero.
		return maximumUsers;
	}

	/**
	 * @return the supportExpiryDate
	 */
	public LocalDate getSupportExpiryDate() {
		// Null means the license includes no support.
		return supportExpiryDate;
	}

	/**
	 * @return the LicenseType
	 */
	public LicenseType getLicenseType() {
		return licenseType;
	}

}
