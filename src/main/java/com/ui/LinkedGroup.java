/*
 * Moves a set of sibling actors together with this group. applyState records the group's laid-out
 * position as an anchor. onChildAdded records the group's index in its parent on the first add.
 * onReadData then collects the parent's children whose groupIndex equals that index, keeping their
 * positions as offsets. updateLinks moves each linked child by the group's shift from its anchor,
 * and setVisible passes visibility on through groupVisible.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

 public class LinkedGroup extends Actor
{
    static class LinkedChild
    {
        Actor child;
        float offsetX;
        float offsetY;
    }

    private float anchorX;
    private float anchorY;
    private int linkIndex = -1;
    Array<LinkedChild> links = null;

    @Override
    void applyState(Setup setup)
    {
        super.applyState(setup);

        this.anchorX = setup.x;
        this.anchorY = setup.y;
    }

    @Override
    public void onChildAdded(Actor parent)
    {
        // Only the first add counts, so linkIndex is this group's index as the last child at that
        // moment.
        if (linkIndex == -1)
            linkIndex = parent.children.size-1;
    }

    @Override
    public void onReadData(JsonValue jv) {
        // With no recorded index, no links are built and the group moves nothing.
        if(linkIndex != -1) {
            links = new Array<LinkedChild>(LinkedChild.class);
            for (int i = 0; i < parent.children.size; i++) {
                Actor child = parent.children.items[i];
                if (linkIndex != child.groupIndex)
                    continue;
                LinkedChild link = new LinkedChild();
                link.child = child;
                link.offsetX = child.getX();
                link.offsetY = child.getY();
                links.add(link);
            }
        }
    }

    @Override
    protected void onInit()
    {
        super.onInit();
    }

    @Override
    protected void refresh() {}

    @Override
    protected void onRemove()
    {
        super.onRemove();
        links = null;
    }

    @Override
    public void setVisible(boolean value)
    {
        // Linked children are only told when visibility actually changes.
        if (visible != value)
        {
            super.setVisible(value);

            if (links != null)
            {
                for (int i = 0; i < links.size; i++)
                {
                    LinkedChild link = links.items[i];
                    link.child.groupVisible = value;
                }
            }
        }
    }

    @Override
    public void updateLinks()
    {
        super.updateLinks();
        if (links != null)
        {
            for (int i = 0; i < links.size; i++)
            {
                LinkedChild link = links.items[i];
                // With anchor (100, 50) and group now at (120, 40), a child with offset (30, 70)
                // goes to (50, 60).
                float deltaX = getX() - anchorX;
                float deltaY = getY() - anchorY;

                link.child.setPosition(link.offsetX + deltaX, link.offsetY + deltaY);
            }
        }
    }
}
