package scale

import cn.valririo.www.hardware.electronic_scale.ElectronicScale
import device.ScaleManager

/** Makes the electronic scale of the stored scale type. */
object ScaleFactory {
    /** No scale for type 0 (none). */
    @JvmStatic
    fun create(): ElectronicScale? = ScaleManager.getScale()
}
