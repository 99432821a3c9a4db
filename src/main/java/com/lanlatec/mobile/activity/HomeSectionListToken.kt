/*
 * Gson type token that keeps the ArrayList<ArticleItem> element type, so JSON lists can be
 * deserialized despite erasure.
 */
package com.lanlatec.mobile.activity

import app.model.ArticleItem
import com.google.gson.reflect.TypeToken

class HomeSectionListToken
    internal constructor() : TypeToken<ArrayList<ArticleItem>>()
