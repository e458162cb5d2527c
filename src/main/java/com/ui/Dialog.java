/*
 * Manages the life of a dialog shown above the screen. open runs only when the dialog is closed:
 * it shows the dialog, adds a backdrop at child index 0 that fades to getBackgroundAlpha, starts
 * animateOpen, registers the touch listener and calls buildContent. close runs only when the
 * dialog is open: it plays a 0.2-second shrink-and-fade that removes the dialog, disables the
 * dialog and every descendant that has a touch listener, fades out the backdrop, notifies the
 * close listeners and calls onClosed. A modal dialog with an owner closes when a touch begins
 * outside the owner.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.TweenFactory;

/**
 * Starts hidden. open() shows the dialog, adds the backdrop, starts the open animation and builds
 * the content at once; initContent and onContentReady wait for the open animation. A dialog that
 * overrides animateOpen calls them itself when its animation ends.
 */
public abstract class Dialog extends Actor implements TouchListener
{
	/**
	 * Called by open on every successful open, after animateOpen has started.
	 */
	protected abstract void buildContent();
	protected void initContent() {}
	public interface DialogCloseListener
	{
		void onDialogClose(Dialog dialog);
	}

	protected FilledImage background;
	protected boolean modal;
	protected boolean opened = false;

	private Array<DialogCloseListener> closeListeners;
	/**
	 * Actor whose area counts as inside for a modal dialog; touches outside it close the dialog.
	 */
	private Actor owner;

	public Dialog()
	{
		setVisible(false);
	}

	protected void centerOnScreen()
	{
		// Centers the dialog only once it has a parent: the pivot goes to its middle and the
		// position to half the app size, so 1280x720 gives (640, 360).
		if (parent != null)
		{
			this.setPivot(0.5f, 0.5f);
			Utils.setPosition(this, app.getWidth() * 0.5f, app.getHeight() * 0.5f);
		}
	}

	/**
	 * Scales from 0.7 to 1 and fades from 0 to 1 over 0.4 seconds, and content is bound and made
	 * ready when that time ends.
	 */
	protected void animateOpen()
	{
		centerOnScreen();

		this.setScale(0.7f);
		this.setAlpha(0.0f);

		addTween(TweenFactory.fadeTo(0.4f, 1.f));
		addTween(TweenFactory.scaleTo(0.4f, 1.f, EaseType.BounceOut));
		// The 0.4-second delay matches the fade and scale, so content is ready only after they
		// end.
		addTween(TweenFactory.delayCall(0.4f, () -> onOpenFinished()));
	}

	private void onOpenFinished()
	{
		initContent();
		onContentReady();
	}

	protected  void animateClose()
	{
		addTween(TweenFactory.scaleTo(0.2f, 1.2f, EaseType.CircIn));
		addTween(TweenFactory.fadeTo(0.2f, 0.f));
		// The dialog removes itself after 0.2 seconds, the length of the close animations.
		addTween(TweenFactory.removeAfter(0.2f));
	}

	public void open() {
		if(opened) return;
		this.setVisible(true);
		this.opened = true;
		createBackground();
		this.animateOpen();

		addTouchListener(this);

		buildContent();
	}

	protected void createBackground()
	{
		// An existing backdrop is reused.
		if(background!=null) return;
		background = new FilledImage("main/img/black_bg");
		background.setSize(app.getWidth(), app.getHeight());
		background.setAlpha(0f);
		background.setTouchable(true);
		// Index 0 draws the backdrop behind all other children.
		addChildAt(background,0);
		background.addTween(TweenFactory.fadeTo(0.3f, this.getBackgroundAlpha()));
	}

	protected void removeBackground()
	{
		if(background==null)
			return;
		background.addTween(TweenFactory.fadeTo(0.2f, 0f));
		background.addTween(TweenFactory.removeAfter(0.2f));
		// The field is cleared at once, so a later createBackground builds a new backdrop while
		// the old one fades out.
		background = null;
	}

	protected void onClosed() {}

	/**
	 * Walks all descendants depth-first; only those with a touch listener receive
	 * onEnabledChange(false).
	 */
	private void disableChildren(Actor actor) {
		Array<Actor> list = actor.children;
		for (int i = 0; i < list.size; i++) {
			Actor child = list.get(i);
			if(child.touchListener!=null) {
				child.onEnabledChange(false);
			}
			disableChildren(child);
		}
	}

	public void close()
	{
		if(!opened)return;
		this.opened = false;
		this.animateClose();
		// Disabling before the animation ends stops presses from reaching the dialog's controls
		// while it closes.
		onEnabledChange(false);
		disableChildren(this);

		removeBackground();
		if(this.closeListeners != null) {
			for (DialogCloseListener l : closeListeners) {
				l.onDialogClose(this);
			}
		}

		onClosed();
	}

	@Override
	public void onRemove()
	{
		super.onRemove();
		// Only a backdrop still held is disposed; after close, removeBackground has already
		// cleared the field.
		if (background != null) {
			background.dispose();
			background = null;
		}
	}

	/**
	 * Modal outside-click closing also needs this owner.
	 */
	public void setModalOwner(Actor owner) {
		this.modal = true;
		this.owner = owner;
	}

	protected float getBackgroundAlpha()
	{
		return 0.8f;
	}

	void onOutsideClick() {
		this.close();
	}

	public void addCloseListener(DialogCloseListener listener)
	{
		if(closeListeners==null)
			closeListeners = new Array<>(true, 4, DialogCloseListener.class);
		closeListeners.add(listener);
	}

	protected void onContentReady() {}

	public void setArgs(Object[] args) {

	}

    public boolean isModal() {
        return modal;
    }

	@Override
	public boolean onTouchBegin(TouchEvent evt)
	{
		// A touch outside the owner closes the dialog; every touch is taken, since the method
		// always returns true.
		if(this.modal && owner!=null && !owner.hitTest(evt.x, evt.y)) {
			onOutsideClick();
		}
		return true;
	}

	@Override
	public void onTouchEnd(TouchEvent evt) {

	}


	@Override
	public void onTouchCancel(TouchEvent evt) {

	}

	@Override
	public void onTouchMove(TouchEvent evt) {

	}
}
