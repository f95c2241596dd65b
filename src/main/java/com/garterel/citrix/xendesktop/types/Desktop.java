/*
 * Builds a desktop entry from a desktop group's name and id, deriving both its display name and
 * its identifier from those two values instead of storing them.
 */
package com.garterel.citrix.xendesktop.types;

public class Desktop extends ODataResourceKind {
	
	private final String desktopGroupName;
	private final String desktopGroupId;
	
	public Desktop(final String desktopGroupName, final String desktopGroupId) {
		this.desktopGroupName = desktopGroupName;
		this.desktopGroupId = desktopGroupId;
	}

	@Override
	public String getName() {
		return "Desktop on " + desktopGroupName;
	}

	@Override
	public String getId() {
		return getDesktopIdentifierId();
	}
	
	public String getDesktopGroupId() {
		return desktopGroupId;
	}
	
	/**
	 * Prefixes the group id, so a group id of "42" gives "Desktop_42"; a null group id gives
	 * "Desktop_null" through string concatenation.
	 */
	public String getDesktopIdentifierId() {
		return "Desktop_" + desktopGroupId;
	}

}
