/*
 * Models a three-part version number whose parts each fit in one byte. Ordering, equality and
 * hashing all go through one packed int.
 */
package o

class b(val b: Int, val c: Int, val d: Int) : Comparable<b> {
    init {
        // Limiting each part to 8 bits keeps the packed fields from overlapping.
        if (b !in (0..255) || c !in (0..255) || d !in (0..255)) {
            throw IllegalArgumentException("Version components are out of range: $b.$c.$d")
        }
    }

    // All three components packed into one int, so ordering is a plain subtraction
    val a: Int = (b shl 16) + (c shl 8) + d

    override fun compareTo(other: b): Int {
        // Packed values stay below 2^24, so this subtraction cannot overflow. For example, 1.3.20
        // packs to 65536 + 768 + 20 = 66324.
        return a - other.a
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is b) return false

        return a == other.a
    }

    override fun hashCode(): Int = a

    override fun toString(): String {
        return "$b.$c.$d"
    }

    companion object {

        @JvmField
        val e = b(1, 3, 20)
    }
}
