/*
 * Sorts the desktop's usable area into one of eight resolution tiers, maps the tier to a UI scale
 * factor, and works out which screen edge holds the taskbar. Screen geometry comes from the
 * ScreenDimension singleton's available-area and taskbar rectangles. getWindowDisplay feeds
 * getScaleFactorFromScreenResolution, and the result for the current screen is cached once in a
 * static field. getTaskBarPosition backs isTaskBarAside, while getScaleFactor reads the AWT
 * default screen transform and ignores the tier tables.
 */
package com.quanelia.libra.saal.utils;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

public class ScreenUtils {
	
	/**
	 * Tier codes returned by getWindowDisplay; the numbers rise with screen size.
	 */
	public static final int DISPLAY_XGA = 1;
	public static final int DISPLAY_HD720 = 2;
	public static final int DISPLAY_WXGA = 3;
	public static final int DISPLAY_HDPLUS = 4;
	public static final int DISPLAY_FHD = 5;
	public static final int DISPLAY_WQHD = 6;
	public static final int DISPLAY_3K2K = 7;
	public static final int DISPLAY_UHD = 8;
	
	/**
	 * Codes returned by getTaskBarPosition.
	 */
	public static final int TASKBAR_POSITION_LEFT = 0;
	public static final int TASKBAR_POSITION_BOTTOM = 1;
	public static final int TASKBAR_POSITION_RIGHT = 2;
	public static final int TASKBAR_POSITION_TOP = 3;
	
	/**
	 * Nominal tier widths; HD720 and WXGA share 1280, so only their heights tell them apart.
	 */
	private static final int SCREEN_WIDTH_XGA = 1024;
	private static final int SCREEN_WIDTH_HD720 = 1280;
	private static final int SCREEN_WIDTH_WXGA = 1280;
	private static final int SCREEN_WIDTH_HDPLUS = 1600;
	private static final int SCREEN_WIDTH_FHD = 1920;
	private static final int SCREEN_WIDTH_WQHD = 2560;
	private static final int SCREEN_WIDTH_3K2K = 3000;
	private static final int SCREEN_WIDTH_UHD = 3840;
	
	private static final int SCREEN_HEIGHT_XGA = 768;
	private static final int SCREEN_HEIGHT_HD720 = 720;
	private static final int SCREEN_HEIGHT_WXGA = 800;
	private static final int SCREEN_HEIGHT_HDPLUS = 900;
	private static final int SCREEN_HEIGHT_FHD = 1080;
	private static final int SCREEN_HEIGHT_WQHD = 1440;
	private static final int SCREEN_HEIGHT_3K2K = 2000;
	private static final int SCREEN_HEIGHT_UHD = 2160;

	/**
	 * Added to the measured size before comparing, so an available area shrunk by a taskbar still
	 * reaches its tier; for example a height of 1040 plus 60 gives 1100, which is at least 1080.
	 */
	private static final int TOLERANCIA_WIDTH_XGA = 90;
	private static final int TOLERANCIA_WIDTH_HD720 = 90;
	private static final int TOLERANCIA_WIDTH_WXGA = 90;
	private static final int TOLERANCIA_WIDTH_HDPLUS = 90;
	private static final int TOLERANCIA_WIDTH_FHD = 90;
	private static final int TOLERANCIA_WIDTH_WQHD = 90;
	private static final int TOLERANCIA_WIDTH_3K2K = 90;
	private static final int TOLERANCIA_WIDTH_UHD = 90;

	private static final int TOLERANCIA_HEIGHT_XGA = 60;
	private static final int TOLERANCIA_HEIGHT_HD720 = 60;
	private static final int TOLERANCIA_HEIGHT_WXGA = 60;
	private static final int TOLERANCIA_HEIGHT_HDPLUS = 60;
	private static final int TOLERANCIA_HEIGHT_FHD = 60;
	private static final int TOLERANCIA_HEIGHT_WQHD = 60;
	private static final int TOLERANCIA_HEIGHT_3K2K = 60;
	/**
	 * UHD alone gets a height margin of 72, so an area down to 2088 high still counts as UHD.
	 */
	private static final int TOLERANCIA_HEIGHT_UHD = 72;

	private static final String CLASSNAME = "ScreenUtils";
	
	/**
	 * Tests the tiers from largest to smallest and returns the first one where both padded width
	 * and padded height reach the nominal size. The order matters because a large screen also
	 * passes every smaller tier's test. For example, 2560x1400 fails UHD and 3K2K on width (2650
	 * against 3840 and 3000), then passes WQHD with 2650 ≥ 2560 and 1460 ≥ 1440.
	 */
	public static int getWindowDisplay(int displayWidth, int displayHeight) {
		// Kept when no tier matches, so anything below XGA's thresholds (width under 934 or height
		// under 708), such as 800x600, comes back as WXGA rather than XGA.
		int monitorResolution = DISPLAY_WXGA;
		String METHOD = "getWindowDisplay";

		LoggerUtils.log(2, CLASSNAME, METHOD, "width: " + displayWidth + ", height: " + displayHeight);

		if ((displayWidth + TOLERANCIA_WIDTH_UHD) >= SCREEN_WIDTH_UHD && (displayHeight + TOLERANCIA_HEIGHT_UHD) >= SCREEN_HEIGHT_UHD) {
			LoggerUtils.log(2, CLASSNAME, METHOD, "DISPLAY UHD ~" + SCREEN_WIDTH_UHD + "x" + SCREEN_HEIGHT_UHD);
			monitorResolution = DISPLAY_UHD;
		} else if ((displayWidth + TOLERANCIA_WIDTH_3K2K) >= SCREEN_WIDTH_3K2K && (displayHeight + TOLERANCIA_HEIGHT_3K2K) >= SCREEN_HEIGHT_3K2K) {
			LoggerUtils.log(2, CLASSNAME, METHOD, "DISPLAY 3K2K ~" + SCREEN_WIDTH_3K2K + "x" + SCREEN_HEIGHT_3K2K);
			monitorResolution = DISPLAY_3K2K;
		} else if ((displayWidth + TOLERANCIA_WIDTH_WQHD) >= SCREEN_WIDTH_WQHD && (displayHeight + TOLERANCIA_HEIGHT_WQHD) >= SCREEN_HEIGHT_WQHD) {
			LoggerUtils.log(2, CLASSNAME, METHOD, "DISPLAY WQHD ~" + SCREEN_WIDTH_WQHD + "x" + SCREEN_HEIGHT_WQHD);
			monitorResolution = DISPLAY_WQHD;
		} else if ((displayWidth + TOLERANCIA_WIDTH_FHD) >= SCREEN_WIDTH_FHD && (displayHeight + TOLERANCIA_HEIGHT_FHD) >= SCREEN_HEIGHT_FHD) {
			LoggerUtils.log(2, CLASSNAME, METHOD, "DISPLAY FHD ~" + SCREEN_WIDTH_FHD + "x" + SCREEN_HEIGHT_FHD);
			monitorResolution = DISPLAY_FHD;
		} else if ((displayWidth + TOLERANCIA_WIDTH_HDPLUS) >= SCREEN_WIDTH_HDPLUS && (displayHeight + TOLERANCIA_HEIGHT_HDPLUS) >= SCREEN_HEIGHT_HDPLUS) {
			LoggerUtils.log(2, CLASSNAME, METHOD, "DISPLAY HDPLUS ~" + SCREEN_WIDTH_HDPLUS + "x" + SCREEN_HEIGHT_HDPLUS);
			monitorResolution = DISPLAY_HDPLUS;
		} else if ((displayWidth + TOLERANCIA_WIDTH_WXGA) >= SCREEN_WIDTH_WXGA && (displayHeight + TOLERANCIA_HEIGHT_WXGA) >= SCREEN_HEIGHT_WXGA) {
			LoggerUtils.log(2, CLASSNAME, METHOD, "DISPLAY WXGA ~" + SCREEN_WIDTH_WXGA + "x" + SCREEN_HEIGHT_WXGA + "0");
			monitorResolution = DISPLAY_WXGA;
		} else if ((displayWidth + TOLERANCIA_WIDTH_HD720) >= SCREEN_WIDTH_HD720 && (displayHeight + TOLERANCIA_HEIGHT_HD720) >= SCREEN_HEIGHT_HD720) {
			LoggerUtils.log(2, CLASSNAME, METHOD, "DISPLAY HD720 ~" + SCREEN_WIDTH_HD720 + "x" + SCREEN_HEIGHT_HD720);
			monitorResolution = DISPLAY_HD720;
		} else if ((displayWidth + TOLERANCIA_WIDTH_XGA) >= SCREEN_WIDTH_XGA && (displayHeight + TOLERANCIA_HEIGHT_XGA) >= SCREEN_HEIGHT_XGA) {
			LoggerUtils.log(2, CLASSNAME, METHOD, "DISPLAY XGA ~" + SCREEN_WIDTH_XGA + "x" + SCREEN_HEIGHT_XGA);
			monitorResolution = DISPLAY_XGA;
		}
		
		return monitorResolution;
	}
	
	public static int getScreenWidth() {
		// The available area's width, with any fraction dropped by intValue.
		return Double.valueOf(ScreenDimension.getInstance().getScreenAvailable().getWidth()).intValue();
	}
	
	public static int getScreenHeight() {
		return Double.valueOf(ScreenDimension.getInstance().getScreenAvailable().getHeight()).intValue();
	}
	
	/**
	 * Takes the larger of the X and Y scale of the default screen device's default transform, so
	 * uneven axes report the bigger one.
	 */
	public static double getScaleFactor() {
		final String METHOD = "getScaleFactor";
		AffineTransform at = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration().getDefaultTransform();
		double scale = Math.max(at.getScaleX(), at.getScaleY());
		LoggerUtils.log(2, CLASSNAME, METHOD, "Factor Escala: " + scale);
		return scale;
	}
	
	/**
	 * Only four tiers get a factor above 1. XGA, HD720, WXGA and 3K2K all fall to the default of
	 * 1, so a 3000x2000 area gets 1 even though it is larger than WQHD. For example, 1920x1040 is
	 * classed as FHD and returns 1.2.
	 */
	public static double getScaleFactorFromScreenResolution(int screenWidth, int screenHeight) {
		double scaleFactor = 1;
		int screenResolution = ScreenUtils.getWindowDisplay(screenWidth, screenHeight);

		switch (screenResolution) {
		case ScreenUtils.DISPLAY_HDPLUS:
			scaleFactor = 1.1;
			break;
		case ScreenUtils.DISPLAY_FHD:
			scaleFactor = 1.2;
			break;
		case ScreenUtils.DISPLAY_WQHD:
			scaleFactor = 1.25;
			break;
		case ScreenUtils.DISPLAY_UHD:
			scaleFactor = 1.5;
			break;
		default:
			scaleFactor = 1;
		}

		return scaleFactor;
	}
	
	/**
	 * Null until first requested; after that it keeps the first computed value for the life of the
	 * class.
	 */
	private static Double SCALE_FACTOR_DESKTOP = null;
	
	/**
	 * Computed from the available area's width and height on the first call; later changes to the
	 * screen are not picked up.
	 */
	public static double getScaleFactorForDestkop() {
		if (SCALE_FACTOR_DESKTOP == null) {
			SCALE_FACTOR_DESKTOP = getScaleFactorFromScreenResolution(getScreenWidth(), getScreenHeight());
		} 
		return SCALE_FACTOR_DESKTOP;
	}
	
	public static int getTaskBarPosition() {
		final String METHOD = "getTaskBarPosition";
		int taskbarPosition = -1;
		ScreenDimension sd = ScreenDimension.getInstance();
		Rectangle screenAvailable = sd.getScreenAvailable();
		Rectangle taskBar = sd.getTaskBar();

		double posX = screenAvailable.getX();
		double posY = screenAvailable.getY();

		// An available area starting at the origin means the bar is bottom or right; a bar at least
		// as wide as it is tall (an empty one too) is taken as bottom.
		if (posX == 0 && posY == 0) {
			if (taskBar.getWidth() >= taskBar.getHeight()) {
				LoggerUtils.log(2, CLASSNAME, METHOD, "Posición TaskBar: Abajo");
				taskbarPosition = TASKBAR_POSITION_BOTTOM;
			} else {
				LoggerUtils.log(2, CLASSNAME, METHOD, "Posición TaskBar: Derecha");
				taskbarPosition = TASKBAR_POSITION_RIGHT;
			}
		} else if (posY > 0 && posX == 0) {
			LoggerUtils.log(2, CLASSNAME, METHOD, "Posición TaskBar: Arriba");
			taskbarPosition = TASKBAR_POSITION_TOP;
		} else {
			// Any non-zero x falls here, as does a negative y with x at zero. Because every branch
			// assigns a value, the initial -1 is never returned.
			LoggerUtils.log(2, CLASSNAME, METHOD, "Posición TaskBar: Izquieda");
			taskbarPosition = TASKBAR_POSITION_LEFT;
		}

		return taskbarPosition;
	}
	
	/**
	 * True only for left and right positions; it repeats the full detection on each call.
	 */
	public static boolean isTaskBarAside() {
		final String METHOD = "isTaskBarAside";
		boolean aside = Boolean.FALSE;
		
		int taskbarPosisition = getTaskBarPosition();
		
		if (taskbarPosisition == TASKBAR_POSITION_LEFT || taskbarPosisition == TASKBAR_POSITION_RIGHT) {
			aside = Boolean.TRUE;
		}
		
		LoggerUtils.log(2, CLASSNAME, METHOD, "TaskBar Lateral: " + aside);
		
		return aside;
	}

}
