/*
 * Carries one failure summary row for a desktop group, with every value set once in the
 * constructor. Raw codes and counts are returned unchanged, and the failure category can also be
 * read as text through a lookup in XenDesktopConstants.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;

public class FailureLogSummary extends ODataResource {

	private final Long id;
	private final DateTime summaryDate;
	private final String desktopGroupId;
	private final Integer failureCategory;
	private final Integer failureCode;
	/**
	 * Boxed Integer, so unboxing a null count into an int throws NullPointerException.
	 */
	private final Integer failureCount;
	private final Integer granularity;
	private final DateTime createdDate;
	private final DateTime modifiedDate;
	
	public FailureLogSummary(final Long id,
			final DateTime summaryDate,
			final String desktopGroupId,
			final Integer failureCategory,
			final Integer failureCode,
			final Integer failureCount,
			final Integer granularity,
			final DateTime createdDate,
			final DateTime modifiedDate) {
		this.id = id;
		this.summaryDate = summaryDate;
		this.desktopGroupId = desktopGroupId;
		this.failureCategory = failureCategory;
		this.failureCode = failureCode;
		this.failureCount = failureCount;
		this.granularity = granularity;
		this.createdDate = createdDate;
		this.modifiedDate = modifiedDate;
	}

	public Long getId() {
		return id;
	}

	public DateTime getSummaryDate() {
		return summaryDate;
	}

	public String getDesktopGroupId() {
		return desktopGroupId;
	}

	public Integer getFailureCategory() {
		return failureCategory;
	}
	
	/**
	 * Translates failureCategory through ENUM_FAILURE_CATEGORY and gives "Unknown value
	 * encountered." when the lookup returns null. getFailureCategory still exposes the raw code.
	 */
	public String getFailureCategoryEnum() {
		String enumString = XenDesktopConstants.ENUM_FAILURE_CATEGORY.get(failureCategory);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}

	/**
	 * Returned raw; no text lookup is done for the failure code.
	 */
	public Integer getFailureCode() {
		return failureCode;
	}

	public Integer getFailureCount() {
		return failureCount;
	}

	public Integer getGranularity() {
		return granularity;
	}

	public DateTime getCreatedDate() {
		return createdDate;
	}

	public DateTime getModifiedDate() {
		return modifiedDate;
	}
	
}
