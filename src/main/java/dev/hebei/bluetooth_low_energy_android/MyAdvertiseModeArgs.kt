/*
 * Maps advertise modes to the integer codes 0 to 2, and ofRaw returns null for any other code.
 */
package dev.hebei.bluetooth_low_energy_android

enum class MyAdvertiseModeArgs(val raw: Int) {
  LOW_POWER(0),
  BALANCED(1),
  LOW_LATENCY(2);

  companion object {
    fun ofRaw(raw: Int): MyAdvertiseModeArgs? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
