/*
 * Produces pseudo-random ints by shifting five state words each call, mixing the oldest word into
 * the newest, and then adding a counter that grows by a fixed step. Construction checks the state
 * and discards the first 64 outputs.
 */
package random

import java.io.Serializable

/**
 * Xorwow pseudo-random number generator.
 */
internal class XorWowRandom(
    private var x: Int,
    private var y: Int,
    private var z: Int,
    private var w: Int,
    private var v: Int,
    private var addend: Int,
) : Random2(), Serializable {

    /**
     * A zero seed1 still gives v = -1, so this path always passes the non-zero check.
     */
    constructor(seed1: Int, seed2: Int) :
        this(seed1, seed2, 0, 0, seed1.inv(), (seed1 shl 10) xor (seed2 ushr 4))

    init {
        require(x or y or z or w or v != 0) { "Initial state must have at least one non-zero element." }
        for (i in 0 until 64) nextInt()
    }

    public override fun nextBits(bitCount: Int): Int = RandomBits.takeBits(nextInt(), bitCount)

    public override fun nextInt(): Int {
        var t = x
        t = t xor (t ushr 2)
        x = y
        y = z
        z = w
        val v0 = v
        w = v0
        t = t xor (t shl 1) xor v0 xor (v0 shl 4)
        v = t
        addend += 362437
        return t + addend
    }

    companion object {
        private const val serialVersionUID: Long = 0L
    }
}
