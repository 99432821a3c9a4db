package com.lanlatec.mobile.activity

import app.model.DocumentsItem
import com.google.gson.reflect.TypeToken as TypeReference

/**
 * The internal constructor limits creation to this module; the type argument survives erasure.
 */
class ListingSavedListToken
    internal constructor() : TypeReference<ArrayList<DocumentsItem>>()
