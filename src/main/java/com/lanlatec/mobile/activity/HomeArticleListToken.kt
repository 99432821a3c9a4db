package com.lanlatec.mobile.activity

import app.model.DocumentsItem
import reflect.TypeReference

/**
 * Subclassing keeps ArrayList<DocumentsItem> in the superclass signature, despite erasure.
 */
class HomeArticleListToken
    internal constructor() : TypeReference<ArrayList<DocumentsItem>>()
