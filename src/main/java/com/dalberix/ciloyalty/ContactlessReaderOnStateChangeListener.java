/*
 * Watches reader slot state changes. On a change from state 1 to state 2 it clears the display
 * except for the two database entries, then sends each reading type's command to the reader
 * manager along with the display, persistence and result callback. setUseCanReading picks the CAN
 * list or the UID list for the next change. setReaderManager must be called first, because a null
 * reader manager throws inside the per-command try and is only logged.
 */
package com.dalberix.ciloyalty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ContactlessReaderOnStateChangeListener implements com.a.a.i
{
	
	public ContactlessReaderOnStateChangeListener(DisplayManager displayManager, PersistenceManager persistenceManager, BytesCallback resultCallback)
	{
		this.displayManager = displayManager;
		this.persistenceManager = persistenceManager;
		this.resultCallback = resultCallback;
		this.generatorManager = new CommandGeneratorManager();
		// Each list holds a single reading type; runReadings walks one of them per transition.
		this.uidReadings = new ArrayList<ReadingType>();
		this.uidReadings.add(ReadingType.NEW_UID_READING);
		this.canReadings = new ArrayList<ReadingType>();
		this.canReadings.add(ReadingType.CAN_READING);
		this.lightReadings = new ArrayList<ReadingType>();
		this.lightReadings.add(ReadingType.RED_LIGHT_ON);
	}
	
	/**
	 * Failures are isolated per reading type: an error getting the generator or sending its
	 * command is logged and the loop continues, and a null generator is skipped.
	 */
	private void runReadings()
	{
		Collection<ReadingType> readingTypes = this.useCanReading ? this.canReadings : this.uidReadings;
		Iterator<ReadingType> it = readingTypes.iterator();
	    ReadingType readingType;
	    CommandGenerator generator;
		while (it.hasNext())
		{
			readingType = it.next();
			try
			{
				DebugLog.logDebug("ContactlessReaderOnStateChangeListener", "Getting command generator ...");
				generator = this.generatorManager.getGenerator(readingType);
			}
			catch (Exception e)
			{
				DebugLog.logError("ContactlessReaderOnStateChangeListener", "Command generator manager error", e);
				generator = null;
			}
			if (generator != null)
			{
				try
				{
					DebugLog.logDebug("ContactlessReaderOnStateChangeListener", "Doing reader manager read ...");
					this.readerManager.sendCommand(generator.getCommand(), generator.getDataKey(), this.displayManager, this.persistenceManager, this.resultCallback);
				}
				catch (Exception e)
				{
					DebugLog.logError("ContactlessReaderOnStateChangeListener", "Reader manager error", e);
				}
			}
		}
	}
	
	@Override
	public void a(int slotNumber, int oldState, int newState)
	{
		// States outside the known range 0..6 count as 0
		if (oldState < 0 || oldState > 6)
		{
			oldState = 0;
		}
		if (newState < 0 || newState > 6)
		{
			newState = 0;
		}
		// Only 1 to 2 starts readings. Since out-of-range values became 0 above, -1 to 2 or 1 to 9
		// does nothing, and neither does 2 to 2.
		if ((oldState == 1) && (newState == 2))
		{
			this.displayManager.retainValues(new DataKey[] { DataKey.DATABASE, DataKey.SECONDARY_DATABASE });
			runReadings();
		}
	}

	public void setReaderManager(ReaderManager readerManager)
	{
		this.readerManager = readerManager;
	}
	
	/**
	 * Read at the start of each pass; the default false selects UID reading.
	 */
	public void setUseCanReading(boolean useCanReading)
	{
		this.useCanReading = useCanReading;
	}
	
	private boolean useCanReading;
	
	private DisplayManager displayManager;
	private PersistenceManager persistenceManager;
	private BytesCallback resultCallback;
	private ReaderManager readerManager;
	private CommandGeneratorManager generatorManager;
	private Collection<ReadingType> uidReadings;
	private Collection<ReadingType> canReadings;
	private Collection<ReadingType> lightReadings;
	
}
