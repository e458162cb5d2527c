package com.ui;

import com.badlogic.gdx.utils.Array;

/**
 * Base for per-page gears. controllerIndex and pageCount are copied from the data, and apply does
 * nothing by default.
 */
class GearController {

    final int controllerIndex;
    final int pageCount;

    GearController(GearData data) {
        controllerIndex = data.controllerIndex;
        pageCount = data.pageCount;
    }

    void apply(Actor actor, Actor parent, int pageIndex, boolean shouldTween) {

    }

    void applyConstraint(Constraint constraint) {

    }

    /**
     * Builds the controller for the gear's type from the owner's current state and adds it to
     * owner.gears. The parent's ControllerGroup applies it (Actor.applyGears) when the controller
     * at controllerIndex changes page. Animation gears have no controller and give null.
     */
    static GearController attach(Actor owner, GearData data) {
        GearController gear;
        switch (data.type) {
            case Display: gear = new DisplayGearController(data, owner); break;
            case XY: gear = new XYGearController(data, owner); break;
            case Size: gear = new SizeGearController(data, owner); break;
            case Look: gear = new LookGearController(data, owner); break;
            case Color: gear = new ColorGearController(data, owner); break;
            case Text: gear = new TextGearController(data, owner); break;
            case Icon: gear = new IconGearController(data, owner); break;
            default: return null;
        }
        if (owner.gears == null)
            owner.gears = new Array<>(GearController.class);
        owner.gears.add(gear);
        return gear;
    }
}
