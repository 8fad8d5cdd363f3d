/*
 * Holds a single integer type value, with an empty companion object.
 */
package app.kds2

class TypeCode(val type: Int) {

    companion object
}
