/*
 * Looks up a key in a named ResourceBundle and formats it with MessageFormat, caching the last
 * bundle loaded. The cache holds one bundle plus the locale it was loaded for. A call with a
 * different locale reloads and replaces it, so alternating locales reload on every call. No
 * exception propagates: a missing resource or any other failure becomes a descriptive string
 * returned in place of the text.
 */
package com.quanelia.libra.saal.oracle.forms.registry;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageManager {


    private String mBundleLocation;
    private ResourceBundle mMsgBundle;
    private Locale mLastLocale;


    public MessageManager(String bundleLocation) {
        mBundleLocation = bundleLocation;
    }


    public final String getMessage(String key, Locale locale, Object value1, Object value2, Object value3) {
        Object[] args = new Object[] { value1, value2, value3 };
        return getMessage(key, locale, args);
    }

    public final String getMessage(String key, Locale locale) {
        return getMessage(key, locale, (Object[]) null);
    }

    public final String getMessage(String key, Locale locale, Object[] args) {
        String message;

        try {
            ResourceBundle bundle;

            // Locking makes the locale check and the bundle replacement atomic. The local copy
            // lets formatting run outside the lock on a bundle another thread cannot swap
            // mid-call. A null locale throws here and ends up in the generic handler.
            synchronized (this) {
                if (null == mMsgBundle || false == locale.equals(mLastLocale)) {
                    mMsgBundle = ResourceBundle.getBundle(mBundleLocation, locale);
                    mLastLocale = locale;
                }

                bundle = mMsgBundle;
            }

            message = MessageFormat.format(bundle.getString(key), args);
        } catch (MissingResourceException mre) {
            // Covers both a bundle that getBundle cannot find and a key that getString cannot
            // find.
            message = "missing resource " + mre.getKey() + " in " + mre.getClassName();
        } catch (Exception ex) {
            message = "MessageManager: key " + key + " bundle " + mBundleLocation + " exception " + ex.toString();
        }

        return message;
    }

    /**
     * Copies each key unchanged and concatenates the prefix onto each value. For example
     * {{"k","v"}} with "E-" gives {{"k","E-v"}}. An empty input gives an empty array. A row
     * shorter than two elements throws ArrayIndexOutOfBoundsException.
     */
    public static Object[][] getContents(Object[][] content, String prefix) {
        Object[][] contents = new Object[content.length][2];
        for (int i = 0; i < content.length; i++) {
            contents[i][0] = content[i][0];
            contents[i][1] = prefix + content[i][1];
        }

        return contents;
    }
}
