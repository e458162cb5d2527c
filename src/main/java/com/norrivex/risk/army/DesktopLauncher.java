/*
 * Starts the game on the desktop with the LWJGL3 backend: a portrait window at 60 frames per
 * second, wrapping the ad SDK built for the desktop.
 */
package com.norrivex.risk.army;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.norrivex.risk.army.sdk.DesktopAdSdk;

/** The desktop start: the game in a portrait window, with the SDK stand-in. */
public class DesktopLauncher
{
    public static void main(String[] args)
    {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Planes");
        // 540 by 960 is a 9:16 portrait window.
        config.setWindowedMode(540, 960);
        config.setForegroundFPS(60);
        GameApplication game = new GameApplication(new DesktopAdSdk());
        // Minimising the window pauses the game (saved, not rendered) until it is restored.
        game.pauseRendering = true;
        new Lwjgl3Application(game, config);
    }
}
