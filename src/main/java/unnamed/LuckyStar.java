/*
 * A lucky-star pickup that fades in, spins and bounces around the screen with a particle trail
 * following it. It ends either when tapped or when its configured lifetime runs out. Ending clears
 * scene.luckyStar, notifies the scene, and disposes the particles and the star.
 */
package unnamed;

import com.badlogic.gdx.math.MathUtils;
import com.norrivex.risk.army.ConfigLoader;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;
import com.ui.FilledImage;
import com.ui.TouchListener;
import com.ui.ParticleEffect;
import com.ui.TouchEvent;
import com.calrivio.tween.TweenFactory;

public class LuckyStar extends FilledImage {
    private float margin;
    private final float screenHeight;
    private final float screenWidth;
    private float currentX;
    private float currentY;
    private ParticleEffect particles;
    private boolean finished;
    private final MainScene scene;
    private final Player player;
    private final GameRoot game;
    /**
     * Each axis starts at 150 px/s in a random direction, so the star always sets off diagonally.
     */
    private float speedX = MathUtils.randomSign() * 150;
    private float speedY = MathUtils.randomSign() * 150;
    private float nextX;
    private float nextY;
    private final ConfigLoader configs;
    private float lifeTime;
    private boolean tapped;
    private boolean fading;
    /**
     * Height kept clear at the bottom; the star's y never goes above screenHeight - margin -
     * bottomBand.
     */
    private float bottomBand = 350;

    public LuckyStar() {
        setIcon("main/img/icon_幸运星");
        game = (GameRoot) app;
        scene = (MainScene) app.getScene();
        player = game.player;
        screenWidth = app.getWidth();
        screenHeight = app.getHeight();
        // Half the icon width. With the centre pivot set below, this keeps the whole icon on
        // screen.
        margin = getWidth() * 0.5f;
        setPivot(0.5f, 0.5f, true);
        configs = game.configLoader;
        lifeTime = configs.constConfig.luckyStar_lifeTime;
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        setAlpha(0);
        addTween(TweenFactory.fadeTo(0.3f, 1));
        // 右转
        addTween(TweenFactory.rotateBy(10f, 360).repeat(-1));
        // Starts in the middle 40% of each axis: x from 0.3 to 0.7 of the width, and the same for
        // y.
        setPosition(MathUtils.random(0.3f, 0.7f) * screenWidth, MathUtils.random(0.3f, 0.7f) * screenHeight);

        addTouchListener(new TouchListener() {
            @Override
            public boolean onTouchBegin(TouchEvent event) {
                // A tap only raises the flag; the next update calls finish.
                game.sdkHelper.luckyStarClick();
                tapped = true;
                app.audio.playSound("common/sound/sound_click");
                return true;
            }

            @Override
            public void onTouchMove(TouchEvent event) {

            }

            @Override
            public void onTouchEnd(TouchEvent event) {

            }

            @Override
            public void onTouchCancel(TouchEvent event) {

            }
        }, true);

        spawnParticles();
        addToRoot();
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if (finished) {
            return;
        }

        // 限制不出屏幕
        currentX = getX();
        currentY = getY();
        // A star at or beyond an edge reverses its speed on that axis. For example, with a width
        // of 720 and a margin of 40, x = 680 flips speedX from 150 to -150.
        if (currentX <= margin || currentX >= screenWidth - margin) {
            speedX *= -1;
            onEdgeHit(currentX, currentY, true);
        }
        if (currentY <= margin || currentY >= screenHeight - margin - bottomBand) {
            speedY *= -1;
            onEdgeHit(currentX, currentY, false);
        }

        // The step is clamped as well. At 60 fps a star at x = 680 moving -150 px/s goes to 677.5,
        // and no frame can push it past the [margin, width - margin] range.
        nextX = currentX + speedX * dt;
        nextY = currentY + speedY * dt;
        nextX = Math.max(nextX, margin);
        nextX = Math.min(nextX, screenWidth - margin);
        nextY = Math.max(nextY, margin);
        nextY = Math.min(nextY, screenHeight - margin - bottomBand);
        setPosition(nextX, nextY);

        if (particles != null) {
            // Moves the emitter with the star, because the particles live in the scene's effect
            // layer and not under this actor.
            particles.follow(this);
        }

        // A lifetime of zero or less never expires, so only a tap ends the star. In the final
        // second the fade-out is started, once.
        if (lifeTime > 0) {
            lifeTime -= dt;
            if (lifeTime <= 1f && !fading) {
                fading = true;
                addTween(TweenFactory.fadeTo(0.5f, 0));
            }
            if (lifeTime <= 0) {
                finish();
            }
        }
        if (tapped) {
            finish();
        }
    }

    /**
     * Guarded by finished, so the cleanup runs once even when a tap and expiry land on the same
     * frame.
     */
    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        scene.luckyStar = null;
        scene.onLuckyStarRemoved();
        if (particles != null) {
            particles.dispose();
            particles = null;
        }
        dispose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void onEdgeHit(float x, float y, boolean horizontal) {
    }

    private void spawnParticles() {
        // The emitter is added to the scene's effect layer. It is created once in onEnter and
        // disposed in finish.
        ParticleEffect particles = new ParticleEffect("res/particles/whiteStar.plist");
        scene.effectLayer.addEffect(particles);
        int depth = -1;
        particles.setSortingOrder(depth);
        float alpha = 0.4f;
        particles.setEmitterAlpha(alpha);
        int tint = 0xff0000;
        particles.setColor(tint);
        this.particles = particles;
        particles.setPivot(0.5f, 0.5f, true);
    }
}
