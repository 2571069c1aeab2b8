/*
 * Pins the list form of these argument classes. fromList reads fields by index, and toList writes
 * the same instances back in the same order. ofRaw maps a raw enum number and gives null for a
 * number it does not know.
 */
package dev.hebei.bluetooth_low_energy_android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ArgsTest {
    @Test
    fun argumentsDecodeAndEncodeTheirLists() {
        assertEquals(listOf("C0:FF:EE:00:11:22"), MyPeripheralArgs.fromList(listOf("C0:FF:EE:00:11:22")).toList())

        val values = listOf(byteArrayOf(1, 0), byteArrayOf(2, 0), byteArrayOf(0, 0))
        val manager = MyPeripheralManagerArgs.fromList(values)
        assertSame(values[1], manager.enableIndicationValue)
        manager.toList().forEachIndexed { index, value -> assertSame(values[index], value) }

        assertEquals(MyAdvertiseModeArgs.LOW_LATENCY, MyAdvertiseModeArgs.ofRaw(2))
        assertNull(MyAdvertiseModeArgs.ofRaw(3))
    }
}
