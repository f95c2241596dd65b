/*
 * Holds the settings for one collection request: how much detail to gather (all of it or resources
 * only), a filter, and a run-time limit in seconds. The no-argument constructor fills in defaults
 * of ALL detail, no filtering and Constants.UNLIMITED, and accessors read or replace each setting.
 */
package com.garterel.exuno.request;

import com.garterel.exuno.common.Constants;
import com.garterel.exuno.filter.IFilter;
import com.garterel.exuno.filter.NoFilter;

import java.io.Serializable;

public class CollectionOptions implements Serializable
{
	private DetailLevel detailLevel;
	private IFilter filter;
	private long maxRunTimeInSeconds;

	
	public CollectionOptions()
	{
		detailLevel = DetailLevel.ALL;
		maxRunTimeInSeconds = Constants.UNLIMITED;
		filter = new NoFilter();
	}
	
	/**
	 * Stores the arguments exactly as given, so a null filter or a zero or negative limit is kept
	 * here, unlike in setMaxRunTimeInSeconds.
	 */
	public CollectionOptions(DetailLevel detailLevel, IFilter filter, long runTimeLimit)
	{
		this.detailLevel = detailLevel;
		maxRunTimeInSeconds = runTimeLimit;
		this.filter = filter;
	}

	
	public void setDetailLevel(DetailLevel level)
	{
		detailLevel = level;
	}
	
	public void setFilter(IFilter filter)
	{
		this.filter = filter;
	}
	
	public void setMaxRunTimeInSeconds(long runTimeLimit)
	{
		// Zero or a negative limit is ignored and the current value is kept, so a setter call
		// cannot bring back the default.
		if (runTimeLimit > 0)
			maxRunTimeInSeconds = runTimeLimit;
	}
	

	public DetailLevel getDetailLevel()
	{
		return detailLevel;
	}
	
	public IFilter getFilter()
	{
		return filter;
	}


	public long getMaxRunTimeInSeconds()
	{
		return maxRunTimeInSeconds;
	}


	
	/*
	 * DETAIL LEVEL ENUM
	 */
	
	public enum DetailLevel
	{
		ALL, 
		RESOURCES
	}
	
}
