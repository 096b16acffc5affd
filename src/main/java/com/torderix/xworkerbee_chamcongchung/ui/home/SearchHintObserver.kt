package com.torderix.xworkerbee_chamcongchung.ui.home

/**
 * The fragment whose search field SearchHintCollector updates.
 */
internal class SearchHintObserver(val fragment: HomeFragment)
