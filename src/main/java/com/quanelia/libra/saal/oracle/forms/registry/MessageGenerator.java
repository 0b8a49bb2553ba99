/*
 * Formats localized messages from one resource bundle for one locale, and delegates the lookup and
 * formatting to a MessageManager it creates and owns. The fixed-arity getMessage overloads pack up
 * to three values into an array and all reach getMessage(String, Object[]), which adds a "key: "
 * prefix by default. getText returns the same formatted text without the prefix. Subclasses can
 * override getLocale or showMessageKey.
 */
package com.quanelia.libra.saal.oracle.forms.registry;

import java.util.Locale;

public class MessageGenerator {


    private Locale mLocale;
    private MessageManager mManager;


    public MessageGenerator(String bundleLocation) {
        this(bundleLocation, Locale.getDefault());
    }

    public MessageGenerator(String bundleLocation, Locale locale) {
        this.mLocale = locale;
        this.mManager = new MessageManager(bundleLocation);
    }


    /**
     * It is passed unchanged to MessageManager on every lookup.
     */
    protected Locale getLocale() {
        return mLocale;
    }

    /**
     * Returns true for every key, so the prefix is added unless a subclass overrides this.
     */
    protected boolean showMessageKey(String key) {
        return true;
    }


    public final String getMessage(String key) {
        return getMessage(key, (Object[]) null);
    }

    public final String getMessage(String key, Object value) {
        // Produces a one-element array even for a null value. MessageFormat then prints "null" for
        // {0}, whereas getMessage(key) passes no array and leaves placeholders as written.
        Object[] args = new Object[] { value };
        return getMessage(key, args);
    }

    public final String getMessage(String key, Object value1, Object value2) {
        Object[] args = new Object[] { value1, value2 };
        return getMessage(key, args);
    }

    public final String getMessage(String key, Object value1, Object value2, Object value3) {
        Object[] args = new Object[] { value1, value2, value3 };
        return getMessage(key, args);
    }

    public String getMessage(String key, Object[] args) {
        if (showMessageKey(key)) {
            // If the bundle maps "greeting" to "Hello {0}", the value "World" gives "greeting:
            // Hello World".
            return key + ": " + getText(key, args);
        }

        return getText(key, args);
    }

    public final String getText(String key) {
        return getText(key, (Object[]) null);
    }

    public String getText(String key, Object[] args) {
        return mManager.getMessage(key, getLocale(), args);
    }
}
