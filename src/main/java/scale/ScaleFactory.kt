package scale

import app.kds.KdsSettings

/** Makes the electronic scale of the stored scale type. */
object ScaleFactory {
    /** No scale for type 0 (none). */
    @JvmStatic
    fun create(): Scale? = KdsSettings.getScaleType().takeIf { it != 0 }?.let { Scale(it) }
}
