/*
 * Holds three byte arrays and converts them to and from a list: fromList reads indexes 0 to 2 and
 * toList writes them in that order.
 */
package dev.hebei.bluetooth_low_energy_android

/**
 * Data-class equals and hashCode compare these ByteArray fields by reference, not by content.
 */
data class MyPeripheralManagerArgs (
  val enableNotificationValue: ByteArray,
  val enableIndicationValue: ByteArray,
  val disableNotificationValue: ByteArray
)
{
  companion object {
    fun fromList(__pigeon_list: List<Any?>): MyPeripheralManagerArgs{
      val enableNotificationValue = __pigeon_list[0] as ByteArray
      val enableIndicationValue = __pigeon_list[1] as ByteArray
      val disableNotificationValue = __pigeon_list[2] as ByteArray
      return MyPeripheralManagerArgs(enableNotificationValue, enableIndicationValue, disableNotificationValue)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      enableNotificationValue,
      enableIndicationValue,
      disableNotificationValue,
    )
  }
}
