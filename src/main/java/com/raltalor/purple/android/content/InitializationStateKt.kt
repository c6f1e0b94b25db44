/*
 * Guards a one-time initialization with a state flow and a mutex: the first caller finding it
 * uninitialized locks and runs the block, while others return or suspend until initialized.
 * Failure resets the state so later calls retry.
 */
@file:JvmName("InitializationStateKt")

package com.raltalor.purple.android.content

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take

import kotlinx.coroutines.sync.Mutex

@OptIn(ExperimentalContracts::class)
internal suspend fun MutableStateFlow<InitializationState>.initialize(
    initMutex: Mutex,
    initBlock: suspend () -> Unit
) {
    contract {
        callsInPlace(initBlock, InvocationKind.AT_MOST_ONCE)
    }
    // Unlocked fast path; the state is checked again after locking, since another caller may have
    // changed it meanwhile.
    when (value) {
        InitializationState.INITIALIZING -> {
            waitForInit()
            return
        }

        InitializationState.INITIALIZED -> {
            return
        }

        InitializationState.UNINITIALIZED -> {
            initMutex.lock()
        }
    }
    try {
        when (value) {
            InitializationState.INITIALIZING -> {
                waitForInit()
            }

            InitializationState.INITIALIZED -> {
                // already initialized by another caller while waiting for the lock
            }

            InitializationState.UNINITIALIZED -> {
                value = InitializationState.INITIALIZING
                try {
                    initBlock.invoke()
                } catch (e: Throwable) {
                    // Resetting lets a later caller retry; callers already waiting stay suspended
                    // until some call succeeds.
                    value = InitializationState.UNINITIALIZED
                    throw e
                }
                value = InitializationState.INITIALIZED
            }
        }
    } finally {
        initMutex.unlock()
    }
}

internal suspend fun MutableStateFlow<InitializationState>.waitForInit() {
    // Suspends until the flow holds INITIALIZED, returning at once if it already does.
    this.filter { it == InitializationState.INITIALIZED }.take(1).collect()
}
