/*
 * Implements a touchable button that drives its own "button" state page (up/down), plays a sound
 * and shows a down effect when pressed, and tells click listeners when it is clicked. setup finds
 * the title and icon children and reads the extension settings. applyState then adds long-touch
 * repeat and the per-instance data. A press runs the click-delay gate, the touch filters, the
 * sound, the effect and the state change. A release undoes the effect, updates the state by mode,
 * writes the parent's state page and fires clicks. In mode 2 the button instead follows the
 * parent's state through a listener that bindListeners adds and onRemove removes.
 */
package com.ui;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.calrivio.tween.Tween;
import com.calrivio.tween.TweenFactory;

public class Button extends Actor implements TouchListener
{
	/**
	 * If any filter returns false, the touch is refused before the sound, effect or state change,
	 * and the filters after it are not asked.
	 */
	public interface TouchFilter
	{
		boolean filter(Button sender, TouchEvent evt);
	}

	/**
	 * Called once on release, or, when long touch is on, once at press and again on each hold
	 * repeat.
	 */
	public interface ClickListener
	{
		void onClick(Button button);
	}

	public TextField titleField;
	public Actor iconActor;
	private String sound;
	/**
	 * 1 darkens every child while pressed, 2 sets the render value to downEffectValue, and any
	 * other value shows no effect.
	 */
	private int downEffect;
	private float downEffectValue;
	private SnapshotArray<ClickListener> clickListeners;
	private SnapshotArray<TouchFilter> touchFilters;
	private ListenerList.Entry parentListener;
	/**
	 * Index into the parent's state pages that this button reads or writes; -1 means none.
	 */
	private int relatedController = -1;
	/**
	 * Page index written to or matched against the parent's state page at relatedController; -1
	 * means none.
	 */
	private int relatedPage = -1;
	/**
	 * 0 goes down on press and up on release, 1 toggles on release, and 2 only follows the
	 * parent's state page.
	 */
	private int buttonMode = 0;
	private boolean longTouch = false;
	/**
	 * Seconds from the press to the first hold repeat; onTouchHold then shortens the repeat
	 * interval to 0.1 seconds.
	 */
	private float longTouchDelay = 0.3f;
	private Tween longTouchTween;
	/**
	 * Minimum seconds between accepted presses; 0 turns the gate off.
	 */
	private float clickDelay;
	/**
	 * Non-zero while the click delay runs; a delayed call resets it to 0.
	 */
	private float delayTimer;
	/**
	 * Set to 1 on a long-touch press and raised by 1 on each hold repeat.
	 */
	private int pressCount = 0;
	/**
	 * Key looked up in app.translations for type 1 localizations; setTitle and applyLocalization
	 * set it.
	 */
	private String translationKey;

	@Override
	public void setup(PackageItem item)
	{
		super.setup(item);

		// namedChildren can be null, and then neither child is looked up.
		if (namedChildren != null)
		{
			if (namedChildren.containsKey("title"))
				this.titleField = (TextField) namedChildren.get("title");
			if (namedChildren.containsKey("icon"))
				this.iconActor = namedChildren.get("icon");
		}

		Extensions.ButtonExtension extension = (Extensions.ButtonExtension) item.source.extension;
		// Without an extension, the effect, sound and mode keep their defaults (mode 0, no
		// effect).
		if (extension != null) {
			this.downEffect = extension.downEffect;
			this.sound = extension.sound;
			this.downEffectValue = extension.downEffectValue;
			this.buttonMode = extension.mode;
		}

		addTouchListener(this, true);
	}

	@Override
	public void applyState(Setup setup)
	{
		super.applyState(setup);

		if (setup.extra != null)
		{
			// A "longTouch" value turns hold repeat on and gives its first delay in seconds, so
			// 0.5 repeats after half a second.
			JsonValue jv = setup.extra.json.get("longTouch");
			if (jv != null)
			{
				this.longTouch = true;
				this.longTouchDelay = jv.asFloat();
			}
		}

		if(setup.data == null) return;
		ButtonData data = (ButtonData) setup.data;
		relatedController = data.relatedController;
		relatedPage = data.relatedPage;
		// A positive titleFontSize is applied to the title.
		if (titleField != null && data.titleFontSize > 0)
			titleField.setFontSize(data.titleFontSize);

		if (data.title != null)
			setTitle(data.title);
		if (data.icon != null)
			setIcon(data.icon);
		// A sound in the data replaces the extension's sound only when it is not null.
		if (data.sound != null) this.sound = data.sound;
		// A selected button starts down, but no click fires and the parent's state is not written.
		if(data.selected) {
			controllers.setPage("button", "down");
		}
	}

	@Override
	public void bindListeners()
	{
		// Mode 2 listens to the parent's state. When the changed index matches relatedController,
		// the button goes down if the new value equals relatedPage and up otherwise.
		if (this.buttonMode == 2 && this.parent.controllers != null && this.parent.controllers.values != null)
		{
			// The entry is kept so that onRemove can detach this listener from the parent.
			this.parentListener = this.parent.controllers.addListener(this::onParentControllerChange);
		}

	}
	private void onParentControllerChange(Actor source, String controllerName, int controllerIndex, String pageName, int pageIndex, boolean tween)
	{
		// Changes at other indices are ignored. With relatedController 0 and relatedPage 2, the
		// parent's page 0 moving to 2 puts this button down, and moving to 1 puts it up.
		if (controllerIndex ==this.relatedController && controllers != null && controllers.values != null)
		{
			if (relatedPage == pageIndex)
			{
				controllers.setPage("button", "down");
			}
			else
			{
				controllers.setPage("button", "up");
			}
		}
	}

	/**
	 * The dirty flag and version only change when the value changes, so setting the same value
	 * again causes no redraw.
	 */
	void setRenderValue(float value) {
		if (renderState.value != value) {
			renderState.value = value;
			renderState.dirty = 1;
			renderState.version++;
		}
	}

	/** A button whose children are all hidden (hidden by its own state page) takes no touch. */
	@Override
	public boolean hitTest(float sx, float sy)
	{
		// A button with no children still takes touches; with children, at least one must be
		// visible.
		boolean shown = children.size == 0;
		for (int i = 0; i < children.size; i++)
			shown |= children.items[i].visible;
		return shown && super.hitTest(sx, sy);
	}

	@Override
	public boolean onTouchBegin(TouchEvent evt)
	{
		// Returning false refuses the touch while the timer runs. With clickDelay 0.5, a second
		// press within half a second is refused.
		if (this.clickDelay > 0 && this.delayTimer > 0) return false;

		// The timer starts before the filters run, so a press that a filter cancels still starts
		// the delay.
		this.delayTimer = this.clickDelay;
		if (delayTimer > 0)
			addTween(TweenFactory.delayCall(this.delayTimer, () -> this.resetClickDelay()));

		if (touchFilters != null)
		{
			boolean canceled = false;
			// begin/end iterate over a snapshot, so filters may add or remove filters during the
			// loop.
			Button.TouchFilter[] l = touchFilters.begin();
			int size = touchFilters.size;
			for (int i = 0; i < size; i++) {
				if (!l[i].filter(this, evt)) {
					canceled = true;
					break;
				}
			}

			touchFilters.end();
			if(canceled) return false;
		}

		// A null or empty sound name plays nothing.
		if (sound != null && !sound.isEmpty()) {
			app.audio.playSound(this.sound);
		}

		// Effect 2 sets the render value to downEffectValue, and effect 1 darkens the children.
		// Release and cancel restore render value 1 or effect "null".
		if (downEffect == 2) {
			setRenderValue(downEffectValue);
		} else if (downEffect == 1) {
			for (int i = 0; i < children.size; i++) {
				Actor actor = children.items[i];
				actor.setEffect("dark");
			}
		}

		// Mode 1 waits for release to toggle and mode 2 is driven by the parent, so only the other
		// modes go down on press.
		if (buttonMode != 1 && buttonMode != 2 && controllers != null && controllers.values != null) {
			controllers.setPage("button", "down");
		}

		if(this.longTouch) {
			// An old repeat tween is removed first so that two presses never run two repeats.
			if (this.longTouchTween != null) {
				removeTween(longTouchTween);
				longTouchTween = null;
			}

			this.pressCount = 1;
			fireClick();
			// The repeat has no end (-1) and is only stopped by release, cancel or disabling.
			this.longTouchTween = addTween(TweenFactory.run(() -> onTouchHold())).setInterval(this.longTouchDelay).repeat(-1);
		}

		return true;
	}

	private void resetClickDelay()
	{
		this.delayTimer = 0;
	}

	/**
	 * The first hold call shortens the interval to 0.1 seconds, so the later repeats come faster
	 * than the first.
	 */
	private void onTouchHold()
	{
		this.pressCount++;
		if (this.longTouch && this.longTouchTween != null) {
			this.longTouchTween.setInterval(0.1F);
			fireClick();
		}

	}

	/**
	 * Iterates over a snapshot, so a listener may remove itself during onClick.
	 */
	void fireClick()
	{
		if (clickListeners != null)
		{
			ClickListener[] listeners = clickListeners.begin();
			int size = clickListeners.size;

			for (int i = 0; i < size; ++i)
			{
				ClickListener l = listeners[i];
				l.onClick(this);
			}
			clickListeners.end();
		}
	}

	@Override
	public void onTouchMove(TouchEvent evt) {

	}

	@Override
	public void onTouchEnd(TouchEvent evt)
	{
		if (downEffect == 2)
		{
			setRenderValue(1f);
		}
		else if (downEffect == 1)
		{
			for (int i = 0; i < children.size; i++) {
				Actor actor = children.items[i];
				actor.setEffect("null");
			}
		}

		// In mode 1 the page is read and flipped; a page other than "up" or "down" is left
		// unchanged.
		if (buttonMode == 0)
		{
			if (controllers != null && controllers.values != null)
			{
				controllers.setPage("button", "up");
			}
		}
		else if (buttonMode == 1)
		{
			if (controllers != null && controllers.values != null)
			{
				String page = controllers.get("button");
				if(page.equals("down")) {
					controllers.setPage("button", "up");
				} else if(page.equals("up")) {
					controllers.setPage("button", "down");
				}
			}
		}

		// The parent's state is written only when both relatedController and relatedPage are set.
		// Toggle buttons write 1 or 0 from their own state, and others write relatedPage.
		if (relatedPage != -1 && relatedController != -1 && this.parent!=null && this.parent.controllers != null)
		{
			// The state is read after the toggle above, so an up button that goes down on release
			// writes 1 to the parent.
			if(buttonMode == 1) {
				String page = controllers.get("button");
				this.parent.controllers.setAt(relatedController, page.equals("down")?1:0);
			} else {
				this.parent.controllers.setAt(relatedController, relatedPage);
			}
		}


		// Long-touch buttons already clicked at press and during hold, so release only stops the
		// repeat and fires no further click.
		if(this.longTouch) {
			if (this.longTouchTween != null) {
				removeTween(longTouchTween);
				longTouchTween = null;
			}
			return;
		}

		// Clicks fire after the parent's state is written, so listeners see the new parent state.
		if (clickListeners != null)
		{
			ClickListener[] listeners = clickListeners.begin();
			int size = clickListeners.size;

			for (int i = 0; i < size; ++i)
			{
				ClickListener l = listeners[i];
				l.onClick(this);
			}

			if (clickListeners != null)
				clickListeners.end();
		}
	}

	@Override
	public void onTouchCancel(TouchEvent evt)
	{
		// Unlike release, cancel undoes the effect and the mode 0 state only; there is no toggle,
		// no parent write and no click.
		if (downEffect == 2)
		{
			setRenderValue(1f);
		}
		else if (downEffect == 1)
		{
			for (int i = 0; i < children.size; i++) {
				Actor actor = children.items[i];
				actor.setEffect("null");
			}
		}

		if (buttonMode == 0)
		{
			if (controllers != null && controllers.values != null)
			{
				controllers.setPage("button", "up");
			}
		}

		if (longTouchTween != null) {
			removeTween(longTouchTween);
			longTouchTween = null;
		}
	}

	/**
	 * The list is created on first use. Adding the same listener twice makes it fire twice. The
	 * listener is returned so the caller can remove it later.
	 */
	public Button.ClickListener addClickListener(Button.ClickListener listener)
	{
		if (this.clickListeners == null)
			this.clickListeners = new SnapshotArray<Button.ClickListener>(true, 4, ClickListener.class);

		this.clickListeners.add(listener);
		return listener;
	}

	/**
	 * The delay is set for the whole button, not only for this listener.
	 */
	public Button.ClickListener addClickListenerWithDelay(Button.ClickListener listener, float delay)
	{
		this.addClickListener(listener);
		this.setDelay(delay);
		return listener;
	}

	public void removeClickListener(ClickListener listener)
	{
		// Matches by identity, and removes one entry at a time.
		if (this.clickListeners != null)
			this.clickListeners.removeValue(listener, true);
	}

	@Override
	public void setTitle(String s)
	{
		if (this.titleField != null)
		{
			this.titleField.setText(s);

			// With a bound localization, the given title becomes the translation key and the
			// localization is applied again, so a translation can replace the raw text.
			if (this.boundLocalization != null) {
				translationKey = s;
				applyLocalization(this.boundLocalization, false);
			}
		}
	}

	public String getTitle()
	{
		return (this.titleField != null) ? this.titleField.getText() : null;
	}

	@Override
	public void setIcon(String s)
	{
		// A null icon is ignored and the current icon is kept.
		if (iconActor != null&&s!=null)
			iconActor.setIcon(s);
	}

	@Override
	public String getIcon()
	{
		return this.iconActor != null ? this.iconActor.getIcon() : null;
	}

	@Override
	protected void onRemove()
	{
		if (parentListener != null) {
			// The parent's state pages are checked again before the listener is removed.
			if (this.parent.controllers != null && this.parent.controllers.values != null)
				this.parent.controllers.removeListener(parentListener);
			parentListener = null;
		}
		super.onRemove();
		// Listeners are dropped after the base removal, so no click can reach them afterward.
		this.clickListeners = null;
	}

	@Override
	public boolean applyLocalization(Localizations.Localization localization, boolean store)
	{
		// A null argument applies the bound localization again; a non-null one is bound and
		// registered first.
		if (localization == null)
			localization = boundLocalization;
		else
		{
			this.boundLocalization = localization;
			registerLocalization();
		}

		if (localization != null && titleField != null)
		{
			String lang = app.getLanguage();
			String result = localization.texts.get(lang);
			// For type 1 a translation of translationKey in the current language, when present,
			// replaces the localization's own text.
			if (localization.type == 1 && app.translations != null && this.translationKey != null) {
				ObjectMap<String, String> map = app.translations.get(this.translationKey);
				if (map != null && map.containsKey(lang))
					result = map.get(lang);
			}

			if (result != null)
			{
				titleField.applyLanguageFont(app.getLanguage());

				// For type 0 the result becomes both the key and the template text.
				if (localization.type == 0)
				{
					translationKey = result;
					titleField.templateText = result;
				}
				titleField.text = null;

				// Without templates or template variables the text is set directly. Otherwise the
				// template is filled, and type 1 stores its result as the template here only.
				if (!titleField.templatesEnabled || titleField.templateVars == null)
					titleField.setTextInternal(result);
				else
				{
					if (localization.type == 1) {
						translationKey = result;
						titleField.templateText = result;
					}
					titleField.applyTemplates();
				}
				return true;
			}
		}

		return false;
	}

	@Override
	public void onEnabledChange(boolean value) {
		super.onEnabledChange(value);
		// Disabling stops a running hold repeat; enabling does not restart it.
		if(!value && this.longTouchTween != null) {
			removeTween(this.longTouchTween);
			this.longTouchTween = null;
		}
	}

	public void setDelay(float value)
	{
		this.clickDelay = value;
	}
}
