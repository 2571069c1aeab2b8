/*
 * Converts advertising data between this record and a five-slot positional list. fromList reads
 * the slots by index and casts each one, and toList writes the fields back in that same order, so
 * the two methods must stay in step.
 */
package dev.hebei.bluetooth_low_energy_android

data class MyAdvertiseDataArgs (
  val includeDeviceNameArgs: Boolean? = null,
  val includeTXPowerLevelArgs: Boolean? = null,
  val serviceUUIDsArgs: List<String?>,
  val serviceDataArgs: Map<String?, ByteArray?>,
  val manufacturerSpecificDataArgs: List<MyManufacturerSpecificDataArgs?>
)
 {
  companion object {
    /**
     * A list shorter than five items throws. Slots 2 to 4 are cast without checking their element
     * types, so a wrong element type fails only when that element is later read.
     */
    fun fromList(__pigeon_list: List<Any?>): MyAdvertiseDataArgs {
      val includeDeviceNameArgs = __pigeon_list[0] as Boolean?
      val includeTXPowerLevelArgs = __pigeon_list[1] as Boolean?
      val serviceUUIDsArgs = __pigeon_list[2] as List<String?>
      val serviceDataArgs = __pigeon_list[3] as Map<String?, ByteArray?>
      val manufacturerSpecificDataArgs = __pigeon_list[4] as List<MyManufacturerSpecificDataArgs?>
      return MyAdvertiseDataArgs(includeDeviceNameArgs, includeTXPowerLevelArgs, serviceUUIDsArgs, serviceDataArgs, manufacturerSpecificDataArgs)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      includeDeviceNameArgs,
      includeTXPowerLevelArgs,
      serviceUUIDsArgs,
      serviceDataArgs,
      manufacturerSpecificDataArgs,
    )
  }
}
