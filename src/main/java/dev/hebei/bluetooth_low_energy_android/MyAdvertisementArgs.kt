/*
 * Moves an advertisement's fields to and from a four-slot positional list, with fromList reading
 * indices 0 to 3 in the same order that toList writes them.
 */
package dev.hebei.bluetooth_low_energy_android

data class MyAdvertisementArgs (
  val nameArgs: String? = null,
  val serviceUUIDsArgs: List<String?>,
  val serviceDataArgs: Map<String?, ByteArray?>,
  val manufacturerSpecificDataArgs: List<MyManufacturerSpecificDataArgs?>
)
 {
  companion object {
    /**
     * Only nameArgs may be null; slots 1 to 3 must be present, because their non-null casts throw
     * on null.
     */
    fun fromList(__pigeon_list: List<Any?>): MyAdvertisementArgs {
      val nameArgs = __pigeon_list[0] as String?
      val serviceUUIDsArgs = __pigeon_list[1] as List<String?>
      val serviceDataArgs = __pigeon_list[2] as Map<String?, ByteArray?>
      val manufacturerSpecificDataArgs = __pigeon_list[3] as List<MyManufacturerSpecificDataArgs?>
      return MyAdvertisementArgs(nameArgs, serviceUUIDsArgs, serviceDataArgs, manufacturerSpecificDataArgs)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      nameArgs,
      serviceUUIDsArgs,
      serviceDataArgs,
      manufacturerSpecificDataArgs,
    )
  }
}
