/*
 * Plays short-lived visual effects on top of the main scene. Each helper adds an actor or particle
 * effect as a child of this layer and schedules tweens that animate it and then take it off, so
 * the caller keeps nothing. Only the particles passed to addEffect are left for their owner to
 * dispose. spawn is the shared factory behind the clip and coin effects. positionOf turns another
 * actor's centre into this layer's space, so an effect can start at one button or slot and end at
 * another.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.TweenFactory;
import com.ui.Actor;
import com.ui.PackageItem;
import com.ui.FilledImage;
import com.ui.ParticleEffect;
import com.ui.TextField;

/**
 * The main scene's top effect layer (the "TopLayer" component, MainScene.effectLayer): dragged and
 * flying planes, floating income texts, the merge clip, coin effects and particles. Positions given
 * to it and returned by {@link #positionOf} are in this layer's coordinates.
 */
public class CoinEffectPanel extends Actor {

    /** Adds a particle effect to the layer; its owner disposes it. */
    public void addEffect(ParticleEffect particles) {
        addChild(particles);
    }

    /**
     * Creates the package item at url ("pkg/name") and adds it to the layer: an image item gives a
     * FilledImage, a component the actor the UI runtime builds for it.
     */
    public Actor spawn(String url) {
        // A url with no package item (get gives null) also goes to createObject, so only a known
        // item of type 0 becomes a FilledImage.
        PackageItem item = app.packageItems.get(url);
        Actor actor = item != null && item.type == 0 ? new FilledImage(url) : app.createObject(url);
        addChild(actor);
        return actor;
    }

    /** The centre of a, in this layer's coordinates. */
    public Vector2 positionOf(Actor a) {
        return localPointOf(a, 0.5f, 0.5f);
    }

    /** A text centred on pos that rises and fades out, then goes. */
    public void showFloatingText(String text, Vector2 pos) {
        TextField label = new TextField("DIN-Bold_0", text);
        // Not touchable, so the floating text never takes a tap meant for what lies under it.
        label.setTouchable(false);
        label.setColor(0xffe14d);
        label.setPivot(0.5f, 0.5f, true);
        label.setPosition(pos.x, pos.y);
        addChild(label);
        // A negative y moves the text up, since the layer's y runs down, so it climbs 80 over its
        // 0.8 s life. The fade takes the second half and ends exactly when removeAfter takes the
        // text off.
        label.addTween(TweenFactory.moveBy(0.8f, 0, -80));
        label.addTween(TweenFactory.sequence(TweenFactory.delay(0.4f), TweenFactory.fadeTo(0.4f, 0)));
        label.addTween(TweenFactory.removeAfter(0.8f));
    }

    /**
     * Plays the clip named name (an item of the main package unless it names its package) centred
     * on pos for the given seconds, then removes it.
     */
    public void showMovieClip(Vector2 pos, String name, float seconds) {
        // A bare name gets the main package: "merge" becomes "main/merge", while "fx/merge" is
        // used as given.
        Actor clip = spawn(name.indexOf('/') < 0 ? "main/" + name : name);
        clip.setTouchable(false);
        clip.setPivot(0.5f, 0.5f, true);
        clip.setPosition(pos.x, pos.y);
        // The clip starts at 0.6 and overshoots to 1.2 with BackOut in the first 30% of the time.
        // With seconds = 1 it is full size at 0.3 s, fades from 0.5 s and is removed at 1 s.
        clip.setScale(0.6f);
        clip.addTween(TweenFactory.scaleTo(seconds * 0.3f, 1.2f, EaseType.BackOut));
        clip.addTween(TweenFactory.sequence(TweenFactory.delay(seconds * 0.5f), TweenFactory.fadeTo(seconds * 0.5f, 0)));
        clip.addTween(TweenFactory.removeAfter(seconds));
    }

    /**
     * A burst of gold at from, then coins coins flying one after another from there to the scene's
     * buy button, where plane coins are spent.
     */
    public void flyGold(Actor from, int coins) {
        Vector2 start = positionOf(from);
        ParticleEffect burst = new ParticleEffect("res/particles/GoldExplosion.plist");
        burst.setPosition(start.x, start.y);
        addEffect(burst);
        // The burst goes after 1 s, whatever the coins are still doing.
        burst.addTween(TweenFactory.removeAfter(1f));

        // Without a parent, or without a child named m_buyBtn, end falls back to start, so the
        // coins spray out and come back to the burst point.
        Actor target = parent != null ? parent.getChild("m_buyBtn") : null;
        Vector2 end = target != null ? positionOf(target) : start;
        for (int i = 0; i < coins; i++) {
            Actor coin = spawn("main/img/coin");
            coin.setTouchable(false);
            coin.setPivot(0.5f, 0.5f, true);
            coin.setPosition(start.x, start.y);
            // The coin stays hidden while it waits its turn; the zero-length fadeTo(0, 1) in its
            // sequence shows it only after its stagger delay.
            coin.setAlpha(0);
            // Each coin first jumps a little way out, so the stream leaves as a spray.
            float angle = (float) (Math.PI * 2 * i / Math.max(1, coins));
            // The spray points sit evenly on a circle of radius 120 around start. With 4 coins,
            // coin 0 goes to (x+120, y), coin 1 to (x, y+120) and coin 2 to (x-120, y).
            float sprayX = start.x + (float) Math.cos(angle) * 120;
            float sprayY = start.y + (float) Math.sin(angle) * 120;
            // Each coin waits i*0.02 s, appears, takes 0.25 s out to its spray point and 0.5 s on
            // to end, then is removed. With 10 coins the last one starts 0.18 s after the first,
            // and each coin lives 0.75 s after its delay.
            coin.addTween(TweenFactory.sequence(
                    TweenFactory.delay(i * 0.02f),
                    TweenFactory.fadeTo(0, 1),
                    TweenFactory.moveTo(0.25f, sprayX, sprayY, EaseType.QuadOut),
                    TweenFactory.moveTo(0.5f, end.x, end.y, EaseType.SineIn),
                    TweenFactory.removeAfter(0)));
        }
    }
}
