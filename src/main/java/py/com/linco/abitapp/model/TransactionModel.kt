/*
 * Immutable transaction row whose equals, hashCode, copy and toString cover all sixteen
 * constructor properties.
 */
package py.com.linco.abitapp.model

/**
 * Only the invoice and collection dates may be null, and updated_date accepts any non-null value.
 */
data class TransactionModel(
    val amount: Double,
    val created_date: String,
    val first_name: String,
    val id: Int,
    val invoice_date: String?,
    val collection_date: String?,
    val invoice_due_date: String,
    val invoice_number: String,
    val invoice_to_user_id: Int,
    val is_deleted: Int,
    val last_name: String,
    val manager_id: Int,
    val property_id: Int,
    val property_name: String,
    val type: String,
    val updated_date: Any
)
