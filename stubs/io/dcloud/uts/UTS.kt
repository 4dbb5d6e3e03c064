/*
 * Stand-in for the uni-app runtime's UTS types (io.dcloud.uts), which no registry serves: only the
 * members that this project calls, written from their callers.
 */
package io.dcloud.uts

annotation class JsonNotNull

open class UTSObject

open class UTSJSONObject : UTSObject()

/** A JS array: a list whose length is a Number. */
open class UTSArray<E> : ArrayList<E>() {
    val length: Number
        get() = size

    fun push(vararg items: E): Number {
        addAll(items)
        return length
    }
}

fun <E> utsArrayOf(vararg items: E): UTSArray<E> = UTSArray<E>().apply { addAll(items) }

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

object console {
    fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}

/** The runtime's wrapper of a JS function; the host implements invoke. */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?)
}
