package com.dalberix.ciloyalty;

import android.app.Activity;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberix.ciloyalty.nfc.R;
import com.dalberix.ciloyalty.nfc.StatisticsMainActivity;
import com.dalberix.nfcpurchase.DefaultActivityHolder;
import com.dalberix.nfcpurchase.DefaultActivityRef;
import com.dalberix.nfcpurchase.NfcHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class ActivityRecord extends BaseReaderActivity 
implements ActionBar.TabListener, CardUidCallback, BytesCallback {
	
	private NfcAdapter nfcAdapter;	
	private TextView uidView;
	private ColorStateList defaultTextColor;
	/**
	 * This indicates what the uidField is used for
	 * 0 - no significance, just the UID of the loyalty card
	 * 1 - loyalty card linked to a location tag
	 * 2 - linked card (location or friend tag) processed in deal mode
	 * 3 - loyalty card linked to a friend tag
	 */
	private int uidIndicator;
	
	private DefaultActivityRef activityRef;
	private DefaultActivityHolder activityHolder;
	
	private static final String[] TAB_TITLES = { "View", "Deal" };
	
	/**
	 * Pager which allows horizontal swipe
	 */
	private ViewPager viewPager;
	TabAdapter pagerAdapter;
	ActionBar actionBar;
	
	private Location merchantLocation;
	private MerchantInfo merchantInfo;	
	
	private ContactlessReaderOnStateChangeListener contactlessListener;
	/**
	 * Activity record index number for the latest read card UID
	 */
	private long activityIndexNumber;
	/**
	 * Activity record index number, latest for the latest read card UID
	 */
	private long latestIndexNumber;
	/**
	 * Reward configurations; it stays null until onStart loads it.
	 */
	private Collection<RewardRecord> rewardConfigs;
	private AmountInputClickListener amountInputListener;
	@SuppressWarnings("unused")
	private Button recentActivityButton, clearButton, redeemButton, amountButton, payButton;
	
	private ServiceConnection serviceConnection = new LoyaltyServiceConnection(this);
	com.b.a.a.a billingService;
	
	private boolean rewardNotificationEnabled;
	private boolean nfcReadingEnabled;
	private boolean usbReadingEnabled;
	private boolean canReadingEnabled;
	private boolean positiveReadSoundEnabled;
	private boolean autoRewardPrompt;
	private boolean autoVoiceAmountInput;
	
	private View friendIndicator;
	/*
	 * Contactless reader devices (connected via USB) waiting for permission
	 */
	private Collection pendingDevices = new Vector();
	
	/**
	 * Each byte becomes two uppercase hex digits followed by a space, for example {0x04,
	 * (byte)0xA1} gives "04 A1 ". The & 0xFF turns negative bytes into 0 to 255. The result,
	 * trailing space included, is the UID string that is stored and looked up, so changing the
	 * format changes which records a card matches.
	 */
	static String bytesToHex(byte[] input) {
		String output = "";
		for (int i = 0; i < input.length; i++) {
			String hexString = Integer.toHexString(input[i] & 0xFF);
			if (hexString.length() == 1) {
				hexString = "0" + hexString;
			}
			output += hexString.toUpperCase() + " ";
		}
		return output;
	}
	
	/**
	 * Plays the default notification tone
	 */
	private void playNotificationSound() {
		try {
			Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			ringtone.play();
		} catch (Exception e) {
			// Log it quietly 
			DebugLog.logError("LoyaltyLauncher", "Cannot play ringtone", e);
		}
	}
	
	/**
	 * Builds the reward message for sending to the customer
	 * @param totals accumulated amount and visits of the card
	 * @param configs all reward configurations
	 * @param beneficiaries the rewards the card qualifies for
	 * @return the message, or null if it cannot be built
	 */
	protected String buildNotificationMessage(AmountVisitCounts totals, Collection<RewardRecord> configs,
			Collection<RewardRecord> beneficiaries) {
		// Returns null if any part fails, for example a null description passed to URLEncoder.
		// notifyCustomer then sends nothing.
		String result = null;
		
		// Find out the minimum requirement for the next reward
		ArrayList<RewardRecord> candidates = new ArrayList<RewardRecord>(configs);
		// removeAll relies on RewardRecord equality. The rewards left over are candidates for the
		// next reward.
		candidates.removeAll(beneficiaries);
		Collections.sort(candidates, new RewardRecordComparator(RewardSortKey.AMOUNT, false));
		
		// Find out which one is the minimum requirement
		RewardRecord minRequirementReward = null;
		
		Iterator<RewardRecord> candidateIterator = candidates.iterator();
		// The loop keeps the last enabled entry in sorted order, so which reward counts as "next"
		// depends on the comparator's direction.
		while (candidateIterator.hasNext()) {
			RewardRecord candidate = candidateIterator.next();
			if (candidate.isEnabled()) {
				minRequirementReward = candidate;
			}
		}
		ArrayList<RewardRecord> particulars = new ArrayList<RewardRecord>(beneficiaries);
		Collections.sort(particulars, new RewardRecordComparator(RewardSortKey.AMOUNT, false));
		
		Iterator<RewardRecord> iterator = particulars.iterator();
		
		RewardRecord rewarded = null;
		StringBuffer text = new StringBuffer();
		// After this loop, "rewarded" is the last entry in sorted order. Its thresholds are the
		// ones reported as the rewarded threshold.
		while (iterator.hasNext()) {
			rewarded = iterator.next();
			if (text.length() > 0) {
				text.append(" / ");
			}
			text.append(rewarded.getDescription());
		}
		
		try {
			// RewardNotiProtocol, protocol version 1, separator is colon
			// rewarded threshold         : visits&amount
			// Achieved accumulated values: visits&amount
			// next reward threshold      : visits&amount
			// rewarded particulars       : descriptions of the rewards
			// next reward particulars    : next reward offer 
			result = "RewardNotiProtocol" + ":" + "1" + ":" + 
					(rewarded == null ? "null" : (String.valueOf(rewarded.getVisits()) + "&" + rewarded.getAmount())) + ":" +
					totals.getVisits() + "&" + totals.getAmount() + ":" +
					(minRequirementReward == null ? "null" : (String.valueOf(minRequirementReward.getVisits()) + "&" + minRequirementReward.getAmount())) + ":" +
					(rewarded == null ? "" : URLEncoder.encode(text.toString(), "UTF-8")) + ":" +
					(minRequirementReward == null ? "" : URLEncoder.encode(minRequirementReward.getDescription(), "UTF-8")) + ":";
		} catch (Exception e) {
			DebugLog.logError("LoyaltyLauncher", "Message construction failed", e);
		}
		return result;
	}
	
	/**
	 * Method to handle location tag processing
	 * @param uid UID of the location tag
	 * @param shownUid loyalty UID currently shown
	 * @return the string which will be used to handle as the UID
	 */
	protected String handleLoyaltyTag(String uid, String shownUid) {
		String result = null;
		// In deal mode, the location tag is resolved to the loyalty UID mapped to it. In view
		// mode, the method always returns null; it only stores a mapping, and only when a loyalty
		// UID is currently shown.
		if (!isViewMode()) {
			DebugLog.logDebug("LoyaltyLauncher", "Deal mode, do not care whether or not a loyalty UID is shown");
			result = persistenceManager.getLoyaltyUID(uid, getFileTitle(), getSubtitle());
			if (result != null && result.trim().length() > 0) {
				setUidIndicator(2);
				Toast.makeText(this, "Linked loyalty card successfully processed.", Toast.LENGTH_LONG).show();				
			}
		} else {
			DebugLog.logDebug("LoyaltyLauncher", "View mode");
			if (shownUid == null || shownUid.trim().length() == 0) {
				result = null;
			} else {
				DebugLog.logDebug( "LoyaltyLauncher", "Loyalty UID is shown, view mode");
				result = null;
				if ( persistenceManager.mapLocationToLoyalty(uid, shownUid, getFileTitle(), getSubtitle()) ) {
					DebugLog.logDebug("LoyaltyLauncher", "Location loyalty map saved");
					setUidIndicator(1);
					Toast.makeText(this, "Loyalty card successfully linked to proxy tag.", Toast.LENGTH_LONG).show();					
				} else {
					DebugLog.logDebug("LoyaltyLauncher", "Location loyalty map saving failed");					
				}
			}
		}				
		return result;
	}
	
	/**
	 * Method to handle friend tag processing, only supported in friend mode
	 * @param uid UID of the friend tag
	 * @param shownUid loyalty UID currently shown
	 * @param intent the intent of the read tag
	 * @param tag the read tag
	 * @return the UID to be handled as a loyalty card, or null
	 */
	protected String handleFriendTag(String uid, String shownUid, Intent intent, Tag tag) {
		String result = null;
		// Friend tags are only handled when friend mode is on in the preferences.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isMaster = sharedPref.getBoolean("friend_mode_checkbox", false);
		if (isMaster) {
			result = processFriendTag(uid, shownUid, intent, tag);
		} else {
			setUidIndicator(0);
			Toast.makeText(this, "No support for friend tag outside friend mode.", Toast.LENGTH_LONG).show();
			result = null;
		}
		return result;
	}
	
	/**
	 * Sets the activity record index numbers that the LoyaltyLauncher keeps
	 * @param activityIndexNumber
	 * @param latestIndexNumber
	 */
	public void setActivityIndexes(long activityIndexNumber, long latestIndexNumber) {
		this.activityIndexNumber = activityIndexNumber;
		this.latestIndexNumber = latestIndexNumber;
	}
	
	/**
	 * Records the location of the merchant
	 * @param location
	 */
	protected void setMerchantLocation(Location location) {
		merchantLocation = location;
		DebugLog.logDebug("LoyaltyLauncher", "Location of merchant is set to " + location);
	}
	
	 /** 
     * Enables foreground dispatch of discovered tags to this activity
     * @param adapter The {@link NfcAdapter} used for the foreground dispatch.
	 */
	protected void enableForegroundDispatch(NfcAdapter adapter) {
		// SINGLE_TOP delivers discovered tags to this instance through onNewIntent instead of
		// starting a new one. Only ACTION_TAG_DISCOVERED is filtered, with no tech list.
		final Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        IntentFilter[] filters = new IntentFilter[1];
        String[][] techList = null;

        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        
        adapter.enableForegroundDispatch(this, pendingIntent, filters, techList);
	}
	
	/**
	 * This allows linking of friend tag 
	 * @param tag The tag to be written
	 * @param uid UID of the master tag
	 */
	public void linkFriendTag(Tag tag, String uid) {
		// The written text is the format isFriendTag and extractMasterId read back.
		if ( NfcHelper.writeNdefTag(this, tag, "CIFriendTag;master=" + uid) ) {
			setUidIndicator(3);
			Toast.makeText(this, "Loyalty card successfully linked to friend tag.", Toast.LENGTH_LONG).show();
			DebugLog.logDebug("LoyaltyLauncher", "Loyalty card-friend tag linking successful");
		} else {
			Toast.makeText(this, "Friend tag linking aborted.", Toast.LENGTH_LONG).show();
			DebugLog.logDebug("LoyaltyLauncher", "Loyalty card-friend tag linking failed");
		}
	}
	
	/**
	 * This shows the rewards or amount input dialog as needed
	 * @param alreadyShown Already shown rewards list previously
	 * @param amountInput Amount input requested, e.g. because this is the start of a deal 
	 */
	public void showRewardsOrAmount(boolean alreadyShown, boolean amountInput) {
		// Nothing happens without a loyalty UID on screen. Request 116 is handled in
		// onActivityResult.
		boolean hasValidUid = true;
		String uid = displayManager.getValue(DataKey.UID);
		if (uid == null || uid.trim().length() <= 0) {
			hasValidUid = false;
		}
		if (hasValidUid) {
			if (!amountInput) {				
				ArrayList rewards = computeRewards();
				if (!alreadyShown) {
		        	if (rewards.size() <= 0) {
		        		Toast.makeText(this, "No reward qualified for redemption.", Toast.LENGTH_LONG).show();
		        	} else {
		                Intent rewardListIntent = new Intent(this, RewardListActivity.class);
		                Bundle bundle = new Bundle();
		                bundle.putSerializable("REWARD_CONFIGURATIONS", rewards);
		                rewardListIntent.putExtras(bundle);
		                startActivityForResult(rewardListIntent, 116);		
		        	}
				}				
			} else {
				showAmountInput();
			}
		}			
	}
	
	/** 
	 * Called when the reader passes data to the app		
	 * @param buffer Data coming from the reader
	 */
	@Override
	public void onResult(byte[] buffer) {
		// Only non-empty reader output reaches onNewIntent, as an EXTRA_ID, and the read sound
		// only plays for it.
		if (usbReadingEnabled) {
			DebugLog.logDebug("LoyaltyLauncher", "Reader output received, passing to onNewIntent()");
			if (buffer.length > 0) {
				Intent intent = new Intent();
				intent.putExtra(NfcAdapter.EXTRA_ID, buffer);
				intent.putExtra("loopable", false);
				onNewIntent(intent);

				if (positiveReadSoundEnabled) {
					playNotificationSound();
				}
			} else {
				DebugLog.logDebug("LoyaltyLauncher", "The output is a zero-length byte array, so not passing to onNewIntent()");
			}			
		} else {
			DebugLog.logDebug("LoyaltyLauncher", "Reader output received, but USB reading is not enabled, so ignore the output");
		}
	};
	
	/** 
	 * Called when an IsoDep message is passed to the app		
	 * @param buffer the message
	 * @param isAscii whether the message is an ASCII UID string
	 */
	@Override
	public void onUidRead(byte[] buffer, boolean isAscii) {
		if (buffer == null) {
			DebugLog.logDebug("LoyaltyLauncher", "IsoDep message received, but it is null, so ignoring it");
		} else if (buffer.length == 0) {
			DebugLog.logDebug("LoyaltyLauncher", "IsoDep message received, but the byte array length is 0, so ignoring it");
		} else if (isAscii) {
			String uidString = null;
			try {
				uidString = new String(buffer, "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				DebugLog.logError("LoyaltyLauncher", "Cannot convert isoDep message byte array to string", e);
				uidString = null;
			}
			if (uidString != null) {
				Intent intent = new Intent();
				intent.putExtra("uid_string", uidString);
				intent.putExtra("loopable", false);
				onNewIntent(intent);
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra(NfcAdapter.EXTRA_ID, buffer);
			intent.putExtra("loopable", false);
			onNewIntent(intent);
		}
	};
	
	/**
	 * Saves the current amount into the database
	 * @param amountValue
	 * @return whether the amount was saved
	 */
	protected boolean saveMainScreenAmount(long amountValue) {
		boolean result = false;
		// Both the amount and the activity index must be non-negative. Only the database is
		// updated; storeMainScreenAmount updates the screen.
		if (amountValue >= 0 && activityIndexNumber >= 0) {
			try {
				DebugLog.logDebug("LoyaltyLauncher", "Saving main screen amount ...");
				result = PersistenceManager.updateActivityAmount(activityIndexNumber, 
						amountValue, "Loyalty", "default");
				DebugLog.logDebug("LoyaltyLauncher", "Result of main screen amount saving is " + result);
			} catch (Exception e) {
				DebugLog.logError( "LoyaltyLauncher", "Cannot save main screen amount", e);
				result = false;
			}
		} else {
			DebugLog.logDebug( "LoyaltyLauncher", "Main screen amount not saved because " + amountValue + " is too small or invalid activity index number " + activityIndexNumber);
			result = false;
		}
		return result;
	}	
	
	protected boolean isLocationTag(Intent intent) {
		boolean result = false;			
		String name = null;
		try {
			name = NfcHelper.readNdefText(this, intent); 
		} catch (Exception e) {
		}
		// Any read failure counts as "not a location tag". The text must match exactly.
		if (name != null && name.equals("CILocationTag")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Determines whether the tag is IsoDep type which allows transceive
	 * @param tag
	 * @return
	 */
	protected boolean isIsoDepTag(Tag tag) {
		return NfcHelper.isIsoDepTag(tag);
	}
	
	/**
	 * Constructs the message to be shown in the last deal confirmation dialog
	 * @param seconds last deal time from now in seconds
	 * @return
	 */
	protected String getLastDealMessage(long seconds) {
		// Examples: 0 gives "0 sec", 45 gives "45 secs", 90 gives "1 min", 150 gives "2 mins",
		// because minutes use integer division. Callers pass less than 3600 seconds, so at most 59
		// minutes are shown.
		StringBuffer buffer = new StringBuffer();
		buffer.append("Last deal of this card was ");
		if (seconds < 60) {
			buffer.append(seconds);
			if (seconds <= 1) {
				buffer.append(" sec");
			} else {
				buffer.append(" secs");
			}
		} else {
			buffer.append(seconds / 60);
			if (seconds / 60 <= 1) {
				buffer.append(" min");
			} else {
				buffer.append(" mins");
			}
		}
		buffer.append(" ago.  Record this as a new deal?");
		return buffer.toString();
	}
	
	/**
	 * Extracts the master card UID from the master card.
	 * The format recognized is master=<UID string>;
	 * @param description Information on the card loaded onto the friend tag
	 * @return
	 */
	protected String extractMasterId(String description) {
		// Example: "CIFriendTag;master=04 A1 " gives "04 A1 ". The first "master" token wins. A
		// value containing "=" is cut at the first "=". A "master" token without "=", or a null
		// description, makes the whole result null.
		String uid = null;
		try {
			String [] tokens = description.split(";");
			for (String token : tokens) {
				String [] nameValue = token.split("=");
				if (nameValue[0].equals("master")) {
					uid = nameValue[1];
					break;
				}
			}
		} catch (Exception e) {
			uid = null;
		}
		return uid;
	}
	
	protected boolean isFriendTag(Intent intent) {
		boolean result = false;
		String description = null;
		try {
			description = NfcHelper.readNdefText(this, intent);
		} catch (Exception e) {
		}
		if (description != null && description.startsWith("CIFriendTag;")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Actually process a friend tag.
	 * @param uid UID of the friend tag
	 * @param shownUid loyalty UID currently shown
	 * @param intent the intent of the read tag
	 * @param tag the read tag
	 * @return the master UID in deal mode, otherwise null
	 */
	protected String processFriendTag(String uid, String shownUid, Intent intent, Tag tag) {
		String result = null;
		// In deal mode, the master UID written on the tag is returned and handled as the card. In
		// view mode, null is returned, and the indicator is set by linkFriendTag when the
		// background write succeeds.
		if (!isViewMode()) {
			String description = null;
			DebugLog.logDebug("LoyaltyLauncher", "Deal mode, do not care whether or not a loyalty UID is shown");
			try {
				description = NfcHelper.readNdefText(this, intent);
			} catch (Exception e) {
			}
			String masterId;
			if (description != null) {
				masterId = extractMasterId(description);
			} else {
				masterId = null;
			}
			result = null;
			if (masterId != null && masterId.trim().length() > 0) {
				result = masterId;
				setUidIndicator(2);
				Toast.makeText(this, "Friend loyalty card successfully processed.", Toast.LENGTH_LONG).show();				
			}
		} else {
			DebugLog.logDebug("LoyaltyLauncher", "View mode");
			if (shownUid == null || shownUid.trim().length() == 0) {
				result = null;
			} else {
				DebugLog.logDebug( "LoyaltyLauncher", "Loyalty UID is shown, view mode");
				result = null;
				new FriendTagLinkTask(this, tag, shownUid).execute((Void[]) null);
				// The result of the linking must be determined elsewhere
			}
		}
		return result;		
	}

	
	/**
	 * Values outside 0 to 3 are ignored and the previous indicator stays. It needs uidView and
	 * defaultTextColor, so in onCreate it can only run after they are set.
	 */
	public synchronized void setUidIndicator(int indicator) {
		switch (indicator) {
		// no significance
		case 0:
			uidView.setBackgroundResource(R.drawable.border);
			uidView.setTextColor(defaultTextColor);
			uidIndicator = indicator;
			break;
		// loyalty card linked to location
		case 1:
			uidView.setBackgroundResource(R.drawable.transparent_border_magenta);
			uidView.setTextColor(defaultTextColor);
			uidIndicator = indicator;
			break;
		// linked card processed in deal mode
		case 2:
			uidView.setBackgroundResource(R.drawable.transparent_border_green);
			uidView.setTextColor(ColorStateList.valueOf(Color.BLACK));
			uidIndicator = indicator;
			break;
		// loyalty card linked to friend tag
		case 3:
			uidView.setBackgroundResource(R.drawable.transparent_border_blue);
			uidView.setTextColor(defaultTextColor);
			uidIndicator = indicator;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the IsoDep tag as a special task because it needs to be read in a background thread
	 * @param tag
	 */
	protected void readIsoDepTag(Tag tag) {
		// The transceive runs in a background task so it does not block the UI thread.
		new IsoDepTransceiveTask(this).execute(tag);
	}
	
	/**
	 * Notifies the customer of the amount and rewards to the customer
	 * @param uid
	 * @param message
	 */
	protected void notifyCustomer(String uid, String message) {
		
		// Nothing is sent unless the preference is on, both the UID and message exist, and
		// merchant info has loaded.
		if (rewardNotificationEnabled) {
			if (uid == null) {
				DebugLog.logDebug("LoyaltyLauncher", "UID is null, so will not notify customer");
			} else if (message == null) {
				DebugLog.logDebug("LoyaltyLauncher", "message is null, so will not notify customer");
			} else if (merchantInfo == null) {
				DebugLog.logDebug("LoyaltyLauncher", "There is no merchant configuration yet, so will not notify customer");
				Toast.makeText(this, "Cannot notify customer of rewards.  Please configure merchant.", Toast.LENGTH_LONG).show();;				
			} else {
				WebServiceTask task = new WebServiceTask(1, this, null, null, "Reward notification");
				task.addParam("merchantID", merchantInfo.getMerchantId());
				task.addParam("merchantName", merchantInfo.getMerchantName());
				// MerchantInfo's city field holds the phone number; loadMerchantInfo fills it from
				// PHONE_NUMBER.
				task.addParam("phoneNumber", merchantInfo.getPhoneNumber());
				task.addParam("longitude", String.valueOf(merchantInfo.getLongitude()));
				task.addParam("latitude", String.valueOf(merchantInfo.getLatitude()));
				task.addParam("merchantIcon", merchantInfo.getToken());
				
				try {				
					task.addParam("UIDMessage", encodePair(uid, message));
					task.execute(new String [] { "https://SERVER_ADDRESS/ls/r/sm/notify".replace("SERVER_ADDRESS", "notify.example") });
				} catch (Exception e) {
					DebugLog.logError("LoyaltyLauncher", "Unable to notify customer", e);
				}
			}			
		}
	}
	
	protected boolean isAmountTag(Intent intent) {
		boolean result = false;
		String description = null;
		try {
			description = NfcHelper.readNdefText(this, intent);
		} catch (Exception e) {
		}
		if (description != null && description.startsWith("CIAmountTag;")) {
			result = true;
		}
		return result;
	}
	
	protected String extractDeviceId(String description) {
		String uid = null;
		try {
			String [] tokens = description.split(";");
			for (String token : tokens) {
				String [] nameValue = token.split("=");
				if (nameValue[0].equals("device")) {
					uid = nameValue[1];
					break;
				}
			}
		} catch (Exception e) {
			uid = null;
		}
		return uid;
	}
	
	/**
	 * Form a string pair which is to be put into a GET request eventually
	 * @param one
	 * @param another
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	protected String encodePair(String one, String another) throws UnsupportedEncodingException {
		// Each part is encoded on its own, so an "&" inside either becomes %26 and the separating
		// "&" stays unique. Example: "04 A1 " and "a b" give "04+A1+&a+b". The message is already
		// URL encoded, so its text is encoded twice.
		return URLEncoder.encode(one, "UTF-8") + "&" + URLEncoder.encode(another, "UTF-8");
	}
	
	/**
	 * An empty field means the tag amount is used as is, for example "" + 200 gives 200, and "300"
	 * + 200 gives 500. A non-numeric field makes parseInt throw to the caller.
	 */
	protected int addInputAmount(int newAmount) {
		String originalString = displayManager.getDisplayText(DataKey.INPUT_AMOUNT, true);
		int result = 0;
		if (originalString.length() == 0) {
			result = newAmount;
		} else {
			result = Integer.parseInt(originalString) + newAmount;
		}
		DebugLog.logDebug("LoyaltyLauncher", "Amount derived from " + originalString + " and " + newAmount + " is " + result);
		return result;
	}
	
	/**
	 * Puts the amount into the main screen amount field
	 * @param amount
	 */
	protected void storeMainScreenAmount(int amount) {
		displayManager.setValue(DataKey.INPUT_AMOUNT, String.valueOf(amount));
		displayManager.refreshDisplay(true);
		DebugLog.logDebug("LoyaltyLauncher", "Main screen amount updated with " + amount);
	}
	
	/**
	 * Handles a loyalty card UID; in deal mode a recent previous deal
	 * must be confirmed before a new deal is recorded.
	 * @param uid
	 */
	protected void handleCardUid(String uid) {
		// In deal mode, a card that had an activity less than an hour ago (0 to 3599 seconds)
		// needs confirmation before a new deal is recorded. A negative value skips the prompt.
		displayManager.clearValues();
		long secondsSinceLastDeal = persistenceManager.getSecondsSinceLastActivity(uid, getFileTitle(), getSubtitle());
		DebugLog.logDebug("LoyaltyLauncher", "Last activity of loyalty card was " + secondsSinceLastDeal + " seconds ago");
		if (secondsSinceLastDeal >= 0 && secondsSinceLastDeal < 3600 && !isViewMode()) {
			showDialogFragment(1023, getLastDealMessage(secondsSinceLastDeal), new StringAction(this, uid), new NoOpCompletionAction());
			// Both indexes stay -1 until the dialog's save action runs. Meanwhile
			// saveMainScreenAmount refuses to store an amount for this card.
			activityIndexNumber = -1;
			latestIndexNumber = -1;
		} else {
			saveCardUid(uid);
		}
	}
	
	protected boolean isDeviceTag(Intent intent) {
		boolean result = false;
		String description = null;
		try {
			description = NfcHelper.readNdefText(this, intent);
		} catch (Exception e) {
		}
		if (description != null && description.startsWith("CIDeviceTag;")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Saves the card UID into the database.
	 * @param uid 
	 */
	public void saveCardUid(String uid) {
		try {
			AmountVisitCounts amounts;
			// The order of these steps matters. The UID must be set before recordActivity reads it
			// back, and the latest index must be known before the totals are computed.
			// recordActivity counts a new deal only in deal mode.
			displayManager.setValue(DataKey.UID, uid);
			activityIndexNumber = persistenceManager.recordActivity(DataKey.UID, displayManager.getValue(DataKey.UID), !isViewMode());				
			latestIndexNumber = persistenceManager.getLatestUidActivityIndex();
			// A start index of -1 takes every activity up to latestIndexNumber, giving lifetime
			// totals. computeRewards instead uses activityIndexNumber as the start.
			amounts = persistenceManager
					.computeRedemptionBalance(displayManager.getValue(DataKey.UID),
							getFileTitle(), getSubtitle(), -1,
							latestIndexNumber, null);
			displayManager.setValue(DataKey.ACCUMULATED_AMOUNT,
					String.valueOf(amounts.getAmount()));
			displayManager.setValue(DataKey.ACCUMULATED_ACTIVITIES,
					String.valueOf(amounts.getVisits()));
			displayManager.refreshDisplay(true);

			// If autoRewardPrompt is off, "alreadyShown" is passed as true. Rewards are still
			// computed, and the customer still notified, but no list is opened. Voice amount input
			// is only offered in deal mode.
			showRewardsOrAmount(!autoRewardPrompt, isViewMode() ? false : autoVoiceAmountInput);
		} catch (Exception e) {
			DebugLog.logError( "LoyaltyLauncher", "Cannot save the UID", e);
			// -1 marks "no current activity". saveMainScreenAmount checks it, and onNewIntent and
			// handleCardUid also reset to it.
			activityIndexNumber = -1;
			latestIndexNumber = -1;
		}
	}
	
	/**
	 * Any tag whose NDEF text can be read counts, regardless of content.
	 */
	protected boolean isNdefTag(Intent intent) {
		boolean result = false;
		try {
			result = NfcHelper.readNdefText(this, intent) != null;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Extracts the amount from the NDEF message on or off NFC tag.
	 * ';' is the token separator, where any token can be 'amount=<numeric value>;'
	 * @param description
	 * @return the amount, or 0 if none can be extracted
	 */
	protected int extractAmount(String description) {
		// Example: "CIAmountTag;amount=250" gives 250. A missing or non-numeric value gives 0, so
		// such a tag adds nothing.
		int amount = 0;
		try {
			String [] tokens = description.split(";");
			for (String token : tokens) {
				String [] nameValue = token.split("=");
				if (nameValue[0].equals("amount")) {
					amount = Integer.parseInt(nameValue[1]);
					break;
				}
			}
		} catch (Exception e) {
		}
		DebugLog.logDebug("LoyaltyLauncher", "Amount extracted is " + amount);
		return amount;
	}
	
	/**
	 * Gets the loyalty file title
	 */
	@Override
	public String getFileTitle() {
		return "Loyalty";
	}
	
	/**
	 * Handles the amount tag
	 * @param intent
	 */
	protected void handleAmountTag(Intent intent) {
		// An amount tag only applies to a card already on screen. The amount is saved to the
		// database first; the display and totals change only if that save succeeds.
		String uid = displayManager.getValue(DataKey.UID);
		if ( uid != null && uid.trim().length() > 0 ) {
			String description = null;
			try {
				description = NfcHelper.readNdefText(this, intent);
			} catch (Exception e) {
			}
			int newAmount;
			if (description != null) {
				newAmount = addInputAmount(extractAmount(description));
				// The save fails while the indexes are -1, for example while a recent-deal
				// confirmation is pending. The tag is then ignored.
				if (saveMainScreenAmount(newAmount)) {
					storeMainScreenAmount(newAmount);
					updateAccumulatedTotals();
				}
			}
		} else {
			Toast.makeText(this, "Please read a loyalty card first.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Gets the subtitle of the tab / page / group
	 */
	@Override
	public String getSubtitle() {
		return "default";
	}
	
	/**
	 * Handles the device tag at first contact
	 * @param intent
	 * @return the device ID, or null
	 */
	protected String handleDeviceTag(Intent intent) {
		// The device ID returned here is then handled as a loyalty card UID by onNewIntent.
		String uid = null;
		String description = null;
		try {
			description = NfcHelper.readNdefText(this, intent);
		} catch (Exception e) {
		}
		if (description != null) {
			uid = extractDeviceId(description);
		} else {
			uid = null;
		}
		return uid;
	}
	
	/**
	 * Requests USB permission for the pending reader devices
	 */
	@Override
	protected void refreshReader() {
		PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				"com.android.example.USB_PERMISSION"), 0);		
		readerManager.requestNextPermission(pendingDevices, permissionIntent);
	}
	

	/**
	 * Returns activityIndexNumber, which is -1 when no activity is current.
	 */
	@Override
	public long getActivityIndexNumber() {
		return activityIndexNumber;
	}

	/**
	 * Returns latestIndexNumber, which is -1 when no activity is current.
	 */
	@Override
	public long getLatestIndexNumber() {
		return latestIndexNumber;
	}

	public void refreshCurrentFragment() {
		// The cached fragment may not exist yet, hence the null check.
		BaseRefreshFragment currentFragment = (BaseRefreshFragment)pagerAdapter.getCachedItem(viewPager.getCurrentItem());
		if (currentFragment != null) {
			currentFragment.refresh();
		}
	}

	public void clearActivityIndex() {
		activityIndexNumber = -1;
	}

	public void clearLatestIndex() {
		latestIndexNumber = -1;
	}
	
	protected void showAmountInput() {
		amountInputListener.startAmountInput(findViewById(R.id.amountButton), true);
	}
	
	/**
	 * Calculates the qualified rewards according to the current amount and activity count.
	 * @return the qualified rewards
	 */
	protected ArrayList computeRewards() {
		// Get the qualifying rewards
		ArrayList<RewardRecord> qualified = new ArrayList<RewardRecord>();
		// Rewards are compared with the balance between activityIndexNumber and latestIndexNumber,
		// not the lifetime totals. A reward qualifies only when it is enabled and both its amount
		// and visit thresholds are met.
		if (rewardConfigs != null) {

			DebugLog.logDebug("LoyaltyLauncher",
					"Reward evaluation : activityIndexNumber, latestActivityIndexNumber are "
							+ activityIndexNumber + ", "
							+ latestIndexNumber);
			AmountVisitCounts balances = persistenceManager
					.computeRedemptionBalance(displayManager.getValue(DataKey.UID),
							getFileTitle(), getSubtitle(),
							activityIndexNumber, latestIndexNumber, null);

			for (RewardRecord r : rewardConfigs) {
				if (r.isEnabled()
						&& balances.getAmount() >= r.getAmount()
						&& balances.getVisits() >= r.getVisits()) {
					qualified.add(r);
				}
			}

			// Every call also notifies the customer, including the calls from showRewardsOrAmount
			// and after a redemption or amount entry. With no configurations loaded, the result is
			// an empty list and nothing is sent.
			notifyCustomer(displayManager.getValue(DataKey.UID),
					buildNotificationMessage(balances, rewardConfigs,
							qualified));
		}
		return qualified;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		AmountVisitCounts balances;
		// Request 115 needs no case here. Returning from that screen runs onStart, which reloads
		// rewardConfigs.
		switch (requestCode) {
		
		// Comes back from reward list dialog
		case 116:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = intent.getExtras();
				int index = -1;
				RewardRecord result = null;
				if (bundle != null) {					
					index = bundle.getInt("REWARD_CONFIGURATION_INDEX_NUMBER");
					if (rewardConfigs != null) {
						Iterator<RewardRecord> rewardIterator = rewardConfigs.iterator();
						while (rewardIterator.hasNext()) {
							RewardRecord record = rewardIterator.next();
							if (record.getIndex() == index) {
								result = record;
								break;
							}
						}						
					}
				}
				if (result != null) {
					// Passing the chosen reward makes this call apply the redemption; its return
					// value is not needed. The second call then recomputes lifetime totals for the
					// display.
					persistenceManager.computeRedemptionBalance(displayManager.getValue(DataKey.UID),
							getFileTitle(), getSubtitle(),
							activityIndexNumber, latestIndexNumber, result);
					balances = persistenceManager.computeRedemptionBalance(displayManager.getValue(DataKey.UID),
							getFileTitle(), getSubtitle(), -1, latestIndexNumber, null);
					displayManager.setValue(DataKey.ACCUMULATED_AMOUNT, String.valueOf(balances.getAmount()));
					displayManager.setValue(DataKey.ACCUMULATED_ACTIVITIES, String.valueOf(balances.getVisits()));
					displayManager.refreshDisplay(true);
				}
				
				// Recomputes rewards after the redemption, which also sends an updated
				// notification.
				computeRewards();
			}
			break;
			// Come back from amount dialog
		case 117:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = intent.getExtras();
				displayManager.setValue(DataKey.INPUT_AMOUNT, bundle.getString("AMOUNT"));
				updateAccumulatedTotals();
				
				computeRewards();
			}
			break;
		case 118:
			if (resultCode == Activity.RESULT_OK) {
				showDialogFragment(1022, new NoOpCompletionAction(), null);
			}
			break;
		case 119:
			// Returning from the merchant profile or the payment screen (both use 119) reloads the
			// merchant info used for notifications.
			loadMerchantInfo();
			break;
		default:
			break;
		}

	}	
	
	/*
	 * Creates the main menu (for the pulldown triggered by the overflow menu button)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.system_menu, menu);
		return true;
	}
	
	/*
	 * Called when the overflow menu button and the menu item are clicked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.tagConfiguration:
			startActivity(new Intent(this, TagConfigurationActivity.class));
			break;
		case R.id.rewardConfiguration:
			// Start the activity expecting result			
			startActivityForResult(new Intent(this, RewardConfigurationActivity.class), 115);
			break;
		case R.id.merchantProfile:
			startActivityForResult(new Intent(this, MerchantProfileActivity.class), 119);
			break;
		case R.id.merchantPayment:
			startActivityForResult(new Intent(this, MerchantPaymentActivity.class), 119);
			break;
		case R.id.advertising:
			startActivity(new Intent(this, AdvertisingActivity.class));
			break;
		case R.id.virtualCard:
			startActivity(new Intent(this, VirtualCardActivity.class));
			break;
		case R.id.statisticsGraph:
			startActivity(new Intent(this, StatisticsMainActivity.class));
			break;
		case R.id.voice:
			Intent installIntent = new Intent();
	        installIntent.setAction(
	            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	        startActivity(installIntent);
	        break;
		case R.id.privacy:
			showPrivacy();
			break;
		}
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		// displayManager and persistenceManager are created first because every listener below
		// uses them. The reader manager and the contactless listener refer to each other, so the
		// manager is passed back into the listener after construction.
		super.onCreate(savedInstanceState);		
		displayManager = new DisplayManager();
		displayManager.setFormatter(DataKey.UID, new ValueMasker());
		persistenceManager = new PersistenceManager(this, displayManager);		
		
        contactlessListener = new ContactlessReaderOnStateChangeListener(displayManager, persistenceManager, this);
		readerManager = new ReaderManager(
				(UsbManager) getSystemService(Context.USB_SERVICE), contactlessListener );
		contactlessListener.setReaderManager(readerManager);
		persistenceManager.setReaderManager(readerManager);
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		DebugLog.logDebug("LoyaltyLauncher", "Screen size width x height = " + metrics.widthPixels + " x " + metrics.heightPixels);
		
		setContentView(R.layout.main_gui);
		
		uidView = ((TextView) findViewById(R.id.uidField));
		// The default colour must be captured before setUidIndicator, which restores it for
		// indicators 0, 1 and 3.
		defaultTextColor = uidView.getTextColors();
		setUidIndicator(0);
        
		/*
         * Links a database manager instance with the UID field
         */
        displayManager.addTextView(DataKey.UID, (TextView) findViewById(R.id.uidField));
        findViewById(R.id.uidField).setOnClickListener(new ActionListClickListener(displayManager, this));
        findViewById(R.id.uidField).setOnLongClickListener(new UidQrCodeLongClickListener(this, displayManager));
        
        /*
         * The recent activity button
         */
        recentActivityButton = (Button)findViewById(R.id.recentActivityButton);
        recentActivityButton.setOnClickListener(new RecentActivityClickListener(this, displayManager, persistenceManager));
        
        /*
         * The clear button to clear the UID, so ready to move on to the next card
         */
        clearButton = (Button)findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new ResetOnClickListener(this, displayManager, uidView));
        
        /*
         * The redeem button to prompt for rewards
         */
        redeemButton = (Button)findViewById(R.id.redeemButton);
        redeemButton.setOnClickListener(new DisplayRefreshListener(this));
        
        amountInputListener = new AmountInputClickListener(this, displayManager, readerManager);
        /*
         * The amount input button which prompts for amount input
         */
        amountButton = (Button)findViewById(R.id.amountButton);
        amountButton.setOnClickListener(amountInputListener);
        
        /*
         * The payment button to launch payment dialog
         */
        payButton = (Button)findViewById(R.id.payButton);
        payButton.setOnClickListener(new PaymentButtonListener(this));
        
        friendIndicator = findViewById(R.id.friendIndicationField);
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");  
        serviceIntent.setPackage("com.android.vending");
        
        // The billing binding is released in onDestroy.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        
		activityRef = new DefaultActivityRef(this);
		activityHolder = new DefaultActivityHolder(this);
		
		viewPager = (ViewPager)findViewById(R.id.pager);
		actionBar = getActionBar();
		pagerAdapter = new TabAdapter(getSupportFragmentManager(), displayManager, this, viewPager);
		viewPager.setAdapter(pagerAdapter);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The tab order sets the pager pages; isViewMode treats page 0 ("View") as view mode.
		for (String tabTitle : TAB_TITLES) {
			actionBar.addTab(
					actionBar.newTab().setText(tabTitle).setTabListener(this));
		}
		
		// OnPageChangeListener to listen to horizontal swipes
		viewPager.setOnPageChangeListener(new LauncherPageChangeListener(this));
		LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener(this), null);
		
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (serviceConnection != null) {
    		unbindService(serviceConnection);
    	}    	
    }
	
	/**
	 * Every tag, card reader result and IsoDep reply arrives here. The branches compute
	 * "location", which is the UID to handle as a loyalty card, or null when nothing should be
	 * loaded. tagHandled separates "handled, but nothing to load", which keeps the current card on
	 * screen, from a failure, which clears it.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		
		String uid = null;					
		String location = null;
		
		String activeLoyaltyId = displayManager.getValue(DataKey.UID);							
		/*
		 * The top left field simply shows the UID of the tag read.
		 */
		setUidIndicator(0);
		
		Tag tag = (Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		byte [] receivedBytes = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		boolean loopable = intent.getBooleanExtra("loopable", true);
		
		if (receivedBytes == null) {
			// This may be from reader output, just a string
			uid = intent.getStringExtra("uid_string");
		} else {
			try {
				uid = bytesToHex(receivedBytes);
			} catch (Exception e) {
				uid = null;
				DebugLog.logError("LoyaltyLauncher", "Cannot convert the UID byte array to string", e);
			}
		}
		DebugLog.logDebug("LoyaltyLauncher", "Read a tag with this UID : " + uid);
		boolean tagHandled = false;

		if (uid != null) {
			try {
				// The order of these checks matters. The specific NDEF texts must be tested before
				// the generic isNdefTag, or every location, friend, amount or device tag would be
				// loaded as a plain card. IsoDep comes after NDEF, so only tags without readable
				// NDEF text start a transceive.
				if (isLocationTag(intent)) {
					// This is a location proxy tag
					DebugLog.logDebug("LoyaltyLauncher", "It is a location tag");
					location = handleLoyaltyTag(uid, activeLoyaltyId);
				} else if ( isFriendTag(intent) ) {
					// This is a friend tag, one linked to other tags,
					// e.g. loyalty cards
					DebugLog.logDebug("LoyaltyLauncher", "It is a friend tag");
					location = handleFriendTag(uid, activeLoyaltyId, intent, tag);
				} else if ( isAmountTag(intent) ) {
					// This is an amount tag, which adds its amount to the input amount
					DebugLog.logDebug("LoyaltyLauncher", "It is an amount tag");
					handleAmountTag(intent);
				} else if ( isDeviceTag(intent) ) {
					// This is a device tag, i.e. tag identifying the device to
					// the merchant
					DebugLog.logDebug("LoyaltyLauncher", "It is a device tag");
					location = handleDeviceTag(intent);
				} else if ( isNdefTag(intent) ) {
					DebugLog.logDebug("LoyaltyLauncher", "It is a normal tag with NDEF");
					location = uid;	
				} else if ( isIsoDepTag(tag) && loopable ) {
					DebugLog.logDebug("LoyaltyLauncher", "It is an IsoDep tag, so going to use a transceiver");
					// location stays null here, but tagHandled still becomes true, so the shown
					// card is kept. The UID arrives later through onUidRead once the background
					// read finishes.
					readIsoDepTag(tag);
				} else {
					DebugLog.logDebug("LoyaltyLauncher", "It is a loyalty card");
					location = uid;
				}
				tagHandled = true;
			} catch (Exception e) {
				location = null;
				DebugLog.logError("LoyaltyLauncher", "Cannot handle the location tag", e);
				tagHandled = false;
			}
			DebugLog.logDebug("LoyaltyLauncher", "After tag type determination, uid=" + location);
			if (location != null) {
				try {
					DebugLog.logDebug("LoyaltyLauncher", "Handling it as a loyalty card");
					// The input amount is cleared only after the new UID has been handled, so an
					// amount typed for the previous card is not carried over.
					handleCardUid(location);
					clearInputAmount();
				} catch (Exception e) {
					DebugLog.logError( "LoyaltyLauncher", "Cannot handle the loyalty UID", e);
					activityIndexNumber = -1;
					latestIndexNumber = -1;
					displayManager.clearValues();
				}
			} else if (!tagHandled) {
				activityIndexNumber = -1;
				latestIndexNumber = -1;
				displayManager.clearValues();				
			}
		} else {
			activityIndexNumber = -1;
			latestIndexNumber = -1;
			displayManager.clearValues();			
		}
		
		displayManager.refreshDisplay(true);
		// Handle the current fragment
		refreshCurrentFragment();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Foreground dispatch must be disabled before the activity leaves the foreground; onResume
		// enables it again.
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}			
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Key parts of the state
		activityIndexNumber = savedInstanceState.getLong("ACTIVITY_INDEX_NUMBER");
		latestIndexNumber = savedInstanceState.getLong("LATEST_ACTIVITY_INDEX_NUMBER");
		
		String uid = savedInstanceState.getString("UID");
		displayManager.clearValues();		
		if (uid != null) {
			displayManager.setValue(DataKey.UID, uid);
			
			AmountVisitCounts balances = persistenceManager.computeRedemptionBalance(displayManager.getValue(DataKey.UID),
					getFileTitle(), getSubtitle(), -1, latestIndexNumber, null);
			displayManager.setValue(DataKey.ACCUMULATED_AMOUNT, String.valueOf(balances.getAmount()));
			displayManager.setValue(DataKey.ACCUMULATED_ACTIVITIES, String.valueOf(balances.getVisits()));

			// false records the restored card without counting a new deal.
			persistenceManager.recordActivity(DataKey.UID, displayManager.getValue(DataKey.UID), false);						
		}
			
		setUidIndicator(savedInstanceState.getInt("UID_INDICATOR"));
		displayManager.setValue(DataKey.INPUT_AMOUNT, savedInstanceState.getString("MAIN_SCREEN_AMOUNT_VALUE"));
		pagerAdapter.initFragments();
		displayManager.refreshDisplay(true);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is fetched on every resume because NFC may have been switched on or off in
		// the meantime.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// In case the NFC on-off has just toggled
		if (nfcReadingEnabled) {
			if (nfcAdapter != null) {
				enableForegroundDispatch(nfcAdapter);
			} else {
				Toast.makeText(this, "Please enable NFC in Android settings.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Key parts of the state
		savedInstanceState.putLong("ACTIVITY_INDEX_NUMBER", activityIndexNumber);
		savedInstanceState.putLong("LATEST_ACTIVITY_INDEX_NUMBER", latestIndexNumber);
		savedInstanceState.putString("UID", displayManager.getValue(DataKey.UID));
		savedInstanceState.putInt("UID_INDICATOR", uidIndicator);
		savedInstanceState.putString("MAIN_SCREEN_AMOUNT_VALUE", displayManager.getValue(DataKey.INPUT_AMOUNT));
		super.onSaveInstanceState(savedInstanceState);
	}

	
	
	@Override
	public void onStart() {
		
		// Used by ReaderManager.requestNextPermission()
		IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");	// NOTE : hard coded
		// The receiver is registered before refreshReader sends the permission request, so the
		// reply is caught. onStop unregisters it. The action string must match the one in
		// refreshReader.
		registerReceiver(usbPermissionReceiver, filter);
		try {
			readerManager.closeReader();
			pendingDevices.addAll(readerManager.getSupportedDevices() );
			
			refreshReader();
		} catch (Exception e) {
			DebugLog.logError("LoyaltyLauncher", "Reader manager problem", e);
		}
		
		/*
		 * The database is created if it does not exist yet, otherwise upgraded.
		 */
		if (!DatabaseManager.databaseExists(getFileTitle(), getSubtitle())) {
			DebugLog.logDebug("LoyaltyLauncher", "Database does not exist, so creating it");
			DatabaseManager.createDatabase(getFileTitle(), getSubtitle());
			DebugLog.logDebug("LoyaltyLauncher", "Database created successfully");
		} else {
			DatabaseManager.upgradeDatabase(getFileTitle(), getSubtitle());
		}
		
		rewardConfigs = PersistenceManager.getRewardConfigurations(getFileTitle(), getSubtitle());
		
		displayManager.refreshDisplay(true);
		
        /*
         * Set default preference values.
         */
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);        
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isMaster = sharedPref.getBoolean("friend_mode_checkbox", false);
		if (isMaster) {
			friendIndicator.setVisibility(View.VISIBLE);
		} else {
			friendIndicator.setVisibility(View.INVISIBLE);
		}
		
		rewardNotificationEnabled = sharedPref.getBoolean("reward_notification_checkbox", false);
		nfcReadingEnabled = sharedPref.getBoolean("nfc_reading_checkbox", true);
		usbReadingEnabled = sharedPref.getBoolean("usb_reading_checkbox", false);
		canReadingEnabled = sharedPref.getBoolean("can_reading_checkbox", false);
		positiveReadSoundEnabled = sharedPref.getBoolean("positive_read_sound_checkbox", false);
		// CAN reading and the read sound only apply to USB reading, so they are forced off without
		// it.
		if (!usbReadingEnabled) {
			// CAN reading and the read sound only apply to USB reading
			canReadingEnabled = false;
			positiveReadSoundEnabled = false;
		}
		contactlessListener.setUseCanReading(canReadingEnabled);
		autoRewardPrompt = sharedPref.getBoolean("auto_reward_prompt_checkbox", true);
		autoVoiceAmountInput = sharedPref.getBoolean("auto_voice_amount_input_checkbox", false);
		
		loadMerchantInfo();
		
		// super.onStart runs last, after preferences and merchant info are loaded.
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(usbPermissionReceiver);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// We ignore this
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		DebugLog
				.logDebug("LoyaltyLauncher",
						"onTabSelected() executes with tab position "
								+ tab.getPosition());
		viewPager.setCurrentItem(tab.getPosition());
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// We ignore this	
	}
	
	/**
	 * Lifetime totals run from -1 up to latestIndexNumber. The activity is re-recorded without
	 * counting a new deal.
	 */
	protected void updateAccumulatedTotals() {
		AmountVisitCounts balances;
		
		balances = persistenceManager.computeRedemptionBalance(displayManager.getValue(DataKey.UID),
				getFileTitle(), getSubtitle(), -1, latestIndexNumber, null);
		displayManager.setValue(DataKey.ACCUMULATED_AMOUNT, String.valueOf(balances.getAmount()));
		displayManager.setValue(DataKey.ACCUMULATED_ACTIVITIES, String.valueOf(balances.getVisits()));
		
		persistenceManager.recordActivity(DataKey.UID, displayManager.getValue(DataKey.UID), false);
		displayManager.refreshDisplay(true);
	}
	
	/**
	 * Deal mode is any page other than 0.
	 */
	public boolean isViewMode() {
		return viewPager.getCurrentItem() == 0;
	}
	
	public void clearInputAmount() {
		displayManager.setValue(DataKey.INPUT_AMOUNT, "");
		displayManager.refreshDisplay(true);
	}
	
	/**
	 * Loads the merchant info in the merchant records table
	 */
	public MerchantInfo loadMerchantInfo() {
		String name;
		String phoneNumber;
		String id;
		double latitude;
		double longitude;
		String token;
		boolean hasLocation = true;
		
		id = PersistenceManager.getProperty(getFileTitle(), getSubtitle(), DataKey.MERCHANT_ID);
		name = PersistenceManager.getProperty(getFileTitle(), getSubtitle(), DataKey.MERCHANT_NAME);
		phoneNumber = PersistenceManager.getProperty(getFileTitle(), getSubtitle(), DataKey.PHONE_NUMBER);
		token = PersistenceManager.getProperty(getFileTitle(), getSubtitle(), DataKey.MERCHANT_ICON);
		String latitudeText = PersistenceManager.getProperty(getFileTitle(), getSubtitle(), DataKey.MERCHANT_LATITUDE);
		String longitudeText = PersistenceManager.getProperty(getFileTitle(), getSubtitle(), DataKey.MERCHANT_LONGITUDE);
		latitude = 0;
		longitude = 0;
		if (latitudeText == null || longitudeText == null) {
			hasLocation = false;
		} else {
			try {
				latitude = Double.parseDouble(latitudeText);
				longitude = Double.parseDouble(longitudeText);
			} catch (Exception e) {
				DebugLog.logError("LoyaltyLauncher", "Cannot get or use the location from the property table", e);
				hasLocation = false;
				latitude = 0;
			}					
		}
		// Merchant info exists only with a non-blank ID and name and two parsable coordinates.
		// Otherwise it is null, which turns off customer notification.
		if (id != null && name != null && (id.trim().length() > 0 && name.trim().length() > 0) && hasLocation) {
			merchantInfo = new MerchantInfo(id, name, phoneNumber, latitude, longitude);
			merchantInfo.setToken(token);
			DebugLog.logDebug("LoyaltyLauncher", "Merchant configuration loaded successfully from database");
		} else {
			merchantInfo = null;
			DebugLog.logDebug("LoyaltyLauncher", "No merchant configuration in the database !!!");					
		}
		
		return merchantInfo;
	}
	
	/**
	 * This is called from the menu
	 */
	public void showPrivacy() {
		showDialogFragment(1025, "Privacy and Disclaimer", "The MoMoAL server does NOT record who your customers are.  You are the sole owner of your customer data.\n\nYour device keeps the card IDs of your customers, but not their names, phone numbers and email addresses.  This frees you from the burden of dealing with privacy and personal data protection laws.\n\nWhen delivering reward information, and when you advertise, your merchant name, phone number and ad content are typically DELETED from the MoMoAL server WITHIN 1 MINUTE after being sent from your device.\n\nIf you accept cards of various brands, you may encounter duplicate card IDs, though the chance is very low.  MoMoAL is not responsible for losses incurred.\n\nIf duplicate card IDs are a concern, you are advised to accept only one card brand, or better, issue your own cards.  The cost of DIY cards is low.", 
    		new NoOpCompletionAction(), null);
	}


	public void refreshFragment() {
		refreshCurrentFragment();
	}
}
