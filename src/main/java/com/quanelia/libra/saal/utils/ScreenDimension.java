package com.quanelia.libra.saal.utils;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Area;

/**
 * Classe que serveix per obtenir informació sobre la geometria de la pantalla
 *
 */
public class ScreenDimension {
	
	/**
	 * Set once in createScreenDimension and never changed afterwards by this class.
	 */
	Rectangle screen;
	Rectangle screenAvailable;
	Rectangle taskBar;
	
	private static final String CLASSNAME = "ScreenDimension";
	private static ScreenDimension instance;
	
	private ScreenDimension() {}
	
	/**
	 * Obtenció del singleton de la classe.
	 * @return instància
	 */
	public static synchronized ScreenDimension getInstance() {
		// Measured on the first call and cached, so later display changes are not reflected.
		if (instance == null) {
			instance = createScreenDimension();
		}
		
		return instance;
	}
	
	/**
	 * Crea un <code>ScreenDimension</code> amb informació sobre la geometría 
	 * 		de la pantalla i la TaskBar
	 * @return <code>ScreenDimension</code> amb información sobre la geometría de 
	 * 		la pantalla i la TaskBar
	 */
	private static ScreenDimension createScreenDimension() {
		ScreenDimension sd = new ScreenDimension();
		
		// Obtenemos el dispositivo gráfico por defecto
		GraphicsDevice gd = GraphicsEnvironment.
				getLocalGraphicsEnvironment().
				getDefaultScreenDevice();
		
		// Obtenemos las dimensiones del dispositivo (en general, suponer que full-screen)
		Rectangle bounds = gd.getDefaultConfiguration().getBounds();
		
		// Obtenemos los márgenes (en general: zonas donde NUNCA se puede acceder a la pantalla)
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gd.getDefaultConfiguration());

		// Calculamos la parte "disponible" (clientArea) de los bounds
		Rectangle safeBounds = new Rectangle(bounds);
		// Insets shrink the bounds. For example, 0,0 1920x1080 with a bottom inset of 40 gives 0,0
		// 1920x1040.
		safeBounds.x += insets.left;
		safeBounds.y += insets.top;
		safeBounds.width -= insets.left + insets.right;
		safeBounds.height -= insets.top + insets.bottom;
		
		// Calculamos la zona no disponible
		Area area = new java.awt.geom.Area(bounds);
		// Bounds minus the usable area. With that example the result is 0,1040 1920x40. With
		// insets on two sides, the box spans both; with no insets it is empty.
		area.subtract(new Area(safeBounds));
		
		LoggerUtils.log(LoggerUtils.INFO, CLASSNAME, 
				"createScreenDimension", "Pantalla = " + bounds);
		LoggerUtils.log(LoggerUtils.INFO, CLASSNAME, 
				"createScreenDimension", "Pantalla efectiva = " + safeBounds);
		LoggerUtils.log(LoggerUtils.INFO, CLASSNAME, 
				"createScreenDimension", "TaskBar = " + area.getBounds());
		
		// The setters are private and return this, so they can be chained only here.
		sd
			.setScreen(bounds)
			.setScreenAvailable(safeBounds)
			.setTaskBar(area.getBounds())
		;

		return sd;
	}


	/**
	 * Returns the stored Rectangle itself. Changing it alters the shared instance.
	 */
	public Rectangle getScreen() {
		return screen;
	}


	public Rectangle getScreenAvailable() {
		return screenAvailable;
	}


	public Rectangle getTaskBar() {
		return taskBar;
	}


 	private ScreenDimension setScreen(Rectangle screen) {
		this.screen = screen;
		return this;
	}


	private ScreenDimension setScreenAvailable(Rectangle screenAvailable) {
		this.screenAvailable = screenAvailable;
		return this;
	}


	private ScreenDimension setTaskBar(Rectangle taskBar) {
		this.taskBar = taskBar;
		return this;
	}
}
