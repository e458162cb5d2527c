package com.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class StringCodecTest
{
    @Test
    void encryptThenDecryptGivesTheTextBack()
    {
        for (String text : new String[] { "", "a", "{\"gold\":12345}", "飞机币 1.2345 万" })
        {
            String encrypted = StringCodec.encrypt(text);
            // The stored form hides the text: its base64 payload is not the plain UTF-8.
            assertNotEquals(text, StringCodec.decodeBase64(encrypted));
            assertEquals(text, StringCodec.decrypt(encrypted));
        }
    }
}
