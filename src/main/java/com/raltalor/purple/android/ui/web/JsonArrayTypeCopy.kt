package com.raltalor.purple.android.ui.web

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

/**
 * Helper class to parse JSON array types.
 */
class JsonArrayTypeCopy : TypeToken<ArrayList<Any>>()
