package com.lanlatec.mobile.activity

import app.model.DocumentsItem
import reflect.TypeReference

/**
 * Carries ArrayList<DocumentsItem> in its supertype, so the element type survives erasure.
 */
class ListingFeaturedListToken
    internal constructor() : TypeReference<ArrayList<DocumentsItem>>()
