/*
 * Keeps text values and bitmaps keyed by DataKey separate from the views bound to those keys, and
 * copies them onto the views only when refreshDisplay runs. Callers register TextViews and
 * optional formatters, then store values with setValue or setBitmap and call refreshDisplay.
 * clearValues and retainValues drop stored data but keep the view bindings and formatters.
 */
package com.dalberix.ciloyalty;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DisplayManager {

    /**
     * Several TextViews may show one key; addTextView keeps one view per view id for each key.
     */
    private Map<DataKey, Collection<TextView>> textViews = new HashMap<DataKey, Collection<TextView>>();
    private Map<DataKey, String> rawValues = new HashMap<DataKey, String>();
    private Map<DataKey, ImageView> imageViews = new HashMap<DataKey, ImageView>();
    private Map<DataKey, Bitmap> bitmaps = new HashMap<DataKey, Bitmap>();
    private Map<DataKey, DisplayListener> formatters = new HashMap<DataKey, DisplayListener>();

    /**
     * Returns the raw stored value, not the formatted text. With blankIfNull, a missing key gives
     * "" instead of null.
     */
    public String getDisplayText(DataKey key, boolean blankIfNull) {

        String result = getValue(key);
        return (result == null && blankIfNull) ? "" : result;
    }

    public Collection<TextView> getTextViews(DataKey key) {

        return textViews.get(key);
    }

    public void clearValues() {

        rawValues.clear();
        bitmaps.clear();
    }

    protected void clearImage(ImageView imageView) {

        imageView.setImageBitmap(null);
    }

    public void setBitmap(DataKey key, Bitmap bitmap) {

        bitmaps.put(key, bitmap);
    }

    public void addTextView(DataKey key, TextView textView) {

        Collection<TextView> views = textViews.get(key);
        if (views == null) {
            views = new ArrayList<TextView>();
            textViews.put(key, views);
        }
        // A view with the same id as one already bound to the key replaces it, so re-adding a
        // recreated view with id 7 leaves one view with id 7, not two. Views without an id all
        // share View.NO_ID, so they replace each other too. Breaking right after the remove stops
        // the iterator from advancing over the changed list.
        int viewId = textView.getId();
        for (Iterator<TextView> i = views.iterator(); i.hasNext();) {
            TextView view = i.next();
            if (viewId == view.getId()) {
                views.remove(view);
                break;
            }
        }
        views.add(textView);
    }

    public void setFormatter(DataKey key, DisplayListener formatter) {

        formatters.put(key, formatter);
    }

    public void setValue(DataKey key, String newValue) {

        rawValues.put(key, newValue);
    }

    /**
     * A missing value shows as an empty string, and the key's formatter, if any, rewrites the
     * value before every bound view receives it; a key with no value and no formatter therefore
     * blanks its views. Image views with no stored bitmap are cleared. When forceDisplay is false,
     * shouldDisplay decides whether anything is updated.
     */
    public void refreshDisplay(boolean forceDisplay) {

        if (forceDisplay || shouldDisplay()) {
            for (Iterator<Map.Entry<DataKey, Collection<TextView>>> i = textViews.entrySet().iterator(); i.hasNext();) {
                Map.Entry<DataKey, Collection<TextView>> textViewsEntry = i.next();
                DataKey key = textViewsEntry.getKey();
                Collection<TextView> textViewSet = textViewsEntry.getValue();
                String value = rawValues.get(key);
                if (value == null) {
                    value = "";
                }
                DisplayListener formatter = formatters.get(key);
                if (formatter != null) {
                    value = (String) formatter.transform(value);
                }
                for (Iterator<TextView> j = textViewSet.iterator(); j.hasNext();) {
                    TextView view = j.next();
                    view.setText(value);
                    DebugLog.logDebug("DisplayManager", "Displaying : " + key
                            + " value " + value + " on textview " + view);
                }
            }
            for (Iterator<Map.Entry<DataKey, ImageView>> i = imageViews.entrySet().iterator(); i.hasNext();) {
                Map.Entry<DataKey, ImageView> imageViewsEntry = i.next();
                DataKey key = imageViewsEntry.getKey();
                ImageView imageView = imageViewsEntry.getValue();
                Bitmap bitmap = bitmaps.get(key);
                if (bitmap == null) {
                    clearImage(imageView);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Copies the listed text values aside, clears everything, then puts those values back. Keys
     * with no value are skipped, and a null array keeps nothing, the same as clearValues. Bitmaps
     * are never kept.
     */
    public void retainValues(DataKey... keysToRetain) {

        Map<DataKey, String> valuesToRetain = null;
        if (keysToRetain != null) {
            valuesToRetain = new HashMap<DataKey, String>();
            for (int i = 0; i < keysToRetain.length; i++) {
                DataKey key = keysToRetain[i];
                String value = rawValues.get(key);
                if (value != null) {
                    valuesToRetain.put(key, value);
                }
            }
        }
        clearValues();
        if (valuesToRetain != null) {
            rawValues.putAll(valuesToRetain);
        }
    }

    public String getValue(DataKey key) {

        return rawValues.get(key);
    }

    /**
     * Compares the keys bound in textViews with the keys that hold stored values, and logs the
     * decision before returning it to refreshDisplay.
     */
    public boolean shouldDisplay() {

        Set<DataKey> uiComponentKeys = textViews.keySet();
        Set<DataKey> displayedKeys = rawValues.keySet();
        // The key set is copied because removeAll on the keySet view would delete bindings from
        // textViews itself.
        Set<DataKey> undisplayedKeys = new HashSet<DataKey>(uiComponentKeys);
        undisplayedKeys.removeAll(displayedKeys);
        // Values are always displayed, whatever the number of missing keys
        boolean result = true;
        if (undisplayedKeys.size() <= 9) {
        }
        DebugLog.logDebug("DisplayManager", "Proceed to display values ? "
                + result);
        return result;
    }
}
