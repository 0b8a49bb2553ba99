/*
 * Runs the ProgressBar demo on its own thread and checks that a showing ProgressBar frame appears,
 * that the demo ends within fifteen seconds, and that the frame then goes away.
 */
package com.quanelia.libra.saal.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ProgressBarTest {

	private static boolean splashVisible() {
		return Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof ProgressBar && f.isShowing());
	}

	@Test
	void demoMuestraDiezPasosYSeCierra() throws Exception {
		Thread demo = new Thread(() -> ProgressBar.main(new String[0]));
		demo.start();
		Thread.sleep(1500);
		assertTrue(splashVisible());
		demo.join(15000);
		assertFalse(demo.isAlive());
		Thread.sleep(500);
		assertFalse(splashVisible());
	}
}
