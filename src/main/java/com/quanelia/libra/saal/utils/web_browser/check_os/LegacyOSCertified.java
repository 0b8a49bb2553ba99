package com.quanelia.libra.saal.utils.web_browser.check_os;

/*
 * Cualquier versión de S.O será compatible
 */
public class LegacyOSCertified extends OsCertified {
	

	private static final String CLASSNAME = "JxBrowserOsCertified";

	private static LegacyOSCertified INSTANCE = null;

	private LegacyOSCertified() {
		super();
	}

	private static void createInstance() {
		if (INSTANCE == null) { 
			// This locks the same OsCertified class as JxBrowserOsCertified, so creating either
			// instance waits on the other.
			synchronized (OsCertified.class) {
				if (INSTANCE == null) {
					INSTANCE = new LegacyOSCertified();
				}
			}
		}
	}

	public static LegacyOSCertified getInstance() {
		if (INSTANCE == null)
			createInstance();
		return INSTANCE;
	}

	// Los duplicados de objetos no estáran permitidos
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Metodo que determina si la version de la distribución Linux es compatible
	 *
	 * @return boolean
	 */
	@Override
	protected boolean checkLinuxDestributionVersionCompatibility(String platformName, String version) {			
		// Any version passes, but this is only reached when a version was found in the platform
		// name. Otherwise Linux is still rejected.
		return true;

	}
	
	/**
	 * Todas las versión de MacOS soportadas
	 *
	 * @return boolean
	 */
	@Override
	protected boolean isMacOsSupported() {
		return true;
	}

	/**
	 * Todas las versión de MacOS Darwin soportadas
	 *
	 * @return boolean
	 */
	@Override
	protected boolean isMacDarwinSupported() {
		return true;
	}

	/**
	 * Todas las versión de Solaris soportadas
	 *
	 * @return boolean
	 */
	@Override
	protected boolean isSolarisSupported() {
		return true;
	}
	
	/**
	 * Todas las versión de Windows Desktop soportadas
	 *
	 * @return boolean
	 */
	@Override
	protected boolean isWindowsDesktopSupported() {
		return true;
	}
	
}
