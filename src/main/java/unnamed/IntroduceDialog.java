/*
 * Shows the gameplay introduction dialog from its own resource package. While the dialog is open
 * the scene controller is paused, and on close it is resumed and the number of whole seconds the
 * dialog stayed open is reported.
 */
package unnamed;

import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.ui.Button;
import com.ui.Dialog;
import com.calrivio.tween.TweenFactory;

public class IntroduceDialog extends Dialog {

    private final GameRoot game;
    private int counter = 0;

    public IntroduceDialog() {
        // The package is loaded first because the component below is read from it.
        app.loadPackage("res/introduce.fui");
        loadComponent("introduce/玩法界面");
        game = (GameRoot) app;
    }


    @Override
    protected void buildContent() {
        setModalOwner(getChild(new String[]{"bg"}));
        // Adds one to counter every second until the dialog goes away; onClosed reports the total.
        addTween(TweenFactory.delayCall(1f, this::tick).repeat(-1));

        MainScene mainScene = (MainScene) app.getScene();
        mainScene.controller.pause();
    }

    private void tick() {
        counter++;
    }

    @Override
    protected void onClosed() {
        super.onClosed();
        MainScene mainScene = (MainScene) app.getScene();
        mainScene.controller.resume();

        game.sdkHelper.tracker.reportHelpClose(counter);
    }

    @Override
    protected void initContent() {
        ((Button) getChild(new String[]{"close"})).addClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(Button button) {
        close();
    }


    @Override
    public boolean isModal() {
        close();
        return true;
    }

}
