package o

/**
 * Error indicating that requested operation is not implemented.
 */
class c_2(message: String = "An operation is not implemented.") : Error(message)
