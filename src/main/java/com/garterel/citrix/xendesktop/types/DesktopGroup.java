/*
 * Holds one desktop group record whose values are all fixed by the constructor, with id and name
 * returned through the superclass overrides and plain getters for the dates and the remote PC
 * flag. The four integer codes are never returned raw: each one is translated through a lookup map
 * in XenDesktopConstants, and fallback text is returned when the map yields nothing.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;

public class DesktopGroup extends ODataResourceKind {

	private final String id;
	private final String name;
	/**
	 * Boxed Boolean, so the value may be null, and unboxing a null in a condition throws
	 * NullPointerException.
	 */
	private final Boolean isRemotePC;
	private final Integer desktopKind;
	private final Integer lifecycleState;
	private final Integer sessionSupport;
	private final Integer deliveryType;
	private final DateTime createdDate;
	private final DateTime modifiedDate;

	public DesktopGroup(final String id,
			final String name,
			final Boolean isRemotePC,
			final Integer desktopKind,
			final Integer lifecycleState,
			final Integer sessionSupport,
			final Integer deliveryType,
			final DateTime createdDate,
			final DateTime modifiedDate) {
		this.id = id;
		this.name = name;
		this.isRemotePC = isRemotePC;
		this.desktopKind = desktopKind;
		this.lifecycleState = lifecycleState;
		this.sessionSupport = sessionSupport;
		this.deliveryType = deliveryType;
		this.createdDate = createdDate;
		this.modifiedDate = modifiedDate;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public Boolean isRemotePC() {
		return isRemotePC;
	}

	/**
	 * Looks the stored code up in the desktop-kind map. A code with no entry returns "Unknown
	 * value encountered." instead of null, so the result can be printed directly.
	 */
	public String getDesktopKindEnum() {
		String enumString = XenDesktopConstants.ENUM_DESKTOP_KIND.get(desktopKind);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}

	public String getLifecycleStateEnum() {
		String enumString = XenDesktopConstants.ENUM_LIFECYCLE_STATE.get(lifecycleState);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}

	public String getSessionSupportEnum() {
		String enumString = XenDesktopConstants.ENUM_SESSION_SUPPORT_CODE.get(sessionSupport);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}

	public String getDeliveryTypeEnum() {
		String enumString = XenDesktopConstants.ENUM_DELIVERY_TYPE.get(deliveryType);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}

	public DateTime getCreatedDate() {
		return createdDate;
	}

	public DateTime getModifiedDate() {
		return modifiedDate;
	}
}
