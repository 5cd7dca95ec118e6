/*
 * Hand-built mutable property reference to MainActivity.gameAdapter. The name, the JVM getter
 * signature and the owning class describe the property, while get and set read and write it on the
 * activity held as receiver. set casts its argument to GameAdapter, so any other type throws.
 */
package com.belbevik.dominoscore

import com.belbevik.dominoscore.support.GameAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class GameAdapterProperty(activity: MainActivity) :
    MutablePropertyReference0(activity) {
    override val name: String get() = "gameAdapter"
    override fun getSignature(): String = "getGameAdapter()Lcom/belbevik/dominoscore/support/GameAdapter;"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(
        MainActivity::class.java)
    override fun get(): Any? {
        return (receiver as MainActivity).gameAdapter
    }

    override fun set(value: Any?)  {
        (receiver as MainActivity).gameAdapter = value as GameAdapter
    }
}
