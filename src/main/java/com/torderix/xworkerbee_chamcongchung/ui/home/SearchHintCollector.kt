/*
 * Each emitted search text resets the fragment's selected employee and swaps the detail view for
 * the list.
 */
package com.torderix.xworkerbee_chamcongchung.ui.home

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class SearchHintCollector(private val parent: SearchHintObserver) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        parent.fragment.mCurrentEmployeeModel = null
        parent.fragment.showViewListEmployee()
        parent.fragment.hideViewEmployeeDetail()
        Timber.e(value)
        // Empty text drops search focus; any other text blanks the hint.
        if (value.isEmpty()) {
            parent.fragment.clearFocusEdtSearch()
        } else {
            parent.fragment.mSearchTv.hint = ""
        }
    }
}
