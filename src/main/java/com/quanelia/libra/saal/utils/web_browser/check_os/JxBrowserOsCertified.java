package com.quanelia.libra.saal.utils.web_browser.check_os;

import com.quanelia.libra.saal.jxbrowser.JxBrowserUtils;
import com.quanelia.libra.saal.utils.LoggerUtils;

/**
 * Rules for running the embedded browser. Linux needs a known distribution at or above its minimum
 * version, and Solaris and Darwin are rejected.
 */
public class JxBrowserOsCertified extends OsCertified {
	

	private static final String CLASSNAME = "JxBrowserOsCertified";

	private static JxBrowserOsCertified INSTANCE = null;

	private JxBrowserOsCertified() {
		super();
	}

	/**
	 * The instance is created under the lock; the outer check skips locking once it exists. The
	 * lock is the shared OsCertified class, the same one LegacyOSCertified uses.
	 */
	private static void createInstance() {
		if (INSTANCE == null) { 
			synchronized (OsCertified.class) {
				if (INSTANCE == null) {
					INSTANCE = new JxBrowserOsCertified();
				}
			}
		}
	}

	public static JxBrowserOsCertified getInstance() {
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
	 * Metodo que determina si la version de la distribution Linux es compatible con jxBrowser
	 *
	 * @return boolean
	 */
	@Override
	protected boolean checkLinuxDestributionVersionCompatibility(String platformName, String version) {			
		// Verificar la versión del sistema operativo Linux 
		boolean soportado = false;
		
		
		LoggerUtils.log(2, CLASSNAME, "checkLinuxDestributionVersionCompatibility", "platformName: " + platformName + ", version: "+ version);
		
		// Names are matched before the Red Hat check, so an Ubuntu name wins even if the kernel
		// string has ".el". An unknown distribution stays false.
		if (  platformName.toLowerCase().indexOf("ubuntu") != -1 ) {
			// Numeric comparison by parts, so "10" is above "8".
			soportado = compararVersiones(version, LINUX_UBUNTU_VERSION_MINIMUM) >= 0 ;
		} else if ( platformName.toLowerCase().indexOf("debian") != -1 ) { 
			soportado = compararVersiones(version, LINUX_DEBIAN_VERSION_MINIMUM) >= 0 ;
		} else if ( platformName.toLowerCase().indexOf("fedora") != -1 ) {
			soportado = compararVersiones(version, LINUX_FEDORA_VERSION_MINIMUM) >= 0 ;
		} else if ( platformName.toLowerCase().indexOf("opensuse") != -1 ) {
			soportado = compararVersiones(version, LINUX_OPENSUSE_VERSION_MINIMUM) >= 0 ;
		} else if ( isLinuxRedHatDistribution()) {
			soportado = compararVersiones(version, ENTERPRISE_LINUX_VERSION_MINIMUM) >= 0 ;
		} 
		
		
		LoggerUtils.log(2, CLASSNAME, "checkLinuxDestributionVersionCompatibility", "soportado: " + soportado);	
		return soportado;

	}
	
	@Override
	public String getUrlSystemRequiriments() {
		return URL_SYTEM_REQUIRIMENTS;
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
	 * Ninguna versión de MacOS Darwin soportada
	 *
	 * @return boolean
	 */
	@Override
	protected boolean isMacDarwinSupported() {
		return false;
	}

	/**
	 * Ninguna versión de Solaris soportada
	 *
	 * @return boolean
	 */
	@Override
	protected boolean isSolarisSupported() {
		return false;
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

	/**
	 * Metodo principal
	 * @return boolean
	 */
	@Override
	public boolean isOsSupported() {
		// The JxBrowser library support check comes first. The OS rules are only consulted when it
		// holds.
		boolean soportado = JxBrowserUtils.isSupported();
		
		if ( soportado ) {
			soportado = super.isOsSupported();
		}
		
		return soportado;
	}

	
}
