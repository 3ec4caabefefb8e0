package com.galdara.boltahai.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldEditorTest {

    // A picked contact becomes the number the recharge form checks: domestic numbers 10 digits,
    // international ones without their country code or trunk zero.
    @Test
    public void normalizesPickedNumbers() {
        assertEquals("9876543210", FieldEditor.normalize("+91 98765-43210", ""));
        assertEquals("9876543210", FieldEditor.normalize("098765 43210", ""));
        assertEquals("7700900123", FieldEditor.normalize("+44 7700 900123", "+44"));
        assertEquals("7700900123", FieldEditor.normalize("07700 900123", "+44"));
    }
}
