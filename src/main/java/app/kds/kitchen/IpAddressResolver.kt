/*
 * Turns typed text into a dotted IPv4 address, or null when it is unusable. Text containing a dot
 * must be a full four-octet address. Anything else is taken as the last octet and joined to the
 * first three octets of localIp.
 */
package app.kds.kitchen

object IpAddressResolver {
    private val octetRange = 0..255
    private val hostRange = 1..254

    fun resolve(rawInput: String, localIp: String): String? {
        val input = rawInput.trim()
        if (input.isEmpty()) return null
        return if (input.contains(".")) {
            validateHostIp(input)
        } else {
            combineWithLocalPrefix(input, localIp)
        }
    }

    private fun validateHostIp(input: String): String? {
        val parts = parseOctets(input) ?: return null
        val host = parts.first()
        val last = parts.last()
        return if (host in hostRange && last in hostRange) {
            parts.joinToString(".")
        } else {
            null
        }
    }

    private fun parseOctets(input: String): List<Int>? {
        val parts = input.trim().split(".")
        if (parts.size != 4) return null
        val octets = parts.map { parseHostOctet(it) ?: return null }
        if (octets.any { it !in octetRange }) return null
        return octets
    }

    private fun combineWithLocalPrefix(input: String, localIp: String): String? {
        val last = parseHostOctet(input) ?: return null
        if (last !in hostRange) return null
        val parts = parseOctets(localIp) ?: return null
        return "${parts[0]}.${parts[1]}.${parts[2]}.$last"
    }

    private fun parseHostOctet(input: String): Int? {
        val trimmed = input.trim()
        if (trimmed.isEmpty()) return null
        if (!trimmed.all { it in '0'..'9' }) return null
        return trimmed.toIntOrNull()
    }
}
