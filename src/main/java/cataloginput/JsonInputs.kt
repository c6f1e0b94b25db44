package cataloginput

/**
 * A GraphQL input object that the catalog API takes as its caller gives it (filters, sorts, receipts, options): a JSON
 * object of its fields, as a web page sends it. It is sent as that object.
 */
abstract class JsonInput(fields: Map<String, Any?>) : Map<String, Any?> by fields

class CollectionFilter(fields: Map<String, Any?>) : JsonInput(fields)

class CollectionSort(fields: Map<String, Any?>) : JsonInput(fields)

class ConsumeOptions(fields: Map<String, Any?>) : JsonInput(fields)

class ContentFilter(fields: Map<String, Any?>) : JsonInput(fields)

class ContentSort(fields: Map<String, Any?>) : JsonInput(fields)

class MenuFilter(fields: Map<String, Any?>) : JsonInput(fields)

class PageSort(fields: Map<String, Any?>) : JsonInput(fields)

class ProductFilter(fields: Map<String, Any?>) : JsonInput(fields)

class PropertyFilter(fields: Map<String, Any?>) : JsonInput(fields)

class PublicationFilter(fields: Map<String, Any?>) : JsonInput(fields)

class PublicationSort(fields: Map<String, Any?>) : JsonInput(fields)

class Receipt(fields: Map<String, Any?>) : JsonInput(fields)

class ReceiptFilter(fields: Map<String, Any?>) : JsonInput(fields)

class ResultSort(fields: Map<String, Any?>) : JsonInput(fields)

class SettingFilter(fields: Map<String, Any?>) : JsonInput(fields)

class SubscriptionFilter(fields: Map<String, Any?>) : JsonInput(fields)

class SubscriptionSort(fields: Map<String, Any?>) : JsonInput(fields)

class TaxonomyFilter(fields: Map<String, Any?>) : JsonInput(fields)

class TaxonomySort(fields: Map<String, Any?>) : JsonInput(fields)
