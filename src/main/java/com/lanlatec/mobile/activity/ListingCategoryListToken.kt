package com.lanlatec.mobile.activity

import app.model.ArticleItem
import com.google.gson.reflect.TypeToken as TypeReference

/**
 * The supertype argument ArrayList<ArticleItem> survives erasure because it is declared here.
 */
class ListingCategoryListToken
    internal constructor() : TypeReference<ArrayList<ArticleItem>>()
