package com.dortetro.apps.alarm.util

class Optional<T> private constructor(private val value: T?) {
    fun get(): T = value ?: throw NoSuchElementException("No value present")

    companion object {
        @JvmStatic
        fun <T> of(value: T): Optional<T> = Optional(value)
    }
}
