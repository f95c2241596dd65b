/*
 * Holds one load index sample for a machine, identified by a Long id and tied to a machineId
 * string. Each metric is stored as a nullable Integer and returned unchanged.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

public class LoadIndex extends ODataResource {
	
	/**
	 * A Machine carries a Long currentLoadIndexId, which is the same type as this id.
	 */
	private final Long id;
	/**
	 * Stored as received; nothing here combines cpu, memory, disk, network or sessionCount to
	 * produce it.
	 */
	private final Integer effectiveLoadIndex;
	private final Integer cpu;
	private final Integer memory;
	private final Integer disk;
	private final Integer network;
	/**
	 * Like the other metrics it is a boxed Integer, so unboxing a null value into an int throws
	 * NullPointerException.
	 */
	private final Integer sessionCount;
	private final String machineId;
	private final DateTime createdDate;
	
	public LoadIndex(final Long id,
			final Integer effectiveLoadIndex,
			final Integer cpu,
			final Integer memory,
			final Integer disk,
			final Integer network,
			final Integer sessionCount,
			final String machineId,
			final DateTime createdDate) {
		this.id = id;
		this.effectiveLoadIndex = effectiveLoadIndex;
		this.cpu = cpu;
		this.memory = memory;
		this.disk = disk;
		this.network = network;
		this.sessionCount = sessionCount;
		this.machineId = machineId;
		this.createdDate = createdDate;
	}

	public Long getId() {
		return id;
	}

	public Integer getEffectiveLoadIndex() {
		return effectiveLoadIndex;
	}

	public Integer getCpu() {
		return cpu;
	}

	public Integer getMemory() {
		return memory;
	}

	public Integer getDisk() {
		return disk;
	}

	public Integer getNetwork() {
		return network;
	}

	public Integer getSessionCount() {
		return sessionCount;
	}

	public String getMachineId() {
		return machineId;
	}

	public DateTime getCreatedDate() {
		return createdDate;
	}

}
