package com.lanlatec.mobile.activity

import app.model.DocumentsItem
import com.google.gson.reflect.TypeToken as TypeReference

/**
 * A named subclass keeps the DocumentsItem list type available at runtime.
 */
class ListingHistoryListToken
    internal constructor() : TypeReference<ArrayList<DocumentsItem>>()
