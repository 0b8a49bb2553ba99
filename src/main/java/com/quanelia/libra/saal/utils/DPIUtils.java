package com.quanelia.libra.saal.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DPIUtils
{
	/**
	 * Three displays share 96 DPI. The higher values serve as keys of the maps below.
	 */
	private static final int DPI_DISPLAY_XGA = 96; //1024×768;096
	private static final int DPI_DISPLAY_HD720 = 96; //1280×720/96
	private static final int DPI_DISPLAY_WXGA = 96; //1280×800/96
	private static final int DPI_DISPLAY_HDPLUS = 120;//1600×900;120
	private static final int DPI_DISPLAY_FHD = 144; //1920×1080/144
	private static final int DPI_DISPLAY_WQHD = 192; //2560*1440//192
	private static final int DPI_DISPLAY_3K2K = 226; //3000x2000/226 (Tablet)
	private static final int DPI_DISPLAY_UHD = 270; //3840*2160	270

	private static final String CLASSNAME = "DPIUtils";
	//ATENCION: AQUÍ SE TRABAJA CON EL DPI EL CUAL NO ES LA BASE, ES LA RESTA PROVOCADA POR LA TASKBAR EN EL TAMAÑO DE MONITOR
	private static final Map<Integer, Integer> MAP_CLIENT_DPI_TASKBAR_ASIDE;
	private static final Map<Integer, Integer> MAP_CLIENT_DPI_TASKBAR_NORMAL;
	static
	{
		Map<Integer, Integer> mapDpi = new HashMap<Integer, Integer>();
		mapDpi.put(DPI_DISPLAY_HDPLUS, DPI_DISPLAY_HDPLUS - 4); //120-4=116
		mapDpi.put(DPI_DISPLAY_FHD, DPI_DISPLAY_FHD - 4); //144-4=140	
		mapDpi.put(DPI_DISPLAY_WQHD, DPI_DISPLAY_WQHD - 10); //192-4=188;192-10=182
		mapDpi.put(DPI_DISPLAY_3K2K, DPI_DISPLAY_3K2K - 0); //226-4=222;226-0=226
		mapDpi.put(DPI_DISPLAY_UHD, DPI_DISPLAY_UHD - 0); //270-4=266;270-0=270
		
		MAP_CLIENT_DPI_TASKBAR_NORMAL = Collections.synchronizedMap(mapDpi);
		
		mapDpi = new HashMap<Integer, Integer>();
		mapDpi.put(DPI_DISPLAY_HDPLUS, DPI_DISPLAY_HDPLUS - 4); //120-4=116
		mapDpi.put(DPI_DISPLAY_FHD, DPI_DISPLAY_FHD - 4); //144-4=140	
		mapDpi.put(DPI_DISPLAY_WQHD, DPI_DISPLAY_WQHD - 16); //192-16=176
		mapDpi.put(DPI_DISPLAY_3K2K, DPI_DISPLAY_3K2K - 6); //226-6=220
		mapDpi.put(DPI_DISPLAY_UHD, DPI_DISPLAY_UHD - 6); //270-6=264
		
		MAP_CLIENT_DPI_TASKBAR_ASIDE = Collections.synchronizedMap(mapDpi);
	}

	//this method ajust the the LibraClientApp coordinates to the Java Coordinates method
	//Da el DPI real para LCA a partir del DPI escalado.
	public static int getRealDPI(int origDPI)
	{
		LoggerUtils.log(2, CLASSNAME, "getRealDPI", "DPI: " + origDPI);

		Map<Integer, Integer> mapDpi;
		
		if (ScreenUtils.isTaskBarAside())
		{
			mapDpi = MAP_CLIENT_DPI_TASKBAR_ASIDE;
		}
		else
		{
			mapDpi = MAP_CLIENT_DPI_TASKBAR_NORMAL;
		}

		int realDpi;
		// 96 has no entry, so XGA, HD720 and WXGA pass through unchanged. Example: 192 gives 182
		// with a normal taskbar and 176 with a side one.
		if (mapDpi.containsKey(origDPI))
		{
			realDpi = mapDpi.get(origDPI);
		}
		else
		{
			//No debe entrar jamás, pero por si acaso, si no está el dpi lo devolvemos no traducido
			realDpi = origDPI;
		}

		LoggerUtils.log(2, CLASSNAME, "getRealDPI", "DPI ajustado: " + realDpi);
		return realDpi;
	}	

	public static int getFromScreenResolution(int width, int height)
	{
		int dpi = 96;

		LoggerUtils.log(2, CLASSNAME, "getFromScreenResolution", "width: " + width + ", height: " + height);

		int screenDisplay = ScreenUtils.getWindowDisplay(width, height);
		// Display codes 1 to 8 map to rising DPI values. Any other code keeps the default of 96.
		switch (screenDisplay)
		{
		    case 1:
			dpi = DPI_DISPLAY_XGA;

			break;
		    case 2:
			dpi = DPI_DISPLAY_HD720;
			
			break;

		    case 3:
			dpi = DPI_DISPLAY_WXGA;

			break;

		    case 4:
			dpi = DPI_DISPLAY_HDPLUS;

			break;

		    case 5:
			dpi = DPI_DISPLAY_FHD;

			break;

		    case 6:
			dpi = DPI_DISPLAY_WQHD;

			break;

		    case 7:
			dpi = DPI_DISPLAY_3K2K;

			break;

		    case 8:
			dpi = DPI_DISPLAY_UHD;
			
			
			break;

		    default:
			break;
		}

		LoggerUtils.log(2, CLASSNAME, "getFromScreenResolution", "dpi: " + dpi);
		return dpi;
	}

}
