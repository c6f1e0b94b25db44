/*
 * Small helpers over kotlinx.coroutines. Most are aliases that delegate to createCoroutineScope or
 * withName, and the Job variants return either a scope or only a combined context.
 */
package com.raltalor.purple.android.commons.ktx

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A [CoroutineScope] whose coroutines run on [dispatcher] as children of [job].
 */
fun createCoroutineScope(job: Job, dispatcher: CoroutineDispatcher): CoroutineScope = CoroutineScope(job + dispatcher)

/**
 * Alias of createCoroutineScope with the same arguments.
 */
fun createScope(job: Job, dispatcher: CoroutineDispatcher): CoroutineScope = createCoroutineScope(job, dispatcher)

fun Job.scopeWithDispatcher(dispatcher: CoroutineDispatcher): CoroutineScope = createCoroutineScope(this, dispatcher)

/**
 * Returns a context, not a scope; launch with it or wrap it in CoroutineScope.
 */
fun Job.withDispatcher(dispatcher: CoroutineDispatcher): CoroutineContext = this + dispatcher

/**
 * On plus the right side wins per key, so a context holding its own Job replaces the receiver Job.
 */
fun Job.plusContext(context: CoroutineContext): CoroutineContext = this + context

/** A [CoroutineScope] of the receiver context, its coroutines named [name]. */
fun CoroutineContext.withName(name: String): CoroutineScope = CoroutineScope(this + CoroutineName(name))

fun CoroutineContext.namedScope(name: String): CoroutineScope = withName(name)

/**
 * The new scope reuses this scope's Job, so cancelling either one cancels the other.
 */
fun CoroutineScope.namedScope(name: String): CoroutineScope = coroutineContext.withName(name)

fun CoroutineScope.named(name: String): CoroutineScope = coroutineContext.withName(name)

/**
 * Holds the lock across every suspension in block; Mutex is not reentrant, so locking it again
 * inside block suspends forever.
 */
suspend fun <T> Mutex.runLocked(block: suspend () -> T): T = withLock { block() }
