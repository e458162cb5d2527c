/*
 * Full-screen shop dialog with one ShopItemNode per plane config and a title showing the player's
 * gold. While it is open, the banner is hidden and the scene controller is paused; onClosed
 * reverses both and unregisters the gold listener. The opening grows the y scale from 0 with
 * BackOut while fading in over 0.3 s, and initContent attaches the close handler at 0.4 s. Closing
 * runs the reverse and removes the dialog at 0.3 s.
 */
package unnamed;

import com.ui.Button;
import com.ui.Dialog;
import com.ui.ListView;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.Tween;
import com.calrivio.tween.TweenFactory;
import com.norrivex.risk.army.ConfigLoader;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;
import com.norrivex.risk.army.PlayerEventType;

public class ShopPage extends Dialog {
    private final ConfigLoader configs;
    private final GameRoot game;
    private final Player player;

    public ShopPage() {
        loadComponent("shop/商店界面");
        setSize(app.getWidth(), app.getHeight());
        configs = ((GameRoot) app).configLoader;
        game = (GameRoot) app;
        player = game.player;
        // The pivot sits at x 0.5 and y 1.0 of the dialog, so the y scale animations grow and
        // collapse around that point.
        setPivot(0.5F, 1.0F, false);
    }

    @Override
    protected void buildContent() {
        setModalOwner(getChild(new String[]{"bg"}));
        ListView list = (ListView) getChild(new String[]{"list"});
        // Rows are bound to indices 1 through size inclusive: five configs give rows 1–5.
        for (int i = 1; i <= this.configs.planeConfigs.size; i++) {
            ShopItemNode itemNode = new ShopItemNode();
            itemNode.bind(i);
            list.addItem(itemNode);
        }
        refreshTitle();
        // The title is redrawn on every gold change until onClosed unregisters it.
        player.registerEvent(this, PlayerEventType.OnGoldChanged, this::refreshTitle);
        game.sdk.setBannerVisible(false);
        ((MainScene) app.getScene()).controller.pause();
    }

    private void refreshTitle() {
        setTitle("(飞机币:" + player.getGold().format() + ")");
    }

    @Override
    protected void onClosed() {
        game.sdkHelper.tracker.reportShopClose();
        player.unregisterAll(this);
        game.sdk.setBannerVisible(true);
        ((MainScene) app.getScene()).controller.resume();
        super.onClosed();
    }

    @Override
    protected void initContent() {
        Button btn = (Button) getChild(new String[]{"close"});
        btn.addClickListener(this::onCloseClick);
    }

    private void onCloseClick(Button btn) {
        close();
    }

    @Override
    protected void animateOpen() {
        setVisible(true);
        setScale(1.0F, 0.0F);
        setAlpha(0.0F);
        addTween(TweenFactory.fadeTo(0.3F, 1.0F)); //alpha
        addTween(TweenFactory.scaleXYTo(0.3F, 1.0F, 1.0F, EaseType.BackOut)); // y scale
        // 0.4 s falls after both 0.3 s tweens end, so the close button is wired only once the
        // dialog is fully open.
        Tween done = TweenFactory.delayCall(0.4F, this::onEnterDone);
        addTween(done);
    }

    private void onEnterDone() {
        initContent();
        onContentReady();
    }

    @Override
    protected void animateClose() {
        Tween t1 = TweenFactory.scaleXYTo(0.3F, 1, 0.0F, EaseType.BackIn);
        addTween(t1);
        Tween t2 = TweenFactory.fadeTo(0.3F, 0);
        addTween(t2);
        // Removal happens at 0.3 s, when both closing tweens finish.
        Tween done = TweenFactory.removeAfter(0.3F);
        addTween(done);
    }

    @Override
    public boolean isModal() {
        close();
        return true;
    }

    @Override
    protected float getBackgroundAlpha() {
        return 0.7F;
    }
}
