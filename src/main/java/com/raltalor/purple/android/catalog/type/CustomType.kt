/*
 * Declares the Apollo custom scalar mapping, in which ID is the single entry and maps to
 * kotlin.String.
 */
package com.raltalor.purple.android.catalog.type

import com.apollographql.apollo.api.ScalarType

enum class CustomType : ScalarType {
    ID {
        override fun typeName(): String = "ID"

        override fun className(): String = "kotlin.String"
    },
    /**
     * The semicolon ends the constant list so the abstract members can follow.
     */
    ;

    abstract override fun className(): String

    abstract override fun typeName(): String
}
