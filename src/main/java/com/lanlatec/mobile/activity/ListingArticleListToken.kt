package com.lanlatec.mobile.activity

import app.model.DocumentsItem
import reflect.TypeReference

/**
 * The subclass keeps ArrayList<DocumentsItem> readable at runtime despite erasure.
 */
class ListingArticleListToken
    internal constructor() : TypeReference<ArrayList<DocumentsItem>>()
