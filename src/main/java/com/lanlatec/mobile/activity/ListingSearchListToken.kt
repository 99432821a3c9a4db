package com.lanlatec.mobile.activity

import app.model.DocumentsItem
import reflect.TypeReference

/**
 * Same list type as the other Listing tokens; the subclass preserves it past erasure.
 */
class ListingSearchListToken
    internal constructor() : TypeReference<ArrayList<DocumentsItem>>()
