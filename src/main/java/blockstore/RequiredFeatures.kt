/*
 * The API features that the restore-credential service must offer before the client uses it.
 */
package blockstore

import gmsfeatures.Feature

object RequiredFeatures {
    @JvmField val FEATURES = arrayOf(Feature("torvoto_restore_credential", 1L))
}
