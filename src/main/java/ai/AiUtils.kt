package ai

/** The AI dish-recognition service of this build. */
object AiUtils {
    /** No AI engine is part of this build, so the service is never available. */
    @JvmStatic
    fun isAiServiceAvailable(): Boolean = false
}
