package com.raltalor.purple.android.lifecycle

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs [block] while the owner is created (once, cancelled when it is destroyed). */
fun LifecycleOwner.lifecycleLaunchWhenCreated(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.CREATED, block) }

/** Runs [block] each time the owner is started, cancelled when it stops. */
fun LifecycleOwner.lifecycleLaunchWhenStarted(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.STARTED, block) }

/** Runs [block] for a new intent, in the owner's lifecycle. */
fun LifecycleOwner.lifecycleLaunchOnNewIntent(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch(block = block)

/** Runs [block] in the owner's lifecycle. */
fun LifecycleOwner.runWithLifecycle(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch(block = block)

/** Runs [block] in the fragment's lifecycle. */
fun Fragment.launchWithLifecycle(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch(block = block)

/** Runs [block] in the fragment's lifecycle. */
fun Fragment.launchInLifecycle(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch(block = block)

/** Runs [block] in the lifecycle of the fragment's view. */
fun Fragment.launchOnViewLifecycle(block: suspend CoroutineScope.() -> Unit): Job =
    viewLifecycleOwner.lifecycleScope.launch(block = block)
