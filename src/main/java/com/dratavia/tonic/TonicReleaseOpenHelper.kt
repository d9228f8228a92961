package com.dratavia.tonic

import android.content.Context
import com.dratavia.kidreading.basic.db.DaoMaster

/**
 * Opens the engine's asset database; the tables are made on first open.
 */
class TonicReleaseOpenHelper(context: Context, name: String) : DaoMaster.OpenHelper(context, name)
