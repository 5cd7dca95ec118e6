/*
 * Hand-built mutable property reference to MainActivity.playerAdapter. The name, the JVM getter
 * signature and the owning class describe the property, while get and set read and write it on the
 * activity held as receiver. set casts its argument to PlayerAdapter, so any other type throws.
 */
package com.belbevik.dominoscore

import com.belbevik.dominoscore.support.PlayerAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class PlayerAdapterProperty(activity: MainActivity) :
    MutablePropertyReference0(activity) {

    override val name: String get() = "playerAdapter"
    override fun getSignature(): String = "getPlayerAdapter()Lcom/belbevik/dominoscore/support/PlayerAdapter;"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    override fun get(): Any? {
        return (receiver as MainActivity).playerAdapter
    }

    override fun set(value: Any?)  {
        (receiver as MainActivity).playerAdapter = value as PlayerAdapter
    }
}
