/*
 * Gson type token that keeps the ArrayList<DocumentsItem> element type, so JSON lists can be
 * deserialized despite erasure.
 */
package com.lanlatec.mobile.activity

import app.model.DocumentsItem
import com.google.gson.reflect.TypeToken

class ListingArticleListToken
    internal constructor() : TypeToken<ArrayList<DocumentsItem>>()
