package com.lanlatec.mobile.activity

import app.model.DocumentsItem
import reflect.TypeReference

/**
 * Declared as a subclass so ArrayList<DocumentsItem> is kept in the class signature.
 */
class ListingPopularListToken
    internal constructor() : TypeReference<ArrayList<DocumentsItem>>()
