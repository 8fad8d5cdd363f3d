package driver

/** A scale driver: set up, started and stopped with the display service. */
interface ScaleDriver {
    fun init()
    fun start()
    fun stop()
}

/** The driver used when no scale is attached: it does nothing. */
class NoOpScaleDriver : ScaleDriver {
    override fun init() {}
    override fun start() {}
    override fun stop() {}
}
