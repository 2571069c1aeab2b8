/*
 * Carries advertise settings through a positional list. The mode and TX power enums are stored as
 * their raw integers and turned back into enums with ofRaw.
 */
package dev.hebei.bluetooth_low_energy_android

data class MyAdvertiseSettingsArgs (
  val modeArgs: MyAdvertiseModeArgs? = null,
  val connectableArgs: Boolean? = null,
  val timeoutArgs: Long? = null,
  val txPowerLevelArgs: MyTXPowerLevelArgs? = null
)
 {
  companion object {
    fun fromList(__pigeon_list: List<Any?>): MyAdvertiseSettingsArgs {
      // A null slot and an unknown code such as 5 both give a null mode.
      val modeArgs: MyAdvertiseModeArgs? = (__pigeon_list[0] as Int?)?.let {
        MyAdvertiseModeArgs.ofRaw(it)
      }
      val connectableArgs = __pigeon_list[1] as Boolean?
      // Small values may arrive as Int and are widened to Long
      val timeoutArgs = __pigeon_list[2].let { if (it is Int) it.toLong() else it as Long? }
      val txPowerLevelArgs: MyTXPowerLevelArgs? = (__pigeon_list[3] as Int?)?.let {
        MyTXPowerLevelArgs.ofRaw(it)
      }
      return MyAdvertiseSettingsArgs(modeArgs, connectableArgs, timeoutArgs, txPowerLevelArgs)
    }
  }
  /**
   * The order here must match the indices that fromList reads.
   */
  fun toList(): List<Any?> {
    return listOf(
      modeArgs?.raw,
      connectableArgs,
      timeoutArgs,
      txPowerLevelArgs?.raw,
    )
  }
}
