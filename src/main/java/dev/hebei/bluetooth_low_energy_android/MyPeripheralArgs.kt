/*
 * Wraps a peripheral address and converts it to and from a one-element list, with the address at
 * index 0.
 */
package dev.hebei.bluetooth_low_energy_android

data class MyPeripheralArgs (
  val addressArgs: String
)
{
  companion object {
    fun fromList(__pigeon_list: List<Any?>): MyPeripheralArgs{
      val addressArgs = __pigeon_list[0] as String
      return MyPeripheralArgs(addressArgs)
    }
  }
  fun toList(): List<Any> {
    return listOf(
      addressArgs,
    )
  }
}
