/*
 * Gathers what the full-screen panels share. The constructor takes game, player and configs from
 * app once, and showMode decides whether Dialog builds its backdrop. afterShow leads through
 * onContentReady to onOpenFinished.
 */
package unnamed;

import com.ui.Dialog;
import com.norrivex.risk.army.ConfigLoader;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.Player;

/**
 * Base of the full-screen panels (DrivePlaneDialog, TaskMainDialog). It hands them the game root,
 * the player and the configs. The panels run their own open animation and, when it ends, call
 * initContent and then afterShow or onContentReady themselves; this class never calls initContent.
 */
public abstract class AdaptiveLayoutPanel extends Dialog {
    /** Show mode 1: the panel covers the whole screen, so no dimmed backdrop is laid under it. */
    protected static final int SHOW_FULL_SCREEN = 1;

    protected final GameRoot game;
    protected final Player player;
    protected final ConfigLoader configs;
    private int showMode;

    public AdaptiveLayoutPanel() {
        // app must already be a GameRoot when a panel is built. player and configs are captured
        // then, so later replacements on the root are not seen.
        game = (GameRoot) app;
        player = game.player;
        configs = game.configLoader;
    }

    /** 0 (the default): a dialog over a dimmed backdrop; 1: full screen, no backdrop. */
    protected void setShowMode(int mode) {
        showMode = mode;
    }

    @Override
    protected void createBackground() {
        // Takes effect only if setShowMode was called before this runs.
        if (showMode == SHOW_FULL_SCREEN) {
            return;
        }
        super.createBackground();
    }

    /** Runs before the open animation: the panel is fitted to the screen. */
    protected void beforeShow() {
        setSize(app.getWidth(), app.getHeight());
    }

    /** Runs when the open animation has ended and the content is bound: the panel is ready. */
    protected void afterShow() {
        onContentReady();
    }

    /** The panel is open and ready; onOpenFinished lets a panel fit its views to it. */
    @Override
    protected void onContentReady() {
        // A subclass that overrides onContentReady without calling super skips onOpenFinished.
        onOpenFinished();
    }

    /** Called once the panel is open and ready. Overrides call super first. */
    public void onOpenFinished() {
    }
}
