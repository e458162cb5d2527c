/*
 * Fills a group record: it always sets type to Group, seeks to offset 5 from the record start,
 * then reads the layout byte and the two gap ints in that order.
 */
package com.ui;

class GroupData implements PackageRecord
{
    ObjectType type;
    byte layout;
    int lineGap, columnGap;

    @Override
    public void read(Reader reader, int recordStart)
    {
        type = ObjectType.Group;
        reader.seek(recordStart, 5);
        layout = reader.readByte();
        lineGap = reader.readInt();
        columnGap = reader.readInt();
    }
}
