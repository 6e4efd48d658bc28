/*
 * Response to the push-ID report, adding nothing beyond what PAResponse carries.
 */
package com.sysaren.linkme.lib.bispush.forbidden.report;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class RxReportPushIdResponse extends PAResponse {
}
