package com.dalberix.ciloyalty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Starts a card reading when the reader reports a slot state change from 1 to 2.
 */
public class ContactlessReaderOnStateChangeListener implements com.a.a.i
{
	
	public ContactlessReaderOnStateChangeListener(DisplayManager dbManager, PersistenceManager propertyTable, BytesCallback readerContext)
	{
		this.dbManager = dbManager;
		this.propertyTable = propertyTable;
		this.readerContext = readerContext;
		this.generatorManager = new CommandGeneratorManager();
		this.uidReadings = new ArrayList();
		// Each list holds the reading types run, in order, for one mode. The light list is not run
		// by runReadings.
		this.uidReadings.add(ReadingType.NEW_UID_READING);
		this.canReadings = new ArrayList();
		this.canReadings.add(ReadingType.CAN_READING);
		this.lightReadings = new ArrayList();
		this.lightReadings.add(ReadingType.RED_LIGHT_ON);
	}
	
	/**
	 * Runs the readings for the current mode. A failure in one reading is logged and the loop
	 * continues. readerManager must be set before this runs.
	 */
	private void runReadings()
	{
		Collection readingTypes = this.useCanReading ? this.canReadings : this.uidReadings;
		Iterator         it     = readingTypes.iterator();
	    ReadingType next;
	    CommandGenerator generator;
		while (it.hasNext())
		{
			next = (ReadingType) it.next();
			try
			{
				DebugLog.logDebug("ContactlessReaderOnStateChangeListener", "Getting command generator ...");
				generator = this.generatorManager.getGenerator(next);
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
					this.readerManager.sendCommand(generator.getCommand(), generator.getDataKey(), this.dbManager, this.propertyTable, this.readerContext);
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
		// Before reading a newly presented card, every display value except the two database
		// selections is cleared.
		if ((oldState == 1) && (newState == 2))
		{
			this.dbManager.retainValues(new DataKey[] { DataKey.DATABASE, DataKey.SECONDARY_DATABASE });
			runReadings();
		}
	}

	public void setReaderManager(ReaderManager readerManager)
	{
		this.readerManager = readerManager;
	}
	
	/**
	 * true selects the CAN readings instead of the new-UID readings for the next state change.
	 */
	public void setUseCanReading(boolean useCanReading)
	{
		this.useCanReading = useCanReading;
	}
	
	private boolean useCanReading;
	
	private DisplayManager dbManager;
	private PersistenceManager propertyTable;
	private BytesCallback readerContext;
	private ReaderManager readerManager;
	private CommandGeneratorManager generatorManager;
	private Collection uidReadings;
	private Collection canReadings;
	private Collection lightReadings;
	
}
