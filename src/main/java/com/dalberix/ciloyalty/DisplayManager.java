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

/**
 * Holds raw string values and bitmaps per DataKey, plus the views they are shown on. Values reach
 * the views only through refreshDisplay.
 */
public class DisplayManager {

    private Map textViews = new HashMap();
    private Map rawValues = new HashMap();
    private Map imageViews = new HashMap();
    private Map bitmaps = new HashMap();
    private Map formatters = new HashMap();

    /**
     * With blankIfNull false, a missing value comes back as null.
     */
    public String getDisplayText(DataKey key, boolean blankIfNull) {

        String result = getValue(key);
        return (result == null && blankIfNull) ? "" : result;
    }

    /**
     * Returns null when no view has been registered for the key.
     */
    public Collection getTextViews(DataKey key) {

        return (Collection) textViews.get(key);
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

    /**
     * A view with the same id as one already registered for the key replaces it, so re-adding a
     * recreated view does not double it. Views without an id share View.NO_ID and so replace each
     * other. The break right after the removal keeps the iterator from advancing over a changed
     * list.
     */
    public void addTextView(DataKey key, TextView textView) {

        Collection views = (Collection) textViews.get(key);
        if (views == null) {
            views = new ArrayList();
            textViews.put(key, views);
        }
        int viewId = textView.getId();
        for (Iterator i = views.iterator(); i.hasNext();) {
            TextView view = (TextView) i.next();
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

    public void refreshDisplay(boolean forceDisplay) {

        if (forceDisplay || shouldDisplay()) {
            for (Iterator i = textViews.entrySet().iterator(); i.hasNext();) {
                Map.Entry textViewsEntry = (Map.Entry) i.next();
                DataKey key = (DataKey) textViewsEntry.getKey();
                Collection textViewSet = (Collection) textViewsEntry.getValue();
                String value = (String) rawValues.get(key);
                // A missing value is shown as an empty string, and the formatter receives ""
                // rather than null.
                if (value == null) {
                    value = "";
                }
                DisplayListener formatter = (DisplayListener) formatters
                        .get(key);
                if (formatter != null) {
                    value = (String) formatter.transform(value);
                }
                for (Iterator j = textViewSet.iterator(); j.hasNext();) {
                    TextView view = (TextView) j.next();
                    view.setText(value);
                    DebugLog.logDebug("DisplayManager", "Displaying : " + key
                            + " value " + value + " on textview " + view);
                }
            }
            for (Iterator i = imageViews.entrySet().iterator(); i.hasNext();) {
                Map.Entry imageViewsEntry = (Map.Entry) i.next();
                DataKey key = (DataKey) imageViewsEntry.getKey();
                ImageView imageView = (ImageView) imageViewsEntry.getValue();
                Bitmap bitmap = (Bitmap) bitmaps.get(key);
                // Without a bitmap the image is cleared, so after clearValues no old picture stays
                // on screen.
                if (bitmap == null) {
                    clearImage(imageView);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Keeps only the listed keys whose values are non-null; bitmaps are always dropped. Passing no
     * keys, or a null array, clears every value.
     */
    public void retainValues(DataKey... keysToRetain) {

        Map valuesToRetain = null;
        if (keysToRetain != null) {
            valuesToRetain = new HashMap();
            for (int i = 0; i < keysToRetain.length; i++) {
                DataKey key = keysToRetain[i];
                String value = (String) rawValues.get(key);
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

        return (String) rawValues.get(key);
    }

    /**
     * Compares the keys bound to views against the keys holding values, logs the outcome and
     * returns it to refreshDisplay.
     */
    public boolean shouldDisplay() {

        Set uiComponentKeys = textViews.keySet();
        Set displayedKeys = rawValues.keySet();
        Set undisplayedKeys = new HashSet(uiComponentKeys);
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
