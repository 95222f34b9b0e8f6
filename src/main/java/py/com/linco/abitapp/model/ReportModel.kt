/*
 * Pairs an icon value with a display name for one report entry.
 */
package py.com.linco.abitapp.model

/**
 * Open, so other classes can extend it.
 */
open class ReportModel {
    var reportIcon: Int? = null
    var reportName: String? = null
}
