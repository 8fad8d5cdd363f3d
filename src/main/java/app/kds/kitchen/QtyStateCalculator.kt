package app.kds.kitchen

/** Quantities of one dish spread over process states (the split rows). */
object QtyStateCalculator {
    enum class RebackMode { NONE, FULL, PARTIAL }

    data class StateQty(val state: Int, val qty: Int)

    class RebackResult(val mode: RebackMode, val rows: List<StateQty>)

    /** Reverting reBackQty of totalQty from currentState to targetState. */
    @JvmStatic
    fun calculateReback(totalQty: Int, reBackQty: Int, currentState: Int, targetState: Int): RebackResult {
        if (reBackQty <= 0 || totalQty <= 0 || currentState == targetState) return RebackResult(RebackMode.NONE, emptyList())
        if (reBackQty >= totalQty) return RebackResult(RebackMode.FULL, listOf(StateQty(targetState, totalQty)))
        return RebackResult(RebackMode.PARTIAL, listOf(StateQty(currentState, totalQty - reBackQty), StateQty(targetState, reBackQty)))
    }

    /** Moves up to moveQty from the rows in operateState to nextState; rows left empty are dropped. */
    @JvmStatic
    fun redistributeQty(current: List<StateQty>, operateState: Int, moveQty: Int, nextState: Int): List<StateQty> {
        if (moveQty <= 0 || operateState == nextState) return current
        var left = moveQty
        val rows = current.map { row ->
            if (row.state != operateState || left <= 0) return@map row
            val take = minOf(row.qty, left)
            left -= take
            StateQty(row.state, row.qty - take)
        }.toMutableList()
        val moved = moveQty - left
        if (moved == 0) return current
        val target = rows.indexOfFirst { it.state == nextState }
        if (target >= 0) rows[target] = StateQty(nextState, rows[target].qty + moved) else rows.add(StateQty(nextState, moved))
        return rows.filter { it.qty > 0 }
    }
}
