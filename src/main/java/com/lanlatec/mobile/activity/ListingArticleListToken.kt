package com.lanlatec.mobile.activity

import app.model.DocumentsItem
import com.google.gson.reflect.TypeToken as TypeReference

/**
 * The subclass keeps ArrayList<DocumentsItem> readable at runtime despite erasure.
 */
class ListingArticleListToken
    internal constructor() : TypeReference<ArrayList<DocumentsItem>>()
