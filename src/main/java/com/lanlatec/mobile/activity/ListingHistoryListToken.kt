package com.lanlatec.mobile.activity

import app.model.DocumentsItem
import reflect.TypeReference

/**
 * A named subclass keeps the DocumentsItem list type available at runtime.
 */
class ListingHistoryListToken
    internal constructor() : TypeReference<ArrayList<DocumentsItem>>()
