/*
 * Declares UploadUtils as an empty class with no members or state.
 */
package com.wellevex.nosdk.anrcanary.upload.utils

class UploadUtils
