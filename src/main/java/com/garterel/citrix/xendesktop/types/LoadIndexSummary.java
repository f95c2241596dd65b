/*
 * Holds one summarized load row for a machine: a sample count, per-metric sums, a granularity code
 * and a summary date, all set once in the constructor and returned as given.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

public class LoadIndexSummary extends ODataResource {

	private final Long id;
	private final DateTime summaryDate;
	private final String machineId;
	/**
	 * The sum fields are boxed Integers taken as received, and the class does no division. Any
	 * average, such as sumCpu 300 over sumCount 4 giving 75, is left to callers, who must guard
	 * against a zero or null count.
	 */
	private final Integer sumCount;
	private final Integer sumLoadIndex;
	private final Integer sumCpu;
	private final Integer sumNetwork;
	private final Integer sumDisk;
	private final Integer sumMemory;
	private final Integer sumSessionCount;
	/**
	 * Raw code with no text lookup, unlike the enum getters on the other types.
	 */
	private final Integer granularity;
	private final DateTime createdDate;
	private final DateTime modifiedDate;

	/**
	 * The argument order puts sumNetwork before sumDisk and sumMemory, unlike LoadIndex's memory,
	 * disk, network order, so positional calls must follow this list exactly.
	 */
	public LoadIndexSummary(final Long id,
			final DateTime summaryDate,
			final String machineId,
			final Integer sumCount,
			final Integer sumLoadIndex,
			final Integer sumCpu,
			final Integer sumNetwork,
			final Integer sumDisk,
			final Integer sumMemory,
			final Integer sumSessionCount,
			final Integer granularity,
			final DateTime createdDate,
			final DateTime modifiedDate) {
		this.id = id;
		this.summaryDate = summaryDate;
		this.machineId = machineId;
		this.sumCount = sumCount;
		this.sumLoadIndex = sumLoadIndex;
		this.sumCpu = sumCpu;
		this.sumNetwork = sumNetwork;
		this.sumDisk = sumDisk;
		this.sumMemory = sumMemory;
		this.sumSessionCount = sumSessionCount;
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

	public String getMachineId() {
		return machineId;
	}

	public Integer getSumCount() {
		return sumCount;
	}

	public Integer getSumLoadIndex() {
		return sumLoadIndex;
	}

	public Integer getSumCpu() {
		return sumCpu;
	}

	public Integer getSumNetwork() {
		return sumNetwork;
	}

	public Integer getSumDisk() {
		return sumDisk;
	}

	public Integer getSumMemory() {
		return sumMemory;
	}

	public Integer getSumSessionCount() {
		return sumSessionCount;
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
