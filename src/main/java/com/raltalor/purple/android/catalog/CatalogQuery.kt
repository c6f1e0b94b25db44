package com.raltalor.purple.android.catalog

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectType
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonNumber
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.json.writeArray
import com.apollographql.apollo3.api.json.writeObject
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonSerializer
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * An operation of the catalog's GraphQL API. Each query is a data class whose properties are the operation's
 * variables: the operation is named after the class (`PublicationsQuery` → `Publications`), its root field after the
 * operation (`publications`), and the document declares the variables and passes them all to the root field.
 * Variables that are [Optional.Absent] are left out of the request. The answer stays JSON-shaped: [Data].
 */
abstract class CatalogQuery : Query<Query.Data> {

    /**
     * The data of an answer: its root field by name, as JSON values (maps, lists, strings, numbers, booleans, null).
     */
    data class Data(val json: Map<String, Any?>) : Query.Data

    private val variables
        get() = javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }

    override fun name(): String = javaClass.simpleName.removeSuffix("Query")

    override fun id(): String = name()

    override fun document(): String {
        val declarations = variables.joinToString { "\$${it.name}: ${graphQLType(it.genericType)}" }
        val arguments = variables.joinToString { "${it.name}: \$${it.name}" }
        return "query ${name()}($declarations) { ${name().replaceFirstChar { it.lowercase() }}($arguments) }"
    }

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        gson.toJsonTree(this).asJsonObject.entrySet().forEach { (name, value) ->
            writer.name(name)
            writer.write(value)
        }
    }

    override fun adapter(): Adapter<Query.Data> = DataAdapter

    override fun rootField(): CompiledField = CompiledField.Builder("data", ObjectType.Builder("Query").build()).build()

    private object DataAdapter : Adapter<Query.Data> {
        @Suppress("UNCHECKED_CAST")
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Query.Data =
            Data(AnyAdapter.fromJson(reader, customScalarAdapters) as Map<String, Any?>)

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Query.Data) =
            AnyAdapter.toJson(writer, customScalarAdapters, (value as Data).json)
    }

    private companion object {
        /** Serializes the variables: [Optional.Absent] as null, which the tree leaves out. */
        val gson = GsonBuilder()
            .registerTypeHierarchyAdapter(Optional::class.java, JsonSerializer<Optional<*>> { optional, _, context ->
                optional.getOrNull()?.let { context.serialize(it) } ?: JsonNull.INSTANCE
            })
            .create()

        /** The GraphQL type of a variable of Java type [type]: an [Optional] one is nullable. */
        fun graphQLType(type: Type): String = when {
            type is WildcardType -> graphQLType(type.upperBounds[0])
            type is ParameterizedType && type.rawType == Optional::class.java -> graphQLType(type.actualTypeArguments[0]).removeSuffix("!")
            type is ParameterizedType && type.rawType == List::class.java -> "[${graphQLType(type.actualTypeArguments[0])}]!"
            type == String::class.java -> "String!"
            type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> "Int!"
            type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> "Boolean!"
            else -> "${(type as Class<*>).simpleName}!"
        }

        fun JsonWriter.write(element: JsonElement) {
            when {
                element.isJsonObject -> writeObject { element.asJsonObject.entrySet().forEach { (key, field) -> name(key); write(field) } }
                element.isJsonArray -> writeArray { element.asJsonArray.forEach { write(it) } }
                element.isJsonNull -> nullValue()
                element.asJsonPrimitive.isBoolean -> value(element.asBoolean)
                element.asJsonPrimitive.isNumber -> value(JsonNumber(element.asString))
                else -> value(element.asString)
            }
        }
    }
}
