/*
 * Holds a service description (id, UUID, primary flag, nested services and characteristics) and
 * converts it to and from a positional list: fromList reads indexes 0 to 4 and toList writes them
 * in the same order, so both sides must stay aligned.
 */
package dev.hebei.bluetooth_low_energy_android

data class MyMutableGATTServiceArgs (
  val hashCodeArgs: Long,
  val uuidArgs: String,
  val isPrimaryArgs: Boolean,
  val includedServicesArgs: List<MyMutableGATTServiceArgs>,
  val characteristicsArgs: List<MyMutableGATTCharacteristicArgs>
)
{
  companion object {
    fun fromList(__pigeon_list: List<Any?>): MyMutableGATTServiceArgs{
      // The value may arrive as an Int as well as a Long
      val hashCodeArgs = __pigeon_list[0].let { if (it is Int) it.toLong() else it as Long }
      val uuidArgs = __pigeon_list[1] as String
      val isPrimaryArgs = __pigeon_list[2] as Boolean
      // These generic casts are unchecked, so a list with wrong element types fails only when an
      // element is later used.
      val includedServicesArgs = __pigeon_list[3] as List<MyMutableGATTServiceArgs>
      val characteristicsArgs = __pigeon_list[4] as List<MyMutableGATTCharacteristicArgs>
      return MyMutableGATTServiceArgs(hashCodeArgs, uuidArgs, isPrimaryArgs, includedServicesArgs, characteristicsArgs)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      hashCodeArgs,
      uuidArgs,
      isPrimaryArgs,
      includedServicesArgs,
      characteristicsArgs,
    )
  }
}
