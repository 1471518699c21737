package compat

/** A lock held while a task runs: a semaphore permit the task releases when it ends. */
typealias ScopedLock = java.util.concurrent.Semaphore
