/*
 * An immutable, serializable pair of two values with structural equality and hashing that accepts
 * nulls.
 */
package o

import java.io.Serializable

class d<out A, out B>(
    public val a: A,
    public val b: B
) : Serializable {

    override fun toString(): String = "($a, $b)"
    override fun equals(other: Any?):Boolean {
       return this === other || other is d<*, *> && a == other.a && b == other.b
    }
    /**
     * Null parts hash as 0, so a pair of two nulls hashes to 0.
     */
    override fun hashCode(): Int = (a?.hashCode() ?: 0) * 31 + (b?.hashCode() ?: 0)
}
