package com.ui;

class GroupData implements Readable
{
    ObjectType type;
    byte flags;
    int left, right;

    @Override
    public void read(Reader reader, int offset)
    {
        type = ObjectType.Group;
        // Reads one byte and then two ints, and this order must match the stored layout. The type
        // is always Group.
        reader.seek(offset, 5);
        flags = reader.readByte();
        left = reader.readInt();
        right = reader.readInt();
    }
}
