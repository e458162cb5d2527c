package unnamed;

import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.ui.Button;
import com.ui.Dialog;
import com.calrivio.tween.TweenFactory;

/**
 * Help dialog that pauses the main scene's controller while open and reports roughly how many
 * seconds it stayed open.
 */
public class IntroduceDialog extends Dialog {

    private final GameRoot game;
    private int counter = 0;

    public IntroduceDialog() {
        context.loadPackage("res/introduce.fui");
        loadView("introduce/玩法界面");
        game = (GameRoot) context;
    }


    @Override
    protected void onShow() {
        setPopupNode(getChild(new String[]{"bg"}));
        // Fires once per second, so closing after 7.5s reports 7.
        runTween(TweenFactory.call(1f, this::tick).repeat(-1));

        MainScene mainScene = (MainScene) context.currentScene();
        mainScene.controller.pause();
    }

    private void tick() {
        counter++;
    }

    @Override
    protected void onHide() {
        super.onHide();
        MainScene mainScene = (MainScene) context.currentScene();
        mainScene.controller.resume();

        game.stageHelper.analytics.introduceTime(counter);
    }

    @Override
    protected void initEvents() {
        ((Button) getChild(new String[]{"close"})).addClickListener((Button.ClickListener) this::onCloseClicked);
    }

    private void onCloseClicked(Button button) {
        close();
    }


    @Override
    public boolean onBack() {
        close();
        // Back closes the dialog and consumes the key.
        return true;
    }

}
