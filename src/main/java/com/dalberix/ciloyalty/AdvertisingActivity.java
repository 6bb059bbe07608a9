/*
 * An Android screen where a merchant writes a text ad with optional picture and details links and
 * a voice pitch, stores it in the property table, previews it through text-to-speech and sends it
 * to a web service. checkCoverage starts sending: for neighborhood or city coverage without a
 * subscription it first asks the server about a free ad, otherwise it goes to checkPostCoverage.
 * checkPostCoverage picks a free submit, a subscription submit or an in-app purchase, and a
 * finished purchase comes back through onActivityResult to submitAd, which reads the fields and
 * hands them to sendAdvertisement. The purchaseHelper field carries a pending purchase across
 * these steps, onAdvertiseSuccess stores the message hash and send time that loadSavedAd later
 * compares, and TTS resources live from onStart to onStop.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberix.ciloyalty.nfc.R;
import com.dalberix.nfcpurchase.CityCoverageProduct;
import com.dalberix.nfcpurchase.InAppPurchaseHelper;
import com.dalberix.nfcpurchase.MetropolisCoverageProduct;
import com.dalberix.nfcpurchase.NeighborhoodCoverageProduct;
import com.dalberix.nfcpurchase.PurchaseProduct;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * As an ActionCallback, its onAction shows the note on how ads are delivered; most other work is
 * driven by listener and callback objects that receive this activity.
 */
public class AdvertisingActivity extends Activity implements ActionCallback {
    /**
     * Labels for the single-choice list in showCoverageDialog, in the order neighborhood, city,
     * metropolis; the index the user picks refers to this order.
     */
    private static final CharSequence[] coverageOptions = { "Neighborhood\n\t 5 km radius\n\t FREE",
            "City\n\t 30 km radius\n\t FREE", "Metropolis\n\t 100 km radius\n\t 1.49 USD or 6 MYR\n\t free if subscribed" };

    /**
     * Files live in the external cache directory under a fixed prefix plus the index; speakText
     * synthesizes into index 1 and also uses that path as the utterance id.
     */
    protected File getListenFile(int index) {
        File dir = getExternalCacheDir();
        return new File(dir, "momoal-advertising-listen-voice-" + index);
    }

    /*
     * Transform the Google Drive sharable link into a link for direct
     * downloading.
     * 
     * How Google Drive sharable link looks like :
     * https://drive.google.com/
     * file/d/FILE_ID/view?usp=sharing
     * 
     * How the direct download link should look like :
     * https://drive.google.com/
     * uc?export=download&id=FILE_ID
     */
    protected String toDriveDownloadUrl(String url) {
        // Any URL containing google.com is treated as a Drive link. For a link shaped like the one
        // above, splitting on "/" gives "https:", "", the host, "file", "d", the id, then
        // "view?usp=sharing"; the first segment longer than 10 characters that lacks "google" is
        // the id, as long as the id itself is longer than 10.
        if (url.indexOf("google.com") != -1) {
            // assume that this is a google drive link
            String[] parts = url.split("/");
            String targetPart = null;
            for (String p : parts) {
                if (p.length() > 10 && p.indexOf("google") == -1) {
                    targetPart = p;
                    break;
                }
            }
            return "https://drive.google.com/uc?export=download&id=" + targetPart;
        } else {
            return url;
        }
    }

    /**
     * The URL comes from the intent's data URI when present, else from the EXTRA_TEXT extra of a
     * share. It goes through the Drive rewrite and then the Dropbox rewrite before filling the
     * picture field. onCreate calls this after loadSavedAd, so an incoming link replaces the saved
     * picture URL on screen.
     */
    protected void loadIncomingPicture() {
        Intent intent = getIntent();
        String url = null;
        if (intent != null) {
            Uri data = intent.getData();
            if (data == null) {
                url = intent.getStringExtra(Intent.EXTRA_TEXT);
                Log.i("AdvertisingActivity", "Incoming picture URL is in android.intent.extra.TEXT");
            } else {
                url = data.toString();
                Log.i("AdvertisingActivity", "Incoming picture URL is in data");
            }
            if (url != null) {
                url = toDriveDownloadUrl(url);
                url = toDirectDropboxUrl(url);
                pictureField.setText(url);
                Log.i("AdvertisingActivity", "Incoming picture URL : " + url);
            }
        }
    }

    /**
     * Only ids 1601 (success notice) and 1602 (about ads) build a dialog; any other id shows
     * nothing.
     */
    public void showChoiceDialog(int dialogId, String title, String message, Action positiveAction,
            Action negativeAction) {
        ConfirmMessageDialog dialog;
        switch (dialogId) {
        case 1601:
        case 1602:
            dialog = new ConfirmMessageDialog(title, message);
            dialog.setActions(positiveAction, negativeAction);
            break;
        default:
            dialog = null;
            break;
        }
        if (dialog != null) {
            dialog.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Maps the coverage code to a product and request code: n to neighborhood with 4401, c to city
     * with 4402, p to metropolis with 4403, any other code to 0 with no product. The request code
     * is what onActivityResult switches on to know which coverage to submit once the purchase flow
     * returns.
     */
    public void checkPostCoverage(String coverageCode, boolean ignorePurchase) {
        PurchaseProduct product = null;
        int iabRequestCode = 4401;
        if (subscriptionCheckBox.isChecked() == false) {
            if (coverageCode.equals("n")) {
                product = new NeighborhoodCoverageProduct();
            } else if (coverageCode.equals("c")) {
                iabRequestCode = 4402;
                product = new CityCoverageProduct();
            } else if (coverageCode.equals("p")) {
                iabRequestCode = 4403;
                product = new MetropolisCoverageProduct();
            } else {
                iabRequestCode = 0;
            }
        } else {
            if (coverageCode.equals("c")) {
                iabRequestCode = 4402;
            } else if (coverageCode.equals("p")) {
                iabRequestCode = 4403;
            } else if (!coverageCode.equals("n")) {
                iabRequestCode = 0;
            }
        }
        Log.i("AdvertisingActivity", "Post free advertisement check, coverage " + coverageCode + ", "
                + (ignorePurchase ? "free" : "not free"));
        if (ignorePurchase) {
            // skip purchase flow and validation
            purchaseHelper = null;
            submitAd(coverageCode, true);
        } else if (product == null) {
            // this is skipped if user has subscription !!!
            purchaseHelper = null;
            // Without a product and without a subscription, for example an unknown coverage code,
            // nothing is sent.
            if (subscriptionCheckBox.isChecked()) {
                submitAd(coverageCode, false);
            }
        } else {
            // Kept in the field because verifyPastPurchase, sendAdvertisement and
            // onAdvertiseSuccess all read it later.
            purchaseHelper = new InAppPurchaseHelper(this, billingService, product, iabRequestCode);
            purchaseHelper.queryOwnedPurchases();
            // An owned purchase found here is checked with the server before it is reused, rather
            // than starting a second purchase flow.
            if (purchaseHelper.isPurchased()) {
                Log.i("AdvertisingActivity",
                        "There is an existing purchase, so need to verify whether it should be consumed");
                verifyPastPurchase(coverageCode, false);
            } else {
                purchaseHelper.launchPurchaseFlow();
            }
        }
    }

    /**
     * Records the hash and time used by getMillisSinceAd, consumes the purchase only when a paid
     * path left purchaseHelper set, then shows the success dialog.
     */
    public void onAdvertiseSuccess(String coverageCode, boolean ignorePurchase, int digest) {
        saveAdRecord(coverageCode, ignorePurchase, digest);
        if (purchaseHelper != null) {
            purchaseHelper.consumePurchase();
        }
        showChoiceDialog(1601, "Advertising", "Advertising is successful.",
                new NoOpCompletionAction(), null);
    }

    /**
     * Without a usable merchant record nothing is sent and the user is sent to the merchant
     * profile. The ad text's hashCode goes to the start callback along with the coverage code and
     * free flag, the same three values onAdvertiseSuccess takes.
     */
    protected void sendAdvertisement(String coverageCode, boolean ignorePurchase, String ad, String pictureUrl,
            String moreUrl, String pitch) {
        MerchantInfo merchant = loadMerchant();
        if (merchant == null) {
            showToast("Please configure merchant first.");
            openMerchantProfile();
        } else {
            AdvertisingStartCallback startCallback = new AdvertisingStartCallback(this, coverageCode, ignorePurchase,
                    ad.hashCode());
            AdvertisingFailureCallback failureCallback = new AdvertisingFailureCallback(this);
            WebServiceTask task = new WebServiceTask(1, this, "Sending ad...", startCallback,
                    failureCallback, "Ad delivery");
            task.addParam("merchantID", merchant.getMerchantId());
            task.addParam("merchantName", merchant.getMerchantName());
            task.addParam("phoneNumber", merchant.getPhoneNumber());
            task.addParam("longitude", String.valueOf(merchant.getLongitude()));
            task.addParam("latitude", String.valueOf(merchant.getLatitude()));
            task.addParam("coverage", coverageCode);
            task.addParam("message", ad);
            task.addParam("picture", pictureUrl);
            task.addParam("details", moreUrl);
            task.addParam("pitch", pitch);
            task.addParam("pitchPresent", "1");

            // Owned purchases are queried again so the purchase data and its signature go with the
            // request.
            if (purchaseHelper != null) {
                purchaseHelper.queryOwnedPurchases();
                String purchaseData = purchaseHelper.getPurchaseData();
                String purchaseDataSignature = purchaseHelper.getDataSignature();
                task.addParam("purchaseData", purchaseData);
                task.addParam("purchaseDataSignature", purchaseDataSignature);
            }

            // isActive comes from the subscription flag last saved by validateAd, not from the
            // checkbox's current state.
            if (merchant.isActive()) {
                // send out the agent only if subscription is active
                task.addParam("agent", merchant.getAccessToken());
            }
            // A failure to start the task is only logged; the user gets no message.
            try {
                String url = "https://SERVER_ADDRESS/ls/r/sm/advertise".replace("SERVER_ADDRESS", "server.example");
                task.execute(new String[] { url });
                Log.i("AdvertisingActivity", "Sent out this advertisement : " + ad);
            } catch (Exception e) {
                Log.e("AdvertisingActivity", "Unable to publish advertisement", e);
            }
        }
    }

    private SeekBar pitchBar;
    TextView adText;
    private TextView adTimeText;

    /**
     * Passed to each InAppPurchaseHelper created in checkPostCoverage.
     */
    com.b.a.a.a billingService;
    SoundPool soundPool;
    /**
     * Null unless the last checkPostCoverage call started a paid path; shared by the purchase,
     * send, verify and success steps.
     */
    private InAppPurchaseHelper purchaseHelper;
    private TextToSpeech tts;
    /**
     * Bound in onCreate and unbound in onDestroy.
     */
    private ServiceConnection serviceConnection = new AdvertisingServiceConnection(this);
    /**
     * Every read and write goes through getProgramName and getPropertyGroup, so all keys in this
     * screen share one program and group.
     */
    private PersistenceManager persistence = new PersistenceManager(null, null);

    private CheckBox subscriptionCheckBox;
    private TextView agentField;
    private TextView pictureField;
    TextView detailsField;
    private Button clearButton;
    private Button saveButton;
    private Button advertiseButton;
    private Button privacyButton;
    private Button previewButton;
    private Button voiceInputDemoButton;
    private Button listenButton;
    private Button pictureAdDemoButton;
    private Button pasteLinkButton;

    public String getProgramName() {
        return "Loyalty";
    }

    protected String toDirectDropboxUrl(String url) {
        if (url.indexOf("www.dropbox.com") != -1) {
            return url.replace("www.dropbox.com", "dl.dropbox.com");
        } else {
            return url;
        }
    }

    /**
     * Called only from checkPostCoverage right after purchaseHelper is set, so the helper is
     * present here. A positive server answer leads to VerifiedPurchaseAction with the coverage and
     * free flag, and a negative one to NegativeVerifyCompletionAction with the helper.
     */
    protected void verifyPastPurchase(String coverageCode, boolean ignorePurchase) {
        String purchaseData = purchaseHelper.getPurchaseData();
        WebServiceTask task = new WebServiceTask(1, this, "Verifying past payment...",
                new VerifiedPurchaseAction(this, coverageCode, ignorePurchase),
                new NegativeVerifyCompletionAction(purchaseHelper), "Past payment verification");
        task.addParam("purchaseData", purchaseData);
        try {
            String url = "https://SERVER_ADDRESS/ls/r/sm/verifyPurchase".replace("SERVER_ADDRESS", "server.example");
            task.execute(url);
            Log.i("AdvertisingActivity", "Verifying this purchase data : " + purchaseData);
        } catch (Exception e) {
            Log.e("AdvertisingActivity", "Unable to verify purchase data", e);
        }
    }

    /**
     * Digest and time are written as decimal strings; getMillisSinceAd parses them back and
     * compares the digest with the current text's hashCode.
     */
    protected void saveAdRecord(String coverageCode, boolean ignorePurchase, int digest) {
        long now = System.currentTimeMillis();
        persistence.setProperty(getProgramName(), getPropertyGroup(), DataKey.ADVERTISEMENT_DIGEST,
                String.valueOf(digest));
        persistence.setProperty(getProgramName(), getPropertyGroup(), DataKey.ADVERTISEMENT_TIME, String.valueOf(now));
    }

    public String getPropertyGroup() {
        return "default";
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Fields are read at call time, so after a purchase flow the text on screen at that moment is
     * what gets sent. Pitch is the raw SeekBar progress as text.
     */
    protected void submitAd(String coverageCode, boolean ignorePurchase) {
        String ad = adText.getText().toString();
        String pictureUrl = pictureField.getText().toString();
        String moreUrl = detailsField.getText().toString();
        String pitch = String.valueOf(pitchBar.getProgress());
        sendAdvertisement(coverageCode, ignorePurchase, ad, pictureUrl, moreUrl, pitch);
    }

    public void clearFields() {
        adText.setText("");
        pictureField.setText("");
        detailsField.setText("");
    }

    /*
     * Check whether this purchase is free or not.
     */
    protected void checkCoverage(String coverageCode) {
        // Only neighborhood and city without a subscription go through the server's free-ad check;
        // metropolis, unknown codes and any subscribed case go straight to checkPostCoverage as
        // not free.
        if (subscriptionCheckBox.isChecked() == false) {
            if (coverageCode.equals("n")) {
                Log.i("AdvertisingActivity", "Coverage is n, so check for free advertisement");
                checkFreeAd(coverageCode);
            } else if (coverageCode.equals("c")) {
                Log.i("AdvertisingActivity", "Coverage is c, so check for free advertisement");
                checkFreeAd(coverageCode);
            } else {
                Log.i("AdvertisingActivity", "Coverage is not n or c, so no free advertisement check");
                checkPostCoverage(coverageCode, false);
            }
        } else {
            Log.i("AdvertisingActivity", "Advertisement subscription is on, so not doing coverage check");
            checkPostCoverage(coverageCode, false);
        }
    }

    /**
     * Restores the screen from the property table. Each field is only overwritten when a value is
     * stored, except the subscription checkbox, which is unchecked when nothing is stored, and the
     * pitch, which falls back to 50.
     */
    protected void loadSavedAd() {
        String subscriptionPresent = persistence.getProperty(getProgramName(), getPropertyGroup(),
                DataKey.ADVERTISEMENT_SUBSCRIPTION);
        String agentValue = persistence.getProperty(getProgramName(), getPropertyGroup(), DataKey.ADVERTISEMENT_AGENT);
        String message = persistence.getProperty(getProgramName(), getPropertyGroup(), DataKey.ADVERTISEMENT);
        String pictureUrl = persistence.getProperty(getProgramName(), getPropertyGroup(),
                DataKey.ADVERTISEMENT_PICTURE);
        String moreUrl = persistence.getProperty(getProgramName(), getPropertyGroup(), DataKey.ADVERTISEMENT_DETAILS);
        String pitch = persistence.getProperty(getProgramName(), getPropertyGroup(), DataKey.ADVERTISEMENT_PITCH);

        if (subscriptionPresent != null && subscriptionPresent.equals("1")) {
            subscriptionCheckBox.setChecked(true);
        } else {
            subscriptionCheckBox.setChecked(false);
        }
        if (agentValue != null) {
            agentField.setText(agentValue);
        }
        if (message != null) {
            adText.setText(message);

            // For example, a matching digest saved 90000 ms ago gives 90 seconds to formatElapsed;
            // -1 means the current text has not been sent.
            long millisSinceAd = getMillisSinceAd(message);
            String timeMessage = null;
            if (millisSinceAd == -1) {
                timeMessage = "This is not advertised yet";
            } else {
                timeMessage = "This was advertised " + TimeAgoFormatter.formatElapsed(millisSinceAd / 1000);
            }
            adTimeText.setText(timeMessage);
        }
        if (pictureUrl != null) {
            pictureField.setText(pictureUrl);
        }
        if (moreUrl != null) {
            detailsField.setText(moreUrl);
        }
        if (pitch != null) {
            try {
                int pitchValue = Integer.parseInt(pitch);
                pitchBar.setProgress(pitchValue);
            } catch (Exception e) {
                Log.e("AdvertisingActivity", "Cannot load advertisement pitch", e);
                // 50 is the midpoint that getPitch turns into a pitch of 1.0.
                pitchBar.setProgress(50);
            }
        } else {
            pitchBar.setProgress(50);
        }
    }

    /**
     * Needs a merchant record like sendAdvertisement does. The same action class is built twice,
     * with true for a positive server answer and false for a negative one, so the answer picks
     * which flag goes on with the coverage code. Only the merchant id is sent.
     */
    protected void checkFreeAd(String coverageCode) {
        MerchantInfo merchant = loadMerchant();
        if (merchant == null) {
            showToast("Please configure merchant first.");
            openMerchantProfile();
        } else {
            CheckFreeAdvertisementAction positiveAction = new CheckFreeAdvertisementAction(this, coverageCode, true);
            CheckFreeAdvertisementAction negativeAction = new CheckFreeAdvertisementAction(this, coverageCode, false);
            WebServiceTask task = new WebServiceTask(1, this, "Check for free advertisement...",
                    positiveAction, negativeAction, "Free ad check");
            task.addParam("merchantID", merchant.getMerchantId());
            try {
                String url = "https://SERVER_ADDRESS/ls/r/sm/checkFreeAdvertisement".replace("SERVER_ADDRESS",
                        "server.example");
                task.execute(new String[] { url });
                Log.i("AdvertisingActivity", "Check for free advertisement");
            } catch (Exception e) {
                Log.e("AdvertisingActivity", "Unable to check for free advertisement");
            }
        }
    }

    /*
     * Returns -1 unless the saved digest matches this message.
     */
    protected long getMillisSinceAd(String message) {
        // Also stays -1 when no send time is stored. For example, a stored time of 1000 and a
        // current time of 61000 give 60000.
        long millisSinceAd = -1;
        String digestValue = persistence.getProperty(getProgramName(), getPropertyGroup(),
                DataKey.ADVERTISEMENT_DIGEST);
        if (digestValue != null) {
            int digest = Integer.parseInt(digestValue);
            if (digest == message.hashCode()) {
                // only if the advertised digest is the same as current
                String timeValue = persistence.getProperty(getProgramName(), getPropertyGroup(),
                        DataKey.ADVERTISEMENT_TIME);
                if (timeValue != null) {
                    long time = Long.parseLong(timeValue);
                    long now = System.currentTimeMillis();
                    millisSinceAd = now - time;
                }
            }
        }
        return millisSinceAd;
    }

    /**
     * Saves every field that passes its check even when another fails, and returns true only if
     * all checks and writes succeed. The subscription flag and agent are written before the agent
     * is checked, so an empty agent is still stored. Several toasts can appear from one call.
     */
    public boolean validateAd() {
        boolean result = false;

        boolean subscribed = subscriptionCheckBox.isChecked();
        String agent = agentField.getText().toString().trim();
        String ad = adText.getText().toString();
        String pictureUrl = pictureField.getText().toString();
        String moreUrl = detailsField.getText().toString();
        String pitch = String.valueOf(pitchBar.getProgress());

        result = persistence.setProperty(getProgramName(), getPropertyGroup(), DataKey.ADVERTISEMENT_SUBSCRIPTION,
                subscribed ? "1" : "0")
                && persistence.setProperty(getProgramName(), getPropertyGroup(), DataKey.ADVERTISEMENT_AGENT, agent);
        if (subscribed) {
            if (agent.length() == 0) {
                showToast("Please ask for an agent ID from your MoMoAL representative.");
                result = false;
            }
        }
        boolean adResult = false;
        // Limits are 300 characters for the ad and 200 for each URL; a 320-character ad gives
        // "shorten by 20".
        if (ad.length() <= 300) {
            adResult = persistence.setProperty(getProgramName(), getPropertyGroup(), DataKey.ADVERTISEMENT, ad);
        } else {
            showToast("Advertisement too long.  Maximum 300 characters.  Please shorten by " + (ad.length() - 300)
                    + ".");
        }
        boolean pictureResult = false;
        if (pictureUrl.length() <= 200) {
            pictureResult = persistence.setProperty(getProgramName(), getPropertyGroup(),
                    DataKey.ADVERTISEMENT_PICTURE, pictureUrl);
        } else {
            showToast("Picture URL too long.  Maximum 200 characters.  Please shorten by "
                    + (pictureUrl.length() - 200) + ".");
        }
        boolean detailsResult = false;
        if (moreUrl.length() <= 200) {
            detailsResult = persistence.setProperty(getProgramName(), getPropertyGroup(),
                    DataKey.ADVERTISEMENT_DETAILS, moreUrl);
        } else {
            showToast("Details URL too long.  Maximum 200 characters.  Please shorten by "
                    + (moreUrl.length() - 200) + ".");
        }
        boolean pitchResult = persistence.setProperty(getProgramName(), getPropertyGroup(),
                DataKey.ADVERTISEMENT_PITCH, pitch);

        result = result && adResult && pictureResult && detailsResult && pitchResult;
        return result;
    }

    /**
     * Leading and trailing spaces do not count: "  Sale!  " trims to 5 characters and fails the
     * 10-character minimum.
     */
    public boolean isAdLongEnough() {
        boolean result = true;
        String ad = adText.getText().toString().trim();
        if (ad.length() < 10) {
            result = false;
            showToast("The ad is a little short.  Try make it longer.");
        }
        return result;
    }

    /**
     * Writes the speech into the listen file instead of playing it directly, with the file path as
     * the utterance id. setupTtsLanguage must succeed first, since it also sets the engine
     * language.
     */
    protected boolean speakText(String text) {
        boolean result = true;
        if (!setupTtsLanguage(text)) {
            Log.i("AdvertisingActivity", "No suitable TTS engine to speak, so will not speak : " + text);
        } else {
            try {
                Log.i("AdvertisingActivity", "Speaking : " + text);

                if (text != null) {
                    File file = getListenFile(1);
                    HashMap<String, String> ttsParams = new HashMap<String, String>();
                    ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, file.getPath());
                    if (tts.synthesizeToFile(text, ttsParams, file.getPath()) != TextToSpeech.SUCCESS) {
                        result = false;
                    }
                }
            } catch (Exception e) {
                Log.e("AdvertisingActivity", "Cannot speak through Android TTS", e);
                result = false;
            }
            Log.i("AdvertisingActivity", "speak() okay ? " + result);
        }
        return result;
    }

    public void showCoverageChoice() {
        showCoverageDialog();
    }

    /**
     * Picks a TTS language from the characters. Text that is all ASCII is English; otherwise more
     * than 60 percent of its characters in the range U+4E00 to U+9FFF makes it Chinese, and
     * anything else uses the device default locale. An empty string counts as English because both
     * counters are 0, which also avoids dividing by zero below. Returns false for null text or
     * when the engine lacks the chosen language.
     */
    protected boolean setupTtsLanguage(String text) {
        boolean result = false;
        if (text != null) {
            boolean english = false;
            boolean chinese = false;
            char[] asArray = text.toCharArray();
            int asciiCounter = 0;
            int charCounter = 0;
            int cjkCounter = 0;
            for (char c : asArray) {
                charCounter++;
                if (c >= 0 && c <= 0x7f) {
                    asciiCounter++;
                } else if (c >= 0x4e00 && c <= 0x9fff) {
                    cjkCounter++;
                }
            }
            Log.i("AdvertisingActivity", "charCounter " + charCounter + ", asciiCounter " + asciiCounter
                    + ", cjkCounter " + cjkCounter);
            if (charCounter == asciiCounter) {
                english = true;
            } else {
                // Integer division truncates: 7 of 10 characters gives 70 and counts as Chinese,
                // while 6 of 10 gives exactly 60 and falls to the default locale.
                int percent = 100 * cjkCounter / charCounter;
                if (percent > 60) {
                    chinese = true;
                }
            }
            Log.i("AdvertisingActivity", "english " + english + ", chinese " + chinese);

            if (english) {
                int status = tts.isLanguageAvailable(Locale.ENGLISH);
                // isLanguageAvailable returns LANG_AVAILABLE or a higher country or variant level
                // when usable, and negative values when missing or unsupported.
                if (status >= TextToSpeech.LANG_AVAILABLE) {
                    result = true;
                    tts.setLanguage(Locale.ENGLISH);
                    Log.i("AdvertisingActivity", "TTS language locale set to " + Locale.ENGLISH);
                } else {
                    Log.i("AdvertisingActivity", "TTS language not available for " + Locale.ENGLISH);
                }
            } else if (chinese) {
                int status = tts.isLanguageAvailable(Locale.CHINESE);
                if (status >= TextToSpeech.LANG_AVAILABLE) {
                    result = true;
                    tts.setLanguage(Locale.CHINESE);
                    Log.i("AdvertisingActivity", "TTS language locale set to " + Locale.CHINESE);
                } else {
                    Log.i("AdvertisingActivity", "TTS language not available for " + Locale.CHINESE);
                }
            } else {
                // The default locale is set without checking availability, so this branch always
                // reports success.
                result = true;
                tts.setLanguage(Locale.getDefault());
                Log.i("AdvertisingActivity", "TTS language locale set to default : " + Locale.getDefault());
            }
        }
        return result;
    }

    @Override
    public void onAction() {
        showChoiceDialog(1602,
                "About ads",
                "The ad you send is meant for your audience.\n\nIt is NOT examined or filtered during delivery.\n\nHowever, your audience may choose to see or hide your ad.",
                new NoOpCompletionAction(), null);
    }

    /**
     * Returns null unless the merchant id and name are non-blank and both coordinates are stored
     * and parse as doubles; the phone number may be null. active and the access token come from
     * the advertisement subscription flag and agent saved by validateAd.
     */
    protected MerchantInfo loadMerchant() {
        String merchantId = persistence.getProperty(getProgramName(), getPropertyGroup(), DataKey.MERCHANT_ID);
        String merchantName = persistence.getProperty(getProgramName(), getPropertyGroup(), DataKey.MERCHANT_NAME);
        String phoneNumber = persistence.getProperty(getProgramName(), getPropertyGroup(), DataKey.PHONE_NUMBER);
        String latitudeValue = persistence.getProperty(getProgramName(), getPropertyGroup(),
                DataKey.MERCHANT_LATITUDE);
        String longitudeValue = persistence.getProperty(getProgramName(), getPropertyGroup(),
                DataKey.MERCHANT_LONGITUDE);
        String subscriptionStatus = persistence
                .getProperty(getProgramName(), getPropertyGroup(), DataKey.ADVERTISEMENT_SUBSCRIPTION);
        boolean active = subscriptionStatus != null && subscriptionStatus.equals("1");
        String agentId = persistence.getProperty(getProgramName(), getPropertyGroup(), DataKey.ADVERTISEMENT_AGENT);
        boolean validLocation = true;
        double latitude = 0.0;
        double longitude = 0.0;
        if (latitudeValue == null || longitudeValue == null) {
            validLocation = false;
        } else {
            try {
                latitude = Double.parseDouble(latitudeValue);
                longitude = Double.parseDouble(longitudeValue);
            } catch (Exception e) {
                Log.e("AdvertisingActivity", "Cannot get or use the location from the property table", e);
                validLocation = false;
                latitude = 0.0;
            }
        }
        MerchantInfo result = null;
        if (merchantId == null || merchantName == null || merchantId.trim().length() <= 0
                || merchantName.trim().length() <= 0 || validLocation == false) {
            Log.i("AdvertisingActivity", "No merchant configuration in the database !!!");
        } else {
            result = new MerchantInfo(merchantId, merchantName, phoneNumber, latitude, longitude);
            result.setActive(active);
            result.setAccessToken(agentId);
            Log.i("AdvertisingActivity", "Merchant configuration loaded successfully from database");
        }
        return result;
    }

    public void clearTimeText() {
        adTimeText.setText("");
    }

    /**
     * No item starts selected (-1); the chosen index is handled by the dialog listeners, and
     * Cancel goes to DismissDialogListener.
     */
    public void showCoverageDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Choose Ad Coverage");
        alertBuilder.setPositiveButton("OK", new ChoiceDialogListener(this));
        alertBuilder.setNegativeButton("Cancel", new DismissDialogListener(this));
        alertBuilder.setSingleChoiceItems(coverageOptions, -1, new NoOpDialogListener(this));
        alertBuilder.show();
    }

    /**
     * Empty hook run as the last step of onCreate, after views, saved data and the billing binding
     * are set up.
     */
    protected void onSetupComplete() {
    }

    /**
     * Maps progress linearly to a pitch factor: 0 gives 0.5, 50 gives 1.0, 100 gives 1.5.
     */
    protected float getPitch() {
        return pitchBar.getProgress() / 100.0F + 0.5F;
    }

    /**
     * Created on every onStart because onStop shuts down the engine and releases the pool; the
     * sound pool allows one stream on the music channel.
     */
    protected void initTts() {
        tts = new TextToSpeech(this, new TtsInitListener(this));
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundLoadCompleteListener(this));
        tts.setOnUtteranceProgressListener(new TtsUtteranceListener(this));
    }

    /**
     * Submits the ad once the purchase flow for its coverage has completed.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled or failed purchase flow submits nothing; the cases mirror the request codes
        // chosen in checkPostCoverage.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 4401:
                submitAd("n", false);
                break;
            case 4402:
                submitAd("c", false);
                break;
            case 4403:
                submitAd("p", false);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Views must be found before the listeners and loadSavedAd use them. loadIncomingPicture runs
     * after loadSavedAd so a shared link wins over the saved one, and billing is bound last,
     * before the hook.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertising);
        subscriptionCheckBox = (CheckBox) findViewById(R.id.advertisementSubscriptionCheckbox);
        agentField = (TextView) findViewById(R.id.advertisementAgentField);
        adText = (TextView) findViewById(R.id.advertisementTextField);
        adTimeText = (TextView) findViewById(R.id.advertisementTimeTextField);
        pictureField = (TextView) findViewById(R.id.advertisementPictureField);
        detailsField = (TextView) findViewById(R.id.advertisementDetailsField);
        pitchBar = (SeekBar) findViewById(R.id.pitchBar);
        clearButton = (Button) findViewById(R.id.clearButton);
        saveButton = (Button) findViewById(R.id.saveButton);
        advertiseButton = (Button) findViewById(R.id.advertiseButton);
        privacyButton = (Button) findViewById(R.id.privacyButton);
        previewButton = (Button) findViewById(R.id.previewButton);
        voiceInputDemoButton = (Button) findViewById(R.id.voiceInputDemoButton);
        listenButton = (Button) findViewById(R.id.listenButton);
        pictureAdDemoButton = (Button) findViewById(R.id.pictureAdDemoButton);
        pasteLinkButton = (Button) findViewById(R.id.pasteLinkButton);

        adText.addTextChangedListener(new DescriptionWatcher(this));
        clearButton.setOnClickListener(new AdvertisingToggleListener(this));
        saveButton.setOnClickListener(new AdvertisingExitListener(this));
        advertiseButton.setOnClickListener(new AdvertisingStartListener(this));
        privacyButton.setOnClickListener(new ActionClickListener2(this));
        previewButton.setOnClickListener(new AdvertisementPreviewListener(this, adText, pictureField));
        voiceInputDemoButton.setOnClickListener(new VoiceInputDemoListener(this));
        listenButton.setOnClickListener(new SpeakTextListener(this));
        pictureAdDemoButton.setOnClickListener(new PictureAdDemoListener(this));
        pasteLinkButton.setOnClickListener(new PasteLinkListener(this));

        loadSavedAd();
        loadIncomingPicture();

        /*
         * Connect to in-app billing service.
         */
        Intent iapIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Android requires an explicit package for bindService on newer versions, so the intent is
        // pinned to the store package.
        iapIntent.setPackage("com.android.vending");
        bindService(iapIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        onSetupComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the bindService call in onCreate.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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
    public void onStart() {
        super.onStart();
        // Paired with shutdownTts in onStop, so the engine exists only while the screen is
        // started.
        initTts();
    }

    @Override
    public void onStop() {
        // Relies on initTts having run in onStart, since shutdownTts uses both tts and soundPool.
        shutdownTts();
        super.onStop();
    }

    protected void shutdownTts() {
        tts.shutdown();
        soundPool.release();
    }

    /**
     * Opened whenever loadMerchant finds no usable merchant record, before a free-ad check or a
     * send.
     */
    protected void openMerchantProfile() {
        Intent intent = new Intent(this, MerchantProfileActivity.class);
        startActivity(intent);
    }
}
