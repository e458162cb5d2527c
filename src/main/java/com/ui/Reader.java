/*
 * Reads fields in order from a byte array through one shared position, so records must be read in
 * the sequence they were written. seek jumps to a block through its offset table, and readString
 * resolves indices through stringTable, which must be set first.
 */
package com.ui;

/**
 * Big-endian cursor over the bytes of a .fui package, with the package's string table.
 * Strings in records are 2-byte indices into that table.
 */
public class Reader
{
    /** Index that stands for a null string. */
    static final int NULL_STRING = 65534;
    /** Index that stands for an empty string. */
    static final int EMPTY_STRING = 65533;

    public String[] stringTable;

    private final byte[] data;
    private int position;

    public Reader(byte[] data)
    {
        this.data = data;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * Moves to block {@code block} of the record whose block index table starts at
     * {@code recordStart}. The table holds a block count, a flag telling whether the offsets are
     * shorts or ints, then one offset per block relative to {@code recordStart}. Returns false and
     * leaves the position unchanged when the block is absent (beyond the count, or offset 0).
     */
    public boolean seek(int recordStart, int block)
    {
        int saved = position;
        position = recordStart;
        // Bytes are masked with 0xff to read them unsigned; unmasked, a count of 200 would come
        // out negative.
        int count = data[position++] & 0xff;
        if (block < count)
        {
            boolean shortOffsets = data[position++] == 1;
            int offset;
            if (shortOffsets)
            {
                // With recordStart 100, short offsets and block 2, the offset is read at 102 + 4 =
                // 106; an offset of 40 then moves to 140.
                position += 2 * block;
                offset = readShort();
            }
            else
            {
                position += 4 * block;
                offset = readInt();
            }
            if (offset > 0)
            {
                position = recordStart + offset;
                return true;
            }
        }
        // Restoring the saved position lets callers test for an optional block and keep reading if
        // it is absent.
        position = saved;
        return false;
    }

    public byte readByte()
    {
        return data[position++];
    }

    public boolean readBoolean()
    {
        return data[position++] == 1;
    }

    public short readShort()
    {
        return (short) readUnsignedShort();
    }

    public int readUnsignedShort()
    {
        // Big-endian: the first byte is the high one.
        int value = ((data[position] & 0xff) << 8) | (data[position + 1] & 0xff);
        position += 2;
        return value;
    }

    public int readInt()
    {
        int value = ((data[position] & 0xff) << 24)
                | ((data[position + 1] & 0xff) << 16)
                | ((data[position + 2] & 0xff) << 8)
                | (data[position + 3] & 0xff);
        position += 4;
        return value;
    }

    public float readFloat()
    {
        return Float.intBitsToFloat(readInt());
    }

    /**
     * Reads a 2-byte index into the string table: 65534 gives null, 65533 an empty string.
     */
    public String readString()
    {
        int index = readUnsignedShort();
        if (index == NULL_STRING)
            return null;
        if (index == EMPTY_STRING)
            return "";
        // Any other index is used directly, so it must be below the table's length.
        return stringTable[index];
    }
}
