/*
 * Creates one command generator per reading type on first request and returns the cached instance
 * afterwards.
 */
package com.dalberix.ciloyalty;

import java.util.HashMap;
import java.util.Map;

public class CommandGeneratorManager
{
	
	public CommandGeneratorManager()
	{
		this.generators = new HashMap<ReadingType, CommandGenerator>();
	}
	
	/**
	 * Synchronized, so concurrent callers share one cached generator per type. A type with no
	 * case, such as RED_LIGHT_ON, yields null, which is not cached.
	 */
	public synchronized CommandGenerator getGenerator(ReadingType readingType)
	{
		CommandGenerator generator = this.generators.get(readingType);
		if (generator == null)
		{
			switch (readingType)
			{
				case NEW_UID_READING:
				{
					generator = new NewUidCardType();
					break;
				}
				case CAN_READING:
				{
					generator = new CanCommandGenerator();
					break;
				}
				default:
				{
					break;
				}
			}
			if (generator != null)
			{
				this.generators.put(readingType, generator);
			}
		}
		return generator;
	}
	
	private Map<ReadingType, CommandGenerator> generators;

}
