/*
 * Screen-level actor that keeps at most one open dialog per dialog class, advances its own
 * scheduler on each update and answers the back or escape key. Dialogs are created on demand by
 * obtain, added as children, opened and sorted, then dropped from the map when they close.
 * handleBack looks at the dialog with the highest sorting order to decide whether the key is
 * consumed.
 */
package com.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

import java.lang.reflect.Constructor;
import java.util.Iterator;

public class Stage extends Actor {
    protected OrderedMap<String, Dialog> dialogs;
    public Scheduler scheduler = new Scheduler();
    private UiRoot.KeyListener backListener;

    @Override
    protected void onShow() {
        super.onShow();
        refreshChildren();
    }

    /**
     * Returns the open dialog of clazz, creating it if absent; an existing dialog is returned as
     * is and args are not reapplied. If neither the public nor the declared no-argument
     * constructor works, the errors are printed and null is returned. The child list is sorted
     * right away and sortDirty cleared so draw order is correct at once.
     */
    public <T> T obtain(Class clazz, Object... args) {
        if (dialogs == null)
            dialogs = new OrderedMap<>();
        String name = clazz.getName();
        Dialog w = dialogs.get(name);
        if (w == null) {
            try {
                w = (Dialog) clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // fall back to a non-public no-argument constructor
                    Constructor declaredConstructor = clazz.getDeclaredConstructor();
                    declaredConstructor.setAccessible(true);
                    w = (Dialog) declaredConstructor.newInstance();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (w != null) {
                addChild(w);
                if (args != null)
                    w.setArgs(args);
                w.open();
                sortDirty = false;
                children.sort(childComparator);
                app.dialogOrder.changed = true;
                w.addCloseListener(dialog -> removeByName(name, dialog));
                dialogs.put(name, w);
            }
        }
        return (T) w;
    }

    private void removeByName(String name, Dialog dialog) {
        dialogs.remove(name);
    }

    @Override
    public void update(float delta) {
        scheduler.update(delta);
    }

    protected boolean handleBack() {
        boolean backHandled = false;
        if (dialogs != null && isBackEnabled()) {
            Dialog topWindow = null;
            Iterator<ObjectMap.Entry<String, Dialog>> iterator = dialogs.iterator();

            while (iterator.hasNext()) {
                ObjectMap.Entry<String, Dialog> entry = iterator.next();
                // The <= lets a later entry win ties: with two dialogs both at order 2, the one
                // inserted later counts as the top.
                if (topWindow == null || topWindow.getSortingOrder() <= entry.value.getSortingOrder())
                    topWindow = entry.value;
            }
            if (topWindow != null && topWindow.isModal())
                backHandled = true;
        }

        if(!backHandled && isBackEnabled() && (dialogs == null || dialogs.isEmpty()) && isExitAllowed())
            backHandled = true;
        // On desktop the key is always reported unhandled.
        return Gdx.app.getType() == Application.ApplicationType.Desktop ? false : backHandled;
    }

    protected void registerBackKey() {
        backListener = app.addKeyListener((int keycode) -> isBackKey(keycode));
    }

    // the Android back key, or escape
    private boolean isBackKey(int keycode) {
        if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
            return handleBack();
        }
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (backListener != null)
            app.removeKeyListener(backListener);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Subclasses override these hooks; with the default of no exit, back is only consumed by a
     * modal top dialog.
     */
    protected boolean isBackEnabled() {
        return true;
    }
    protected boolean isExitAllowed() {
        return false;
    }
}
