/*
 * Waits 500 ms, then emits the stored query to whichever collector it is given.
 */
package com.torderix.xworkerbee_chamcongchung.ui.home

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class DelayedSearchQuery(private val query: String) {
    suspend fun emitAfterDelay(collector: FlowCollector<String>) {
        delay(500)
        collector.emit(query)
    }
}
