/*
 * Re-verifies a stored order by handing it, with the user and the renewal flag, to the payment
 * manager.
 */
package com.wellevex.nosdk.manager

import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.data.database.table.Order

@Suppress("unused")
internal suspend fun tableSyncAction(
  manager: PaymentManager,
  order: Order,
  user: User,
  subsInRenew: Boolean,
  ) {
  // Passes every argument through unchanged to verifyNormalOrder.
  manager.verifyNormalOrder(order,user,subsInRenew)
}
