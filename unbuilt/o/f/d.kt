package o.f

import o.h.c_2

/**
 * An iterator over a sequence of values of type `Int`.
 */
abstract class d : MutableIterator<Int> {
    // Steps the progression iterator, the only subclass
    override fun next(): Int {
        // Any other subclass fails here with ClassCastException.
        val progression = this as c_2
        val value = progression.c
        // Once c equals a, that value is returned only while b is set; b is then cleared, so the
        // next call throws.
        if (value == progression.a) {
            if (!progression.b) {
                throw NoSuchElementException()
            }
            progression.b = false
        } else {
            progression.c = progression.d + value
        }
        return value
    }

    final override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
