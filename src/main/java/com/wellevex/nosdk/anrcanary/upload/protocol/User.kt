/*
 * Identifies the user by id, with optional extra string values that may themselves be null.
 */
package com.wellevex.nosdk.anrcanary.upload.protocol

class User {

    var id: String = ""
    var data: MutableMap<String, String?>? = null

}
