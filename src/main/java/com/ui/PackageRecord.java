package com.ui;

/**
 * A record of a .fui package that fills itself from a {@link Reader}.
 */
public interface PackageRecord
{
    /**
     * @param recordStart position of the record's block index table in the reader
     */
    void read(Reader reader, int recordStart);
}
