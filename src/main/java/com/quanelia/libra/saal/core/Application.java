/*
 * Declares what an application exposes: its AWT Frame and a stopApplicationException call.
 */
package com.quanelia.libra.saal.core;

import java.awt.Frame;

public interface Application {

    public abstract Frame getFrame();

    public abstract void stopApplicationException();

}
