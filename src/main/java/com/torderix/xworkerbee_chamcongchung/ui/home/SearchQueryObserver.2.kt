package com.torderix.xworkerbee_chamcongchung.ui.home

import com.torderix.xworkerbee_chamcongchung.getQueryTextChangedFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transformLatest

/**
 * Suspends while the query flow stays open; flowOn moves only the upstream search work to
 * Dispatchers.Default, so collecting stays in the caller's context.
 */
suspend fun CoroutineScope.observeSearchQuery(fragment: HomeFragment) {
    // Waits for a 300 ms typing pause, skips repeated text, and cancels any running search once
    // newer text arrives.
    fragment.mSearchTv.getQueryTextChangedFlow()
        .debounce(300)
        .distinctUntilChanged()
        .transformLatest { s ->
            emitAll(
                flow { emit(searchResultBuilder(s)) }
                    // on failure fall back to an empty query result
                    .catch { emitAll(flowOf("")) }
            )
        }
        .flowOn(Dispatchers.Default)
        .collect(SearchResultCollector(fragment))
}
