/*
 * Lazily created singleton around the ApplicationMessages resource bundle whose lookups don't
 * throw for missing keys. Callers get it through getInstance, since the constructor is private and
 * clone always refuses.
 */
package com.quanelia.libra.saal.i18n;

import com.quanelia.libra.saal.utils.LoggerUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PreventExceptionResourceBundle {
	
    private final static String CLASSNAME = PreventExceptionResourceBundle.class.getSimpleName();
    
    /**
     * Loaded once, when the singleton is constructed; if the bundle can't be found, getBundle
     * throws at that point.
     */
    protected final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.quanelia.libra.saal.i18n.ApplicationMessages");
	
	private static PreventExceptionResourceBundle INSTANCE = null;

	private PreventExceptionResourceBundle(){}
	private static void createInstance(){
        if(INSTANCE == null) {
            synchronized(PreventExceptionResourceBundle.class){
                // The second check inside the lock stops two threads that both passed the outer
                // check from creating two instances.
                if(INSTANCE == null) {
                    INSTANCE = new PreventExceptionResourceBundle();
                }
            }
        }
    }
	
    public static PreventExceptionResourceBundle getInstance(){
        if(INSTANCE==null) createInstance();
        return INSTANCE;
    }
    
	@Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
    

	/**
	 * Get String by key
	 *
	 * @return string | key
	 */
	public String getString(String key) {
		// Starting from the key means a missing entry, e.g. "menu.title", comes back as
		// "menu.title" after an error log.
		String value = key;
		
		try {
			value = BUNDLE.getString(key);
		}
		catch(MissingResourceException ex){
			LoggerUtils.log(4, CLASSNAME, "getString", "No existe la clave: "+key);
		}
		
		return value;
	}

}
