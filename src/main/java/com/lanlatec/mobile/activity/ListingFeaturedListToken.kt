package com.lanlatec.mobile.activity

import app.model.DocumentsItem
import com.google.gson.reflect.TypeToken as TypeReference

/**
 * Carries ArrayList<DocumentsItem> in its supertype, so the element type survives erasure.
 */
class ListingFeaturedListToken
    internal constructor() : TypeReference<ArrayList<DocumentsItem>>()
