package py.com.linco.abitapp.model

/**
 * The transactions of one property. totalAmount is not sent by the server; the app computes it.
 */
class AccountModelTransaction {
    var property_name: String? = null
    var transactions: List<TransactionModel> = emptyList()
    @JvmField
    var totalAmount: Double = 0.0

    fun setTotalAmount(totalAmount: Double) {
        this.totalAmount = totalAmount
    }
}
