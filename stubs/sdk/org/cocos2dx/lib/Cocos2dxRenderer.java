// Stand-in for the cocos2d-x engine's GL renderer (not the project's own code). No renderer runs
// here; the GL renderer name the engine would read from the driver is a fixed text.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    public static String sGlRendererName = "host stand-in renderer";
}
