package w2

/** A container that keeps its items in insertion order. */
class OrderedContainer(val flag: Boolean) : ArrayList<Any?>()
