/*
 * Declares a service that returns a BillingReport.
 */
package mt.service.billing

import androidx.annotation.Keep
import wf.BillingReport

@Keep
interface IBillingReportService {
    fun getBillingReport() : BillingReport
}
