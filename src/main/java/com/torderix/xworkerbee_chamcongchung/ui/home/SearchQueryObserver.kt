/*
 * Turns text changes in the fragment's search field into a filtered employee list. Both pipelines
 * debounce by 300 ms, drop repeated text, let transformLatest cancel work for a superseded query,
 * run upstream on Dispatchers.Default, and pass each surviving query to SearchResultCollector.
 */
package com.torderix.xworkerbee_chamcongchung.ui.home

import android.view.View
import com.torderix.xworkerbee_chamcongchung.getQueryTextChangeStateFlow
import com.torderix.xworkerbee_chamcongchung.getQueryTextChangedFlow
import com.torderix.xworkerbee_chamcongchung.models.EmployeeModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transformLatest
import timber.log.Timber
import java.util.Locale

@OptIn(FlowPreview::class)
internal class SearchQueryObserver(
    private val fragment: HomeFragment
) {
    /**
     * With the 300 ms debounce plus the inner 500 ms wait, a query reaches the collector about 800
     * ms after the last keystroke; newer text arriving during the wait cancels the pending emit.
     */
    suspend fun observe() {
        fragment.mSearchTv.getQueryTextChangeStateFlow()
            .debounce(300)
            .distinctUntilChanged()
            .transformLatest { query ->
                flow {
                    // A failure here yields an empty query, which the collector treats like
                    // cleared text.
                    delay(500)
                    emit(query)
                }.catch {
                    // On error, fall back to an empty query
                    emitAll(flowOf(""))
                }.collect(this)
            }
            .flowOn(Dispatchers.Default)
            .collect(SearchResultCollector(fragment))
    }
}

/**
 * Shows the employees whose login name, name or code contains the query; empty text clears the
 * list and shows the note.
 */
internal class SearchResultCollector(
    private val fragment: HomeFragment
) : FlowCollector<String> {
    /**
     * Each query first resets the selection and swaps detail for list, then rebuilds the adapter's
     * data.
     */
    override suspend fun emit(query: String) {
        fragment.mCurrentEmployeeModel = null
        fragment.showViewListEmployee()
        fragment.hideViewEmployeeDetail()
        Timber.e(query)
        if (query.isEmpty()) {
            fragment.mNoteSearchTv.visibility = View.VISIBLE
            fragment.mEmployeeAdapter.data.clear()
            fragment.mEmployeeAdapter.notifyDataSetChanged()
        } else {
            val dataSearch: MutableList<EmployeeModel> =
                ArrayList()
            for (model in fragment.mDataEmployee) {
                // Case-insensitive: both sides are uppercased with Locale.ROOT, so query "an"
                // matches hoTen "Tran Van" since "TRAN VAN" contains "AN". One matching field of
                // the three is enough, and each model is added at most once.
                if ((model.tenDangNhap.uppercase(Locale.ROOT)
                        .contains(query.uppercase(Locale.ROOT)) || model.hoTen.uppercase(
                        Locale.ROOT
                    ).contains(query.uppercase(Locale.ROOT) ))
                    || model.maNhanVien.uppercase(Locale.ROOT)
                        .contains(query.uppercase(Locale.ROOT))
                ) {
                    dataSearch.add(model)
                }
            }
            // When nothing matches, the list empties and the note shows, as for an empty query.
            fragment.mNoteSearchTv.visibility = if (dataSearch.isEmpty()) View.VISIBLE else View.INVISIBLE
            // Refilling the adapter's own list keeps only this query's matches, in mDataEmployee
            // order.
            fragment.mEmployeeAdapter.data.clear()
            fragment.mEmployeeAdapter.data.addAll(dataSearch)
            fragment.mEmployeeAdapter.notifyDataSetChanged()
        }
    }
}

/**
 * Same pipeline as observe over the changed-text flow, without the 500 ms wait; a failure falls
 * back to an empty query.
 */
suspend fun CoroutineScope.observeSearchQuery(fragment: HomeFragment) {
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

/**
 * The query that a text change searches for.
 */
internal fun searchResultBuilder(text: String): String = text
