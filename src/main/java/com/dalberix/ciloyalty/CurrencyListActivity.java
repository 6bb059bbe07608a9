/*
 * Shows every currency code known to the platform's locales as a sorted list and returns the
 * tapped code to the caller. The code set is built once per process by static initializers.
 * onCreate fills the adapter from that set and uses the same iteration order to find the row for a
 * CURRENCY extra to preselect. A tap finishes the activity with RESULT_OK and the code in a
 * CURRENCY extra.
 */
package com.dalberix.ciloyalty;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalberix.ciloyalty.nfc.R;

import java.util.Collection;
import java.util.Currency;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * This controller class offers a scrollable list to select a currency.
 */
public class CurrencyListActivity extends ListActivity {
	/**
	 * currencies must be initialized first. Static fields run in textual order, so otherwise
	 * toCurrencyCodes would receive null.
	 */
	private static final Set<Currency> currencies = collectCurrencies(); 
	private static final Set<String> currencyCodes = toCurrencyCodes(currencies);
	
	protected static Set<Currency> collectCurrencies() {
		// A hash set drops repeats, since many locales share one currency such as EUR.
		Set<Currency> collectedCurrencies = new HashSet<Currency>();
		Locale[] locales = Locale.getAvailableLocales();
		for(Locale locale : locales) {
			try {
				// Currency.getInstance throws for locales without a country, such as a
				// language-only locale, and those are skipped.
				Currency currency = Currency.getInstance(locale);
				collectedCurrencies.add(currency);
			} catch(Exception x) {
				// Skip invalid ones
			}
		}
		return collectedCurrencies;
	}
	
	protected static Set<String> toCurrencyCodes(Set<Currency> currencies) {
		// TreeSet sorts the codes alphabetically, which fixes both the list order and the
		// positions used for preselection.
		Set<String> currencyCodes = new TreeSet<String>();
		for(Iterator<Currency> iter = currencies.iterator(); iter.hasNext();) {
			Currency c = iter.next();
			currencyCodes.add(c.getCurrencyCode());
		}
		return currencyCodes;
	}
	
	public void returnCurrency(String currencyCode) {
		Intent returnIntent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("CURRENCY", currencyCode);		
		returnIntent.putExtras(extras);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	protected void showCurrencies(Collection<String> currencies) {
		setListAdapter(new ArrayAdapter<String>(this, R.layout.currency_list_element_gui, R.id.currency_list_element, currencies.toArray(new String[0])));		
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.currency_list_gui);
        
        showCurrencies(currencyCodes);
        
        // Preselect the current currency, if available
        Intent intent = getIntent();
        if(intent != null) {
        	Bundle extras = intent.getExtras();
        	if(extras != null) {
        		String preselectedCurrency = extras.getString("CURRENCY");
        		if(preselectedCurrency != null) {            		
	        		int count = 0;
	        		// count tracks the position in the same sorted order the adapter uses. With
	        		// codes EUR, GBP and USD and a preselected USD, row 2 is selected. An unknown
	        		// code selects nothing.
	        		for(Iterator<String> iter = currencyCodes.iterator(); iter.hasNext(); ++count) {
	        			String code = iter.next();
	        			if(code.equals(preselectedCurrency)) {
	        				setSelection(count);
	        				break;
	        			}
	        		}
        		}
        	}
        } 
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	// The adapter holds plain code strings, so the clicked item is returned as is.
    	String currencyCode = (String) l.getItemAtPosition(position);
    	returnCurrency(currencyCode);
    }
    
    @Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
